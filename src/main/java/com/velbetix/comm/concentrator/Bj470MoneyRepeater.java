/*
 * Repeater variant of the 470 money concentrator. It reuses the reply parsing of
 * Bj470MoneyConcentrator but builds its own commands and route. Its own frequencyFlag starts at 0
 * and overrides the parent's accessors, so packages built here use this value rather than 14.
 * Setting a frequency point also sends the read-meter type, and the route puts the first-level
 * repeater in the middle slot.
 */
package com.velbetix.comm.concentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14BJJE;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEConcentratorGroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEGatherConcentratorBarCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEGatherConcentratorFrequencyCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJESetConcentratorBarCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJESetConcentratorFrequencyCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJE470ConcentartorCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJE470ConcentratorReadMeterCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.util.ArrayList;
import java.util.List;

public class Bj470MoneyRepeater extends Bj470MoneyConcentrator {

	private byte readMeterType;
	/**
	 * Hides the field of the same name in BaseConcentrator. The overriding accessors use only this
	 * one, so the base field stays unset when reached through them.
	 */
	private BarCode newBarCode;

	@Override
	public BarCode getNewBarCode() {
		return newBarCode;
	}

	@Override
	public void setNewBarCode(BarCode newBarCode) {
		this.newBarCode = newBarCode;
	}

	public byte getReadMeterType() {
		return readMeterType;
	}

	public void setReadMeterType(byte readMeterType) {
		this.readMeterType = readMeterType;
	}

	@Override
	public List<BarCode> creatLink() {
		// A missing concentrator becomes an all-zero BarCode8, but the first-level repeater is
		// added as is, even when null. The second level is always zero.
		List<BarCode> meterLink = new ArrayList<BarCode>();
		if (null != getConcentratorBarCode()) {
			meterLink.add(getConcentratorBarCode());
		} else {
			meterLink.add(new BarCode8("00000000"));
		}
		meterLink.add(getRepeaterFirstLevelBarCode());
		meterLink.add(new BarCode8("00000000"));
		return meterLink;
	}

	/**
	 * Default 0. getFrequencyFlag overrides the parent's, so the parent's default of 14 is not
	 * seen through this class.
	 */
	private byte frequencyFlag = 0;

	public byte getFrequencyFlag() {
		return frequencyFlag;
	}

	public void setFrequencyFlag(byte frequencyFlag) {
		this.frequencyFlag = frequencyFlag;
	}

	@Override
	public float getTotalUsed() {
		return 0;
	}

	@Override
	public void setTotalUsed(float totalUsed) {

	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		BJBasePackage packageTool = new BJJE470ConcentartorCmdPackage(getBarCode(), getFrequencyFlag());
		switch (type) {
		case SetFrequencyPoint:
			// Unlike the parent, the frequency command here also carries readMeterType.
			cmd = new BJJESetConcentratorFrequencyCmd(packageTool, getReadMeterFrequency());
			((BJJESetConcentratorFrequencyCmd) cmd).setMeterType(getReadMeterType());
			break;
		case SetVendorMeterNO:
			cmd = new BJJESetConcentratorBarCodeCmd(packageTool);
			break;
		case GatherFrequencyPoint:
			cmd = new BJJEGatherConcentratorFrequencyCmd(packageTool);
			break;
		case GatherMeterCode:
			cmd = new BJJEGatherConcentratorBarCodeCmd(packageTool);
			break;
		case GroupCmd:
			packageTool = new BJJE470ConcentratorReadMeterCmdPackage(getBarCode().getCode(), getFrequencyFlag());
			// The placeholder meter takes frequencyFlag here, where the parent passes commondCode.
			cmd = new BJJEConcentratorGroupCmd(packageTool, new BjMoney470CpuMeter(new BarCode14BJJE("000000000000000000"), frequencyFlag), type);
			break;
		default:
			break;
		}
		return cmd;
	}
}
