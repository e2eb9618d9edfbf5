/*
 * Sets the concentrator's work-time end. coding sends the sub-code, 0x10, three constant bytes and
 * the end time passed through Conversion.stringToBCD into three bytes, all framed by the package
 * tool. decoding converts bytes 5 to 7 of the unpacked reply back to a string and stores it as the
 * concentrator parameter "workTimeEnd".
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorSetWorkTimeCmd extends GatherMeterCmd 
{
	private JLWaterConcentratorPackageTool packageTool;
	public JLWaterConcentratorSetWorkTimeCmd( JLWaterConcentratorPackageTool packageTool )
	{
		packageTool.setCmdCode( (byte) 51 );
		packageTool.setCmdCodeSec( (byte) 54 );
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
		byte[] result = new byte[8];
		result[0] = packageTool.getCmdCodeSec();
		result[1] = 0x10;
		
		// These three bytes are constant; only the end time depends on the command's state.
		result[2] = 0x0;
		result[3] = 0x1;
		result[4] = 0x2;
		byte[] endTime = new byte[3];
		// setWorkTimeEnd must be called before coding, because the end time is read here and
		// written to payload offsets 5 to 7, where decoding later looks.
		Conversion.stringToBCD(this.getWorkTimeEnd(), endTime, 0, endTime.length);
		for (int i = 0; i < 3; i++) 
		{
			result[5+i] = endTime[i];
		}
		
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
		jlConcentrator.addPara("workTimeEnd", Conversion.BCDToString( readData, 5, 3));
	}
	private String workTimeEnd;

	public String getWorkTimeEnd() {
		return workTimeEnd;
	}

	public void setWorkTimeEnd(String workTimeEnd) {
		this.workTimeEnd = workTimeEnd;
	}

}
