/*
 * Builds the request that sets a new frequency on the concentrator. The constructor stores both
 * command codes on the given package tool. coding reads the second code back as the first payload
 * byte and hands the payload to the tool for framing. reCoding rebuilds the same frame from the
 * current fields.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorSetFrequencyCmd extends GatherMeterCmd 
{
	private JLWaterConcentratorPackageTool packageTool;
	public JLWaterConcentratorSetFrequencyCmd( JLWaterConcentratorPackageTool packageTool )
	{
		packageTool.setCmdCode( (byte) 51 );
		packageTool.setCmdCodeSec( (byte) 50 );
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
		// The payload order is the sub-code, then 0x10, then the two frequency bytes in the order
		// setNewFrequency received them.
		byte[] result = new byte[4];
		result[0] = packageTool.getCmdCodeSec();
		result[1] = 0x10;
		result[2] = newFrequency[0];
		result[3] = newFrequency[1];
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
		}
		JLWaterConcentrator jlConcentrator = ( JLWaterConcentrator )meter;
	}
	private byte[] newFrequency = new byte[2];
	public void setNewFrequency( byte[] newFrequency )
	{
		// Arrays shorter than two bytes are ignored, so the previous value (two zeros at first)
		// stays. Bytes past index 1 are dropped.
		if( newFrequency.length >= 2 )
		{
			this.newFrequency[0] = newFrequency[0];
			this.newFrequency[1] = newFrequency[1];
		}
	}

}
