/*
 * Represents an ultrasonic gas meter that can build only valve-control and data-gathering
 * commands, each addressed by device and note numbers; every other command type raises
 * SceException. Usage totals are stored as the money total of SCMeter.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.ultrasonicgasmeter.UltrasonicGasControlValveCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.ultrasonicgasmeter.UltrasonicGasGatherMeterCmd;

/**
 * 超声波燃气表对象
 *
 */
public class UltrasonicGasMeter extends SCMeter {

	/**
	 * 版本标志
	 */
	private static final long serialVersionUID = -1815157859855964333L;

	@Override
	public float getTotalUsed() {
		// Usage and money share one value: this getter reads the money total, and the setter below
		// writes the usage into it.
		return this.getTotalUsedMoney();
	}

	@Override
	public void setTotalUsed(float totalUsed) {
		this.setTotalUsedMoney(totalUsed);

	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		switch (type) {
		case ControlValve: {
			cmd = new UltrasonicGasControlValveCmd(getDeviceNo(), getNoteNo());
			break;
		}
		case GatherMeter: {
			cmd = new UltrasonicGasGatherMeterCmd(getDeviceNo(), getNoteNo());
			break;
		}
		// Any type other than the two above raises SceException instead of returning null.
		default: {
			SceException sce = new SceException(this);
			sce.setExMsg("命令类型不正确");
			throw sce;
		}
		}
		return cmd;
	}

	/**
	 * 表类型
	 */
	private byte meterType;

	/**
	 * Overrides the SCMeter accessors so the meter type is read from and written to this class's
	 * own field.
	 */
	@Override
	public byte getMeterType() {
		return meterType;
	}

	@Override
	public void setMeterType(byte meterType) {
		this.meterType = meterType;
	}

	@Override
	public byte getCommandCode() {
		return 0;
	}

}
