/*
 * Decodes a LoRa group-reading reply into a BjMoney470CpuMeter. It checks the raw frame itself
 * rather than going through the package tool. It first resets the bar code to zeros, then checks
 * the start byte, command byte and checksum. Only if all three pass does it set the real bar code,
 * the usage totals and the status. Any failure is logged and leaves the zero bar code in place.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjloravalucpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.meter.barcode.BarCode14BJJE;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherGroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * LoRa 集抄命令
 * 
 */
public class BJLoRaValueCpuMeterGroupCmd extends BJJEGatherGroupCmd {


	public BJLoRaValueCpuMeterGroupCmd(BJJELoRaCmdPackage packageTool,
			byte meterType) {
		super(packageTool, meterType);

	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if (!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}

		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;
		// The zero bar code is set before validation, so any rejected or short frame leaves the
		// meter marked with it.
		bjMeter.setBarCode(new BarCode14BJJE("000000000000000000"));
		if (readData == null || readData.length < 23) {
			return;
		}
		if (readData[0] != 0x68) {
			SceException scEx = new SceException(this);
			scEx.writeLog("起始符错");
			return;
		}

		if (readData[6] != (byte) 0xc4) {
			SceException scEx = new SceException(this);
			scEx.writeLog("命令码错");
			return;
		}
		// byte 累加和校验
		byte checkNum = readData[0];
		for (int i = 1; i < readData.length - 2; i++) {
			checkNum += readData[i];
		}
		checkNum = (byte) (checkNum & 0x00FF);

		if (checkNum != readData[readData.length - 2]) {
			SceException scEx = new SceException(this);
			scEx.writeLog("校验和错误");
			return;
		}

		// Bytes 1 to 5 give a 10-digit hex address.
		bjMeter.setBarCode(new BarCode14BJJE(Conversion.HexByteToString(
				readData, 1, 5, "")));

		float tempValue = 0;
		// Bytes 10 to 12 are read in reverse order as the whole part, and byte 13 adds hundredths.
		// The recharge total, bytes 14 to 16, is also read in reverse order, unlike in the
		// single-meter command.
		tempValue = Conversion.HexByteReverseToInt(readData, 10, 3)
				+ (float) Conversion.HexByteToInt(readData, 13, 1) / 100;
		bjMeter.setTotalUsedValue(tempValue);// 总用量
		bjMeter.setTotalRechargeGasValue(Conversion.HexByteReverseToInt(
				readData, 14, 3));
		bjMeter.setWorkStatus(readData[22]);// 工作状态

	}

	@Override
	public int getOutTimeSecond() {
		// A longer timeout than a single reading, because a group reading waits for many meters.
		return 590;
	}

}
