/*
 * Sets two group times on the concentrator, a LoRa one and a 470 one. Each setter splits an int
 * into two big-endian bytes. coding places them after the sub-code and 0x10 and lets the package
 * tool frame the six-byte payload. decoding reads both back from the same offsets and stores the
 * second as the FSK group time.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorSetLoRaGroupTimeCmd extends GatherMeterCmd 
{
	private byte[] groupTimeLora = new byte[2] ;
	public void setLoraGroupTime( int groupTime )
	{
		// The high byte comes first, so 300 (0x012C) becomes 0x01, 0x2C. Only the low 16 bits are
		// kept, so 65536 encodes as 0, 0.
		groupTimeLora[0] = (byte) ((groupTime >> 8) & (0xff));
		groupTimeLora[1] = (byte) ((groupTime) & (0xff));
	}
	private byte[] groupTime470 = new byte[2] ;
	public void set470GroupTime( int groupTime )
	{
		groupTime470[0] = (byte) ((groupTime >> 8) & (0xff));
		groupTime470[1] = (byte) ((groupTime) & (0xff));
	}
	private JLWaterConcentratorPackageTool packageTool;
	public JLWaterConcentratorSetLoRaGroupTimeCmd( JLWaterConcentratorPackageTool packageTool )
	{
		packageTool.setCmdCode( (byte) 51 );
		packageTool.setCmdCodeSec( (byte) 53 );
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
		result[2] = (byte) (this.groupTimeLora[0]);
		result[3] = (byte) (this.groupTimeLora[1]);
		
		result[4] = (byte) (this.groupTime470[0]);
		result[5] = (byte) (this.groupTime470[1]);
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
			// When the reply cannot be unpacked, the concentrator is left untouched.
			return;
		}
		JLWaterConcentrator jlConcentrator = ( JLWaterConcentrator )meter;
		// Reply bytes 2-3 and 4-5 mirror the coding layout. Each pair is turned into an int and
		// stored as its decimal string.
		jlConcentrator.setLoraGroupTime( Conversion.HexByteToInt( new byte[]{readData[2],readData[3]} )+"" );
		jlConcentrator.setFskGroupTime( Conversion.HexByteToInt( new byte[]{readData[4],readData[5]} )+"" );
	}

}
