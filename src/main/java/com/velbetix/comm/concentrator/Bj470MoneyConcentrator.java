/*
 * Models a concentrator of the 470 money-meter protocol. getCommand turns a command type into a
 * command object addressed by the device's own barcode and the frequency flag, and
 * getCmdTypeByReturnCode maps a raw reply back to the command type it answers. Most request types
 * share one 470 command package, while the group read uses a read-meter package and a placeholder
 * meter. The route from creatLink holds only the concentrator, with both repeater levels filled by
 * all-zero barcodes. Total usage is not kept: the getter returns 0 and the setter ignores its
 * value.
 */
package com.velbetix.comm.concentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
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
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJE470ConcentartorCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJE470ConcentratorReadMeterCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.util.ArrayList;
import java.util.List;

public class Bj470MoneyConcentrator extends BaseConcentrator {
	
	private static final long serialVersionUID = 3580870076920302755L;
	private byte commondCode;// 指令域
	private String barCode;// 集中器(中继器)地址
	private byte sign;// 命令字
	private byte meterType;// 设备类型
	private byte[] jzqbarcode;// 集中器条码
	private byte[] zjqbarcode;// 中继器条码
	private byte sign1;// 抄表结果标志
	private byte sign2;// 抄表结果标志
	private String faildBarCode;
	private byte[] meterProductionNO;
	/**
	 * Default 14; it is passed into each command package that getCommand builds.
	 */
	private byte frequencyFlag=14;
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
		// Types with no case below fall to default and make the method return null.
		BJBasePackage packageTool = new BJJE470ConcentartorCmdPackage(getBarCode(),getFrequencyFlag());
		switch (type) {
		case SetFrequencyPoint:
			cmd = new BJJESetConcentratorFrequencyCmd(packageTool, getReadMeterFrequency());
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
			// getBarCode() is dereferenced here, so a group read with no barcode set throws
			// NullPointerException.
			packageTool = new BJJE470ConcentratorReadMeterCmdPackage(getBarCode().getCode(),getFrequencyFlag());
			// The placeholder meter has an all-zero 18-digit barcode and takes commondCode as its
			// second argument.
			cmd = new BJJEConcentratorGroupCmd(packageTool, new BjMoney470CpuMeter(new BarCode14BJJE("000000000000000000"),commondCode), type);
			break;
		default:
			break;
		}
		return cmd;
	}

	public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
		ECommandType result = null;
		if (null == result) {
			// -59 is the signed byte 0xC5. A reply whose first byte equals it is taken as a group
			// read before any other byte is looked at, and an empty array throws
			// ArrayIndexOutOfBoundsException here.
			if (returnCode[0] == -59) {
				return ECommandType.GroupCmd;
			}
			// The first body byte, after the four header bytes, is the request code with bit 7 set;
			// any other reply, a C1 failure too, maps to OutTime.
			int cmdCode = Conversion.HexByteToInt(returnCode, 4, 1);
			// For example, 0x86 at that position gives GatherFrequencyPoint, and any code not
			// listed gives OutTime.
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
		// The concentrator barcode is added as is, even when null; the two zero BarCode8 entries
		// stand for the unused repeater levels.
		List<BarCode> meterLink = new ArrayList<BarCode>();
		meterLink.add(getConcentratorBarCode());
		meterLink.add(new BarCode8("00000000"));
		meterLink.add(new BarCode8("00000000"));
		return meterLink;
	}

	public byte getCommondCode() {
		return commondCode;
	}

	public void setCommondCode(byte commondCode) {
		this.commondCode = commondCode;
	}

	public byte getSign() {
		return sign;
	}

	public void setSign(byte sign) {
		this.sign = sign;
	}

	public byte getMeterType() {
		return meterType;
	}

	public void setMeterType(byte meterType) {
		this.meterType = meterType;
	}

	public byte[] getJzqbarcode() {
		return jzqbarcode;
	}

	public void setJzqbarcode(byte[] jzqbarcode) {
		this.jzqbarcode = jzqbarcode;
	}

	public byte[] getZjqbarcode() {
		return zjqbarcode;
	}

	public void setZjqbarcode(byte[] zjqbarcode) {
		this.zjqbarcode = zjqbarcode;
	}

	public byte getSign1() {
		return sign1;
	}

	public void setSign1(byte sign1) {
		this.sign1 = sign1;
	}

	public byte getSign2() {
		return sign2;
	}

	public void setSign2(byte sign2) {
		this.sign2 = sign2;
	}

	public String getFaildBarCode() {
		return faildBarCode;
	}

	public void setFaildBarCode(String faildBarCode) {
		this.faildBarCode = faildBarCode;
	}

	public byte[] getMeterProductionNO() {
		return meterProductionNO;
	}

	public void setMeterProductionNO(byte[] meterProductionNO) {
		this.meterProductionNO = meterProductionNO;
	}
	
	@Override
	public String[] getCmdName() {
		// Only the frequency-setting command is offered.
		String [] result = {CMDSETFREQUENCY};
		return result;
	}

	@Override
	public byte getCommandCode() {
		return 0;
	}
}
