/*
 * Builds a fixed 47-byte frame that sets the concentrator's IP address and port, and returns it
 * directly instead of passing it through the package tool. coding pads each IP octet to three
 * digits and writes 15 IP bytes at offsets 3 to 17. It then writes an 8-byte zero-padded port at
 * 19 to 26, zeros up to 44, a checksum at 45 and a closing byte at 46. decoding reads the IP and
 * port from those same offsets.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorSetIPPortFor2GCmd extends GatherMeterCmd 
{
	private String IP = "";
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	
	private String PORT = "";

	public String getPORT() {
		return PORT;
	}
	public void setPORT(String pORT) {
		PORT = pORT;
	}


	private JLWaterConcentratorPackageTool packageTool;
	public JLWaterConcentratorSetIPPortFor2GCmd( JLWaterConcentratorPackageTool packageTool )
	{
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
		byte[] codeByte = new byte[47];
		codeByte[0] = (byte) 0xce;
		codeByte[1] = (byte) 0x49;
		codeByte[2] = (byte) 0x50;
		String ipTemp = "";
		String[] IPSplit = IP.split("\\.");
		// pad each IP octet to three digits
		for (int i = 0; i < IPSplit.length; i++) 
		{
			if (IPSplit[i].trim().length()<3) 
			{
				if (IPSplit[i].trim().length()==2) 
				{
					IPSplit[i] = "0" + IPSplit[i].trim();
				}
				else if(IPSplit[i].trim().length()==1)
				{
					IPSplit[i] = "00" + IPSplit[i].trim();
				}
			}
		}
		for( String ipfor : IPSplit )
		{
			ipTemp = ipTemp + ipfor + ".";
		}
		ipTemp = ipTemp.substring(0, ipTemp.length() - 1);
		byte[] ip = Conversion.StringToASCII(ipTemp);
		byte[] port = Conversion.StringToASCII(PORT);
		// Exactly 15 bytes are copied, so the padded string must be at least 15 characters long,
		// as a four-octet address is.
		for (int i = 0; i < 15; i++) 
		{
			codeByte[i + 3] = ip[i];
		}
		byte[] port8bit = new byte[]{0,0,0,0,0,0,0,0};
		// A port of up to 8 bytes fits, and a shorter one leaves trailing zero bytes.
		for (int i = 0; i < port.length; i++) 
		{
			port8bit[i] = port[i];
		}
		codeByte[18] = 0x40;
		for (int i = 0; i < 8; i++) 
		{
			codeByte[i + 19] = port8bit[i];
		}
		for (int i = 0; i < 18; i++) 
		{
			codeByte[i + 27] = 0x00;
		}
		// The checksum slot is zero while the checksum is computed over the whole frame.
		codeByte[45] = 0x00;
		byte checkNum = Conversion.getCheckNum(codeByte);
		codeByte[45] = checkNum;
		codeByte[46] = (byte) 0xed;
		return codeByte;
	}

	@Override
	public void decoding( byte[] readData, BaseMeter meter ) 
	{
		JLWaterConcentrator jlConcentrator = ( JLWaterConcentrator )meter;
		byte[] ip = new byte[15];
		for (int i = 0; i < 15; i++) 
		{
			ip[i] = readData[3 + i];
		}
		byte[] port = new byte[8];
		for (int i = 0; i < 8; i++) 
		{
			port[i] = readData[19 + i];
		}
		jlConcentrator.setPort(Conversion.ASCIIToString(port, 0, port.length, ""));
		jlConcentrator.setIpAddr(Conversion.ASCIIToString(ip, 0, ip.length, "."));
	}


}
