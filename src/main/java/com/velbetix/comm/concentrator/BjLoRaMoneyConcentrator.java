/*
 * Models a LoRa concentrator of the money-meter protocol, whose commands are addressed by a
 * three-level route of barcodes and a task number instead of the device's own barcode. getCommand
 * builds a LoRa command package from creatLink, picks the command object for the requested type,
 * and uses a separate read-meter package for the group read. getCmdTypeByReturnCode maps a reply
 * to the command type it answers, using the longer LoRa header. The failure-zone, failed-equipment
 * and empty-meter fields have only accessors here, and total usage is not kept.
 */
package com.velbetix.comm.concentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoneyLoraCpuMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14BJJE;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEConcentratorGroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEGatherConcentratorBarCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEGatherConcentratorFrequencyCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJESetConcentratorBarCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJESetConcentratorFrequencyCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentartorCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentratorReadMeterCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.util.ArrayList;
import java.util.List;

public class BjLoRaMoneyConcentrator extends BaseConcentrator {

	private static final long serialVersionUID = 3580870076920302755L;

	private byte readMeterType;
	private byte failZoneBit1;
	private byte failZoneBit2;
	private String failEquipmentBarCode;

	private String nullMeterNo;

	public String getFailEquipmentBarCode() {
		return failEquipmentBarCode;
	}

	public void setFailEquipmentBarCode(String failEquipmentBarCode) {
		this.failEquipmentBarCode = failEquipmentBarCode;
	}

	public String getNullMeterNo() {
		return nullMeterNo;
	}

	public void setNullMeterNo(String nullMeterNo) {
		this.nullMeterNo = nullMeterNo;
	}

	public byte getFailZoneBit1() {
		return failZoneBit1;
	}

	public void setFailZoneBit1(byte failZoneBit1) {
		this.failZoneBit1 = failZoneBit1;
	}

	public byte getFailZoneBit2() {
		return failZoneBit2;
	}

	public void setFailZoneBit2(byte failZoneBit2) {
		this.failZoneBit2 = failZoneBit2;
	}

	public byte getReadMeterType() {
		return readMeterType;
	}

	public void setReadMeterType(byte readMeterType) {
		this.readMeterType = readMeterType;
	}

	/**
	 * Assigns the inherited barCode field directly rather than calling setConcentratorBarCode, so
	 * the route's concentrator slot stays zero until that setter is called.
	 */
	public BjLoRaMoneyConcentrator(BarCode barCode, BaseMeter targetMeter) {
		this.barCode = barCode;
		setTargetMeter(targetMeter);
	}

	public BjLoRaMoneyConcentrator(BarCode barCode) {
		this.barCode = barCode;
	}

	@Override
	public float getTotalUsed() {
		return 0;
	}

	@Override
	public void setTotalUsed(float totalUsed) {

	}

	@Override
	public void setBarCode(BarCode barCode) {
		super.setBarCode(barCode);
	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;

		// Each call builds a fresh route. The package gets command code 0x33 and the task number,
		// which falls back to nine zeros when none is set.
		BJBasePackage packageTool = new BJJELoRaConcentartorCmdPackage(creatLink());
		((BJJELoRaConcentartorCmdPackage) packageTool).setCmdCode((byte) 0x33);
		String taskNo = "000000000";
		if (getTaskNo() != null) {
			taskNo = getTaskNo();
		}
		((BJJELoRaConcentartorCmdPackage) packageTool).setTaskNo(taskNo);
		switch (type) {
		case SetFrequencyPoint:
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
			// The group read gets its own package, built from a new route and the same task
			// number, and it replaces the package built above.
			packageTool = new BJJELoRaConcentratorReadMeterCmdPackage(creatLink(), taskNo);
			// The placeholder meter carries the read-meter type.
			cmd = new BJJEConcentratorGroupCmd(packageTool, new BjMoneyLoraCpuMeter(new BarCode14BJJE("000000000000000000"), getReadMeterType()), type);
			break;
		default:
			break;
		}
		return cmd;
	}

	public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
		ECommandType result = null;
		if (null == result) {
			// Here the marker is the second byte, -59 being the signed form of 0xC5. A reply
			// shorter than two bytes throws ArrayIndexOutOfBoundsException.
			if (returnCode[1] == -59) {
				return ECommandType.GroupCmd;
			}
			// The first body byte, after the 21 header bytes, is the request code with bit 7 set;
			// any other reply, a C1 failure too, yields OutTime.
			int cmdCode = Conversion.HexByteToInt(returnCode, 21, 1);
			// For example, 0xB2 at offset 21 gives SetFrequencyPoint.
			switch (cmdCode) {
			case 0xB2:
				result = ECommandType.SetFrequencyPoint;
				break;
			case 0xB1:
				result = ECommandType.SetVendorMeterNO;
				break;
			case 0x86:
				result = ECommandType.GatherFrequencyPoint;
				break;
			case 0x85:
				result = ECommandType.GatherMeterCode;
				break;
			default:
				result = ECommandType.OutTime;
				break;
			}
		}
		return result;
	}

	@Override
	public List<BarCode> creatLink() {
		// The route always has three entries: concentrator, first-level repeater, then
		// second-level repeater, with each missing one replaced by an all-zero BarCode8. With only
		// a concentrator C set, the route is [C, 00000000, 00000000].
		List<BarCode> meterLink = new ArrayList<BarCode>();
		if (getConcentratorBarCode()!=null) {
			meterLink.add(getConcentratorBarCode());
		} else {
			meterLink.add(new BarCode8("00000000"));
		}
		if (getRepeaterFirstLevelBarCode()!=null) {
			meterLink.add(getRepeaterFirstLevelBarCode());
		} else {
			meterLink.add(new BarCode8("00000000"));
		}
		if (getRepeaterSecondLevelBarCode()!=null) {
			meterLink.add(getRepeaterSecondLevelBarCode());
		} else {
			meterLink.add(new BarCode8("00000000"));
		}
		return meterLink;
	}

	@Override
	public String[] getCmdName() {
		// Only the frequency-setting command is offered.
		String[] result = { CMDSETFREQUENCY };
		return result;
	}

	@Override
	public byte getCommandCode() {
		return 0;
	}

}
