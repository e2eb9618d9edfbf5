/*
 * Sets the meter's frequency point under command code 0x13 and function code 0x33 in one package,
 * and records the meter's one-byte answer. coding sends the first three bytes given to
 * setFrequencyPoint followed by zeros.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJESetFrequencyPointCmd extends GatherMeterCmd {

	public byte[] getFrequencyPoint() {
		return frequencyPoint;
	}

	public void setFrequencyPoint(byte[] frequencyPoint) {
		this.frequencyPoint = frequencyPoint;
	}

	/**
	 * Null until setFrequencyPoint is called; coding needs at least three bytes here and reads
	 * only those.
	 */
	private byte[] frequencyPoint ;
	private BJJELoRaCmdPackage packageTool;

	public BJJESetFrequencyPointCmd(BJJELoRaCmdPackage packageTool) {
		super();
		this.packageTool = packageTool;
		// Both codes are written onto the passed tool, so they stay set on it after construction.
		this.packageTool.setCmdCode((byte) 0x13);
		this.packageTool.setFunctionCode((byte) 0x33);
		this.packageNo = 0;
		this.packageCount = 1;
	}


	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[41];
		
		result[0] = frequencyPoint[0];
		result[1] = frequencyPoint[1];
		result[2] = frequencyPoint[2];
		

		for (int i = 3; i < result.length; i++) {
			result[i] = 0;
		}

		result = packageTool.packing(result);
		
		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if(!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}
		
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;
		
		readData = packageTool.unpacking(readData);
		
		if (readData == null || readData.length < 1) {
			return;
		}
		// Only the reply's first byte is kept, as the set-frequency-point result.
		bjMeter.setSetfrequencyPoint(readData[0]);
		
	}

}
