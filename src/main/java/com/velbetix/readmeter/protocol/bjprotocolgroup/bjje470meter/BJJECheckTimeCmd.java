/*
 * Sends a 41-byte all-zero payload packed under function code 0x71 and command code 0x17, and
 * ignores any reply, since decoding is empty; reCoding simply repeats coding.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * 请不要动
 *
 */
public class BJJECheckTimeCmd extends GatherMeterCmd {

	private BJJELoRaCmdPackage packageTool;
	
	public BJJECheckTimeCmd(BJJELoRaCmdPackage packageTool) {
		this.packageTool = packageTool;
		this.packageTool.setCmdCode((byte)0x17);
		this.packageTool.setFunctionCode((byte)0x71);
		packageNo = 0;
		packageCount = 1;
		
	}


	@Override
	public byte[] reCoding() throws SceException{
		
		return this.coding();
		
	}
	
	
    
	@Override
	public byte[] coding() throws SceException{
		byte[] result = new byte[41]; 
		
		for( int i = 0; i < result.length; i++) {
			result[i] = 0;
		}
		
		// 封包
		result = packageTool.packing(result);
		return result;
	}
	
	
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {

				
	}
	
	
}
