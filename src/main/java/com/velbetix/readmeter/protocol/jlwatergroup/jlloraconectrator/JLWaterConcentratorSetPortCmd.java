/*
 * Sets the concentrator's port as four ASCII bytes. The string setter left-pads the port with
 * zeros to four characters and passes the bytes to the array setter. coding frames the sub-code,
 * 0x10 and the four port bytes through the package tool, and decoding reads the port back from
 * reply offset 2.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorSetPortCmd extends GatherMeterCmd 
{
	private JLWaterConcentratorPackageTool packageTool;
	private byte[] port = new byte[4];
	public JLWaterConcentratorSetPortCmd( JLWaterConcentratorPackageTool packageTool )
	{
		packageTool.setCmdCode( (byte) 51 );
		packageTool.setCmdCodeSec( (byte) 9 );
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
		byte[] result = new byte[6];
		result[0] = packageTool.getCmdCodeSec();
		result[1] = 0x10;
		result[2] = port[0];
		result[3] = port[1];
		result[4] = port[2];
		result[5] = port[3];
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
		jlConcentrator.setPort( Conversion.ASCIIToString(readData, 2, 4, "") );
	}

	public void setPort( byte[] port )
	{
		// At most four bytes are copied. A shorter array overwrites only the leading bytes, and
		// the rest keep their earlier values.
		int len = port.length < this.port.length ? port.length : this.port.length ;
		for (int i = 0; i < len; i++) 
		{
			this.port[i] = port[i];
		}
	}
	
	public void setPort( String port )
	{
		int len = port.length();
		// For example, "80" becomes "0080". A port of four or more characters gets no padding, and
		// the array setter then keeps only its first four bytes.
		for (int i = 0; i < (4-len); i++) 
		{
			port = "0"+port;
		}
		byte[] temp = Conversion.StringToASCII( port );
		this.setPort( temp );
	}
}
