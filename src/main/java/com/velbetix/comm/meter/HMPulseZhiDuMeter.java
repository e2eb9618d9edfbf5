/*
 * Models a LoRa pulse meter on top of LoRaTieredPriceMeter. getCommand wraps the device number in
 * a LoRaSinglePackage built per call and pairs it with a LoRaBaseCmdDataTool to create the command
 * for each supported type. getCmdTypeByReturnCode starts from the parent's decoding of a reply and
 * overrides it from the reply's length, first byte and a two-byte code. getMeterStateString turns
 * the inherited logicStatus bits into text, and the para map holds loose extra values under string
 * keys.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaBaseCmdDataTool;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;
import com.velbetix.readmeter.protocol.loranew.LoRaCheckTimeCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaControlValveCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaElectricalSynchronousCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaGatherChangePriceCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaGatherHistoryCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaGatherMeterCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaGatherMonthValueCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaGatherPriceCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaGroupCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaRechargeCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaSetBarCodeCmd;
import com.velbetix.readmeter.protocol.loranew.LoRaSetMeterParametersCmd;

import java.util.HashMap;
import java.util.Map;

@Analysis(name = "HMPulseMeterAnalysis")
@CmdControl(name = "HMPulseMeterCmdContorl")
public class HMPulseZhiDuMeter extends LoRaTieredPriceMeter {

	private float monthValueBackup;
	private float batteryValue;
	
	/**
	 * Each meter has its own map; getPara returns null for a key never added, and addPara with an
	 * existing key replaces the old value.
	 */
	private Map<String, Object> para = new HashMap<>();
	/**
	 * @return monthValueBackup
	 */
	public float getMonthValueBackup() {
		return monthValueBackup;
	}


	/**
	 * @param monthValueBackup the monthValueBackup to set
	 */
	public void setMonthValueBackup(float monthValueBackup) {
		this.monthValueBackup = monthValueBackup;
	}


	/**
	 * @return batteryValue
	 */
	public float getBatteryValue() {
		return batteryValue;
	}


	/**
	 * @param batteryValue the batteryValue to set
	 */
	public void setBatteryValue(float batteryValue) {
		this.batteryValue = batteryValue;
	}

	
	/**
	 * Leaves barCode unset; only a group command can then be built, because getCommand fills in a
	 * default barcode for that case alone.
	 */
	public HMPulseZhiDuMeter(byte meterType) {
		setMeterType(meterType);
	}
	/**
	 * Sets only the barcode, so the meter type stays at whatever the parent constructor leaves.
	 */
	public HMPulseZhiDuMeter(BarCode barCode) {
		this.barCode = barCode;
	}

	public HMPulseZhiDuMeter(BarCode barCode, byte meterType) {
		super();
		this.barCode = barCode;
		this.setMeterType(meterType);
	}
	
	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		String code = "";
		// For a group command a missing barcode is replaced by a fourteen-digit default, and that
		// replacement stays on the meter for later calls; every other type reads barCode as it is,
		// so it must already be set.
		if (type.equals(ECommandType.GroupCmd)) {
			if (null == barCode)
			{
				barCode = new BarCode14LoRa("00000000000000");
			}
			code = barCode.getDeviceNo();
		} else {
			code = barCode.getDeviceNo();
		}

		LoRaSinglePackage loRaPackage = new LoRaSinglePackage(code, (byte)0x30);
		// The package and the data tool are made once per call and shared by whichever command the
		// switch builds.
		LoRaCmdDataTool cmdTool = new LoRaBaseCmdDataTool();

		switch (type) {
		case GatherMeter:
			cmd = new LoRaGatherMeterCmd(loRaPackage, cmdTool);
			break;
		case ControlValve:
			cmd = new LoRaControlValveCmd(loRaPackage, cmdTool);
			break;
		case GatherPriceCmd:
			cmd = new LoRaGatherPriceCmd(loRaPackage, cmdTool);
			break;
		case GetTime:
			cmd = new LoRaGatherHistoryCmd(loRaPackage, cmdTool);
			break;
		case RechargeCmd:
			cmd = new LoRaRechargeCmd(loRaPackage, cmdTool);
			break;
		case ChangePrice:
			cmd = new LoRaGatherChangePriceCmd(loRaPackage, cmdTool);
			break;
		case SetMeterParameters:
			cmd = new LoRaSetMeterParametersCmd(loRaPackage, cmdTool);
			break;	
		// Built the same way as SetMeterParameters, with the same command class.
		case GatherWorkTime:
			cmd = new LoRaSetMeterParametersCmd(loRaPackage, cmdTool);
			break;	
		case ElectricalSynchronous:
			cmd = new LoRaElectricalSynchronousCmd(loRaPackage, cmdTool);
			break;
		case CheckTime:
			cmd = new LoRaCheckTimeCmd(loRaPackage, cmdTool);
			break;
		case SetProductNo:
			cmd = new LoRaSetBarCodeCmd(loRaPackage, cmdTool);
			break;
		case GatherMeterMonth:
			cmd = new LoRaGatherMonthValueCmd(loRaPackage, cmdTool);
			break;
		case GroupCmd:
			// The group command takes only the meter type and the data tool; the package built
			// above goes unused here.
			cmd = new LoRaGroupCmd(this.getMeterType(), cmdTool);
			break;
		// Unlisted types return null, so callers must check before sending.
		default:
			break;
		}

		return cmd;
	}
	
	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
			throws SceException {
		ECommandType cmd = super.getCmdTypeByReturnCode(returnCode);
		// A 21-byte reply, or any reply opening with 0xC5, is taken as a group reply, overriding
		// the parent's result. The code check below can still override it again.
		if (returnCode.length==21 || returnCode[0] == (byte) 0xC5){
			cmd = ECommandType.GroupCmd;
		}
		
		// The two bytes starting at index 11 are read as a code; when it is one of the three
		// values below it wins over both earlier results, and any other value leaves cmd as
		// already set.
		int cmdCode = Conversion.HexByteToInt(returnCode, 11, 2);
		switch(cmdCode){
		case 0xA015:
			cmd = ECommandType.CheckTime;
			break;
		case 0xA018:
			cmd = ECommandType.SetProductNo;
			break;
		case 0xA046:
			cmd = ECommandType.GatherMeterMonth;
			break;
		}
		
		return cmd;
	}
	/*
	 * 位名称 
	 * b7： 采样失败
	 * b6： 远程关阀
	 * b5： 磁干扰
	 * b4： 余额不足
	 * b3： 负计
	 * b2： 欠压
	 * b1： 阀门状态 
	 */
	public String getMeterStateString() {
		// Bits are checked from b7 down, each label after the first prefixed with a space, so the
		// text starts with a space when b7 is clear; bit 0 is never reported. For logicStatus
		// 0x12, only b4 and b1 match, giving " 余额不足 关阀".
		StringBuffer result = new StringBuffer();
		// Both sides are cast to byte so the test for 0x80 compares equal values even though a
		// byte with that bit set is negative.
		if ((byte) (logicStatus & 0x80) == (byte) 0x80) {
			result.append("采样失败");
		}
		if ((byte) (logicStatus & 0x40) == (byte) 0x40) {
			result.append(" 远程关阀");
		}
		if ((byte) (logicStatus & 0x20) == (byte) 0x20) {
			result.append(" 磁干扰");
		}
		if ((byte) (logicStatus & 0x10) == (byte) 0x10) {
			result.append(" 余额不足");
		}
		if ((byte) (logicStatus & 0x08) == (byte) 0x08) {
			result.append(" 负计");
		}
		if ((byte) (logicStatus & 0x04) == (byte) 0x04) {
			result.append(" 欠压");
		}
		// Unlike the other bits, b1 always adds one of two labels, so the result is never empty.
		if ((byte) (logicStatus & 0x02) == (byte) 0x02) {
			result.append(" 关阀");
		} else {
			result.append(" 开阀");
		}
		return result.toString();
	}
	
	
	public Object getPara(String key) {
		return para.get(key);
	}

	public void addPara(String key, Object object) {
		para.put(key, object);
	}
	

}
