/*
 * Sets the concentrator's wake-up time as one byte. The constructor stores the command codes on
 * the package tool, and coding builds a three-byte payload of sub-code, 0x10 and the time.
 * decoding copies reply byte 2, the same position, onto the concentrator.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorSetWeakUpTimeCmd extends GatherMeterCmd 
{
	private JLWaterConcentratorPackageTool packageTool;
	public JLWaterConcentratorSetWeakUpTimeCmd( JLWaterConcentratorPackageTool packageTool )
	{
		packageTool.setCmdCode( (byte) 51 );
		packageTool.setCmdCodeSec( (byte) 51 );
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
		byte[] result = new byte[3];
		result[0] = packageTool.getCmdCodeSec();
		result[1] = 0x10;
		// This value stays zero unless setWeakUpTime was called before coding.
		result[2] = weakUpTime;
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
			// When the reply cannot be unpacked, the concentrator's stored value is left
			// unchanged.
			e.printStackTrace();
			return;
		}
		JLWaterConcentrator jlConcentrator = ( JLWaterConcentrator )meter;
		jlConcentrator.setWeakUpTime(readData[2]);
	}
	private byte weakUpTime;
	public void setWeakUpTime( byte wut )
	{
		this.weakUpTime = wut;
	}

}
