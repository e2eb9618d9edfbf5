/*
 * Requests the meter's identity numbers and stores them on a BjMoney470CpuMeter. coding packs an
 * all-zero 41-byte payload under function code 0x25, leaving the command code as the package tool
 * already holds it; decoding unpacks the reply and reads three BCD fields back to back.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * 请不要动
 *
 */
public class BJJEGatherMeterCodeCmd extends GatherMeterCmd {

	private BJJELoRaCmdPackage packageTool;
	
	public BJJEGatherMeterCodeCmd(BJJELoRaCmdPackage packageTool) {
		this.packageTool = packageTool;
		this.packageTool.setFunctionCode((byte)0x25);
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
		if(!BJJECmdTools.isReadyUnpacking(meter))return;
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter)meter;
		readData = this.packageTool.unpacking(readData);
		
		// Meter number takes 8 bytes from offset 0, user number 6 from offset 8 and factory number
		// 9 from offset 14, so the unpacked reply needs at least 23 bytes.
		bjMeter.setMeterNo(Conversion.BCDToString(readData, 0, 8));
		bjMeter.setUserNo(Conversion.BCDToString(readData, 8, 6));
		bjMeter.setMeterNoFactory(Conversion.BCDToString(readData, 14, 9));
		
	}
	
}
