/*
 * Writes meter parameters under command code 0x1A and function code 0x3F in one package, and
 * records the meter's one-byte acknowledgement. Callers set the flag, the static total, the day
 * serial number and its start value through the setters, and then coding lays them out in a
 * 41-byte payload. The flag goes at 0, the total at 1 to 4, the serial number at 5 and the start
 * value at 6 to 9, with zeros after that. getCmdType reports it as a SetMeterParameters command.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJESetParametersCmd extends GatherMeterCmd {

	private BJJELoRaCmdPackage packageTool;

	/**
	 * 参数标志位
	 */
	private byte bitFlag = 0x00;
	/**
	 * 总累计用气/量或 总累计用金额，根据bitFlag的值判断，若bitFlag设置为0表示总累计用气，则本字段存储为00000000，若bitFlag设置为1表示总累计用金额，则本字段存储为四字节
	 */
	private byte[] staticTotalValue = new byte[] { 0x00, 0x00, 0x00, 0x00 };

	/**
	 * 对应的日数据序号，范围1-90
	 */
	private byte dayValueSerialNo = 0x00;
	/**
	 * 对应日数据序号的起算值
	 */
	private byte[] dayValueStart = new byte[] { 0x00, 0x00, 0x00, 0x00 };

	public BJJESetParametersCmd(BJJELoRaCmdPackage packageTool) {
		super();
		this.packageTool = packageTool;
		// Both codes are written onto the passed tool, so they stay set on it after construction.
		this.packageTool.setCmdCode((byte) 0x1A);
		this.packageTool.setFunctionCode((byte) 0x3F);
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

		result[0] = bitFlag;

		result[1] = staticTotalValue[0];
		result[2] = staticTotalValue[1];
		result[3] = staticTotalValue[2];
		result[4] = staticTotalValue[3];

		result[5] = dayValueSerialNo;

		result[6] = dayValueStart[0];
		result[7] = dayValueStart[1];
		result[8] = dayValueStart[2];
		result[9] = dayValueStart[3];

		for (int i = 11; i < result.length; i++) {
			result[i] = 0;
		}

		result = packageTool.packing(result);
		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) throws SceException {

		// Returns without touching the meter when the helper rejects it; the cast happens only
		// after this check.
		if (!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}
		
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;
		readData = packageTool.unpacking(readData);
		
		if(readData == null || readData.length < 1) {
			return;
		}
		
		// Only the first reply byte is kept, as the set-parameters result.
		bjMeter.setSetParametersFlag(readData[0]);

	}

	/**
	 * Replaces the tool without setting the command or function code on it; the codes set in the
	 * constructor are not applied to the new tool.
	 */
	public void setPackageTool(BJJELoRaCmdPackage packageTool) {
		this.packageTool = packageTool;
	}

	public void setBitFlag(byte bitFlag) {
		this.bitFlag = bitFlag;
	}

	/**
	 * Stored by reference; coding reads indices 0 to 3, so the array needs at least four bytes.
	 */
	public void setStaticTotalValue(byte[] staticTotalValue) {
		this.staticTotalValue = staticTotalValue;
	}

	public void setDayValueSerialNo(byte dayValueSerialNo) {
		this.dayValueSerialNo = dayValueSerialNo;
	}

	/**
	 * Stored by reference; coding reads indices 0 to 3, so the array needs at least four bytes.
	 */
	public void setDayValueStart(byte[] dayValueStart) {
		this.dayValueStart = dayValueStart;
	}

	@Override
	public ECommandType getCmdType() {
		return ECommandType.SetMeterParameters;
	}

}
