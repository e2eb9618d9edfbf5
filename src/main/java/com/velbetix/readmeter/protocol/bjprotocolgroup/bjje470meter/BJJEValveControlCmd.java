/*
 * Builds and reads the valve-control exchange for this meter. coding puts the valve movement code
 * into byte 0 of a 41-byte data area and packs it with the LoRa package tool. decoding unpacks the
 * reply with the same tool and maps the low two bits of its first byte to the meter's valve state.
 * The constructor writes the command and function codes into the tool it is given, so those codes
 * stay in that tool's state from then on.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * 阀控命令, 命令码 0x14, 功能码 0x41; 数据域第0字节为阀门动作
 */
public class BJJEValveControlCmd extends ControlValveCmd {

	private BJJELoRaCmdPackage packageTool;

	public BJJEValveControlCmd(BJJELoRaCmdPackage packageTool) {
		this.packageTool = packageTool;
		this.packageTool.setCmdCode((byte) 0x14);
		this.packageTool.setFunctionCode((byte) 0x41);
		// The request always goes out as a single package, numbered 0.
		packageNo = 0;
		packageCount = 1;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// Only byte 0 carries data and bytes 1 to 40 stay zero. For example, a close request
		// writes 0x02 followed by 40 zero bytes.
		byte[] result = new byte[41];
		result[0] = (byte) getValveMovement().getValue();
		return packageTool.packing(result);
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// Only a null meter is rejected here. A meter of another class passes this check and then
		// fails at the cast below.
		if (!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;
		readData = packageTool.unpacking(readData);
		// A null or empty unpacked area leaves the meter untouched.
		if (readData == null || readData.length < 1) {
			return;
		}
		// 阀门状态: 低两位 0 开阀, 1 关阀
		bjMeter.setSetValveState(readData[0]);
		// The raw byte is stored first. Low bits of 2 or 3 match neither branch, so the valve
		// state keeps its previous value.
		if ((readData[0] & 0x03) == 0x00) {
			bjMeter.setValve(EValveStatus.on);
		} else if ((readData[0] & 0x03) == 0x01) {
			bjMeter.setValve(EValveStatus.off);
		}
	}
}
