package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

/**
 * Sets either the IP (flag 1) or the port (flag 2) with code 51 and sub-code 8. The payload always
 * carries both fields, and the flag tells the device which one applies.
 */
public class JLWaterConcentratorSetIpCmd extends GatherMeterCmd 
{
	private byte[] ip = new byte[15];
	private byte[] port = new byte[4];
	private JLWaterConcentratorPackageTool packageTool;
	private byte flag;
	public JLWaterConcentratorSetIpCmd( JLWaterConcentratorPackageTool packageTool )
	{
		packageTool.setCmdCode( (byte) 51 );
		packageTool.setCmdCodeSec( (byte) 8 );
		this.packageTool = packageTool;
	}
	
	@Override
	public byte[] reCoding() throws SceException 
	{		
		return coding();
	}

	@Override
	public byte[] coding() throws SceException 
	{
		// The 22 bytes are sub-code, 0x10, flag, then 15 IP bytes at 3-17 and 4 port bytes at
		// 18-21. ip must hold at least 15 bytes and port 4, or indexing throws.
		byte[] result = new byte[22];
		result[0] = packageTool.getCmdCodeSec();
		result[1] = 0x10;
		result[2] = flag;
		result[3] = ip[0];
		result[4] = ip[1];
		result[5] = ip[2];
		result[6] = ip[3];
		result[7] = ip[4];
		result[8] = ip[5];
		result[9] = ip[6];
		result[10] = ip[7];
		result[11] = ip[8];
		result[12] = ip[9];
		result[13] = ip[10];
		result[14] = ip[11];
		result[15] = ip[12];
		result[16] = ip[13];
		result[17] = ip[14];
		result[18] = port[0];
		result[19] = port[1];
		result[20] = port[2];
		result[21] = port[3];
		return packageTool.packing( result );
	}

	@Override
	public void decoding( byte[] readData, BaseMeter meter ) 
	{
		try 
		{
			readData = packageTool.unPackage( readData );
		}
		catch (SceException e) 
		{
			e.printStackTrace();
			return;
		}
		JLWaterConcentrator jlConcentrator = ( JLWaterConcentrator )meter;
		// Only the field named by the flag is copied back, with the IP read from reply offset 3
		// and the port from offset 18, where coding writes them. With flag 0, nothing is updated.
		if( flag == 1 )
		{
			jlConcentrator.setIpAddr(Conversion.ASCIIToString(readData, 3, 15, ""));			
		}
		if( flag == 2 )
		{
			jlConcentrator.setPort(Conversion.ASCIIToString(readData, 18, 4, ""));
		}
	}
	
	public void setIp(String ip)
	{
		String[] temp = ip.split("\\.");
		String strip = "";
		int pos=0;
		for (String str : temp) 
		{
			if (str.length() < 3) 
			{
				while (str.length() < 3) 
				{
					str = "0" + str;
				}
			}
			strip += (strip.isEmpty() ? "" : ".") + str;
		}
		byte[] b = Conversion.StringToASCII(strip);
		// The dotted form with 3-digit groups is 15 bytes. Only a 15-byte result replaces the
		// stored IP and sets flag 1, as setIp(byte[]) does; otherwise the old bytes stay.
		if( b.length == this.ip.length )
		{
			setIp(b);
		}
	}
	
	/**
	 * Each setter overwrites flag, so the last of setIp(byte[]) and setPort called decides which
	 * field is applied. The array is kept by reference.
	 */
	public void setIp( byte[] ip )
	{
		this.flag = 0x01;
		this.ip = ip;
	}
	
	public void setPort( byte[] port )
	{
		this.flag = 0x02;
		this.port = port;
	}

}
