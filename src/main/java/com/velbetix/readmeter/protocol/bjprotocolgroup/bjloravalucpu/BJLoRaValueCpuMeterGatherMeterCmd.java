/*
 * Decodes a single-meter LoRa reading reply into a BjMoney470CpuMeter. It reuses the encoding and
 * package tool of BJJEGatherMeterCmd and changes only how the unpacked payload is parsed. The
 * payload needs at least 25 bytes.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjloravalucpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * LoRa 抄表单表命令
 * 
 */
public class BJLoRaValueCpuMeterGatherMeterCmd extends BJJEGatherMeterCmd {


	public BJLoRaValueCpuMeterGatherMeterCmd(BJJELoRaCmdPackage packageTool)
			throws SceException {
		super(packageTool);

	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// This check comes before the cast below, so a meter that fails it is never cast.
		if (!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}

		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;
		readData = this.packageTool.unpacking(readData);
		if (readData == null || readData.length < 25) {
			return;
		}

		float tempValue = 0;

		// The year comes from two BCD bytes, the century part times 100 plus the rest. For
		// example, 0x12 then 0x34 gives 12*100+34 = 1234.
		bjMeter.setMeterTimeYear(Conversion.BCDToIntDec(readData[0]) * 100
				+ Conversion.BCDToIntDec(readData[1]));
		bjMeter.setMeterTimeMonth((byte) Conversion.BCDToIntDec(readData[2]));
		bjMeter.setMeterTimeDay((byte) Conversion.BCDToIntDec(readData[3]));
		bjMeter.setMeterTimeHour((byte) Conversion.BCDToIntDec(readData[4]));
		bjMeter.setMeterTimeMinute((byte) Conversion.BCDToIntDec(readData[5]));
		bjMeter.setMeterTimeSeconds((byte) Conversion.BCDToIntDec(readData[6]));

		// The whole part is bytes 7 to 9 read in reverse order. Byte 10 adds hundredths, so a
		// value of 25 adds 0.25.
		tempValue = Conversion.HexByteReverseToInt(readData, 7, 3)
				+ (float) Conversion.HexByteToInt(readData, 10, 1) / 100;
		bjMeter.setTotalUsedValue(tempValue);// 总用量

		tempValue = Conversion.HexByteToInt(readData, 15, 3);
		bjMeter.setTotalRechargeGasValue(tempValue);// 累计购气量

		// The same status byte feeds both the work status and the valve state.
		bjMeter.setWorkStatus(readData[23]);// 工作状态
		bjMeter.setSetValveState(readData[23]);// 阀门状态

		// Byte 24 is in tenths, so a value of 36 gives 3.6.
		bjMeter.setBatteryValue((float) Conversion.HexByteToInt(new byte[] {
				readData[24] }) / 10);// 电池电压
	}

}
