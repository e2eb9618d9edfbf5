/*
 * Models a LoRa water meter on top of LoRaTieredPriceMeter. getCommand wraps the device number and
 * meter type in a LoRaSinglePackage and pairs it with a LoRaBaseCmdDataTool. Both go to the
 * command class for the requested type. getCmdTypeByReturnCode reverses this: it recognises a
 * 17-byte group reply directly, and otherwise unscrambles a copy of the reply and reads a two-byte
 * command code from it. The total used value is not kept here, and the parameter list lazily gains
 * one empty map so index 0 can always be read.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterCleanMeterFlag;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterControlValveCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterElectricalSynchronousCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterGatherHistoryCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterGatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterGroupCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterMeterCmdTool;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterSetProductNoCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterSetWeakUpTime;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaBaseCmdDataTool;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JLLoRaWaterMeter extends LoRaTieredPriceMeter {

	private int flipCount = 0;//(设置4字节)翻转次数
	private byte secMeterType;
	private byte byteStatisticsDay;
	/**
	 * Public, so it can be written directly as well as through setCurrMonthValue; both paths touch
	 * the same field.
	 */
	public float currMonthValue;//(设置4字节)当月用量
	private static final long serialVersionUID = 1L;

	public JLLoRaWaterMeter() {}
	
	/**
	 * Assigns the field directly, while the two-argument constructor goes through setBarCode. This
	 * constructor sets no meter type.
	 */
	public JLLoRaWaterMeter(BarCode barCode) {
		this.barCode = barCode;
	}
	
	public JLLoRaWaterMeter(BarCode barCode, byte meterType) {
		this.setBarCode(barCode);
		this.setMeterType(meterType);
	}
	
	/**
	 * Always returns 0, and setTotalUsed ignores its argument, so no total is stored through this
	 * pair on this class.
	 */
	@Override
	public float getTotalUsed() {
		return 0;
	}

	@Override
	public void setTotalUsed(float totalUsed) {
		
	}

	@Override
	public IDataLink chooseDataLink(List<IDataLink> dataLinkList)
			throws SceException {
		// Returns the first link in list order whose key version contains "LoRa" (a case-sensitive
		// match), or null if none does.
		for(IDataLink idl:dataLinkList){
			if(idl.getKeyVer().contains("LoRa")){
				return idl;
			}
		}
		return null;
	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		// A missing bar code is replaced with a zero BarCode14LoRa and stored on the meter, so
		// the package below always has a device number.
		if(null == barCode){
			barCode = new BarCode14LoRa("00000000000000");
		}
		String bCode = this.getBarCode().getDeviceNo();
		// The package and tool are built before the null check on type. A null type therefore
		// still stores the zero bar code and then returns null.
		LoRaSinglePackage loRaPackage = new LoRaSinglePackage(bCode,this.getMeterType());
		LoRaCmdDataTool cmdTool = new LoRaBaseCmdDataTool();
		// A null type returns null instead of throwing; types not listed in the switch throw
		// SceException from the default branch.
		if(type == null){
			return cmd;
		}
		switch(type){
		case GatherMeter:
			cmd = new JLLoRaWaterGatherMeterCmd(loRaPackage,cmdTool);
			break;
		// GetTime builds the history-gather command class; getCmdTypeByReturnCode maps reply code
		// 0xD144 back to GetTime.
		case GetTime:
			cmd = new JLLoRaWaterGatherHistoryCmd(loRaPackage,cmdTool);
			break;
		case ControlValve:
			cmd = new JLLoRaWaterControlValveCmd(loRaPackage,cmdTool);
			break;
		case ElectricalSynchronous:
			cmd = new JLLoRaWaterElectricalSynchronousCmd(loRaPackage,cmdTool);
			break;
		case SetProductNo:
			// SetProductNo is the only command here that receives the meter type directly as well
			// as inside the package.
			cmd = new JLLoRaWaterSetProductNoCmd(loRaPackage,cmdTool,this.getMeterType());
			break;
		case CleanMeterFlag:
			cmd = new JLLoRaWaterCleanMeterFlag(loRaPackage,cmdTool);
			break;
		// GroupCmd still uses the per-meter package, which carries the zero device number when no
		// bar code was set.
		case GroupCmd:
			cmd = new JLLoRaWaterGroupCmd(loRaPackage,cmdTool);
			break;
		case SetWeakUpTime:
			cmd = new JLLoRaWaterSetWeakUpTime(loRaPackage,cmdTool);
			break;
		default:
			SceException sce = new SceException(this);
			sce.setExMsg("命令类型不正确");
			throw sce;
		}
		return cmd;
	}

	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
			throws SceException {
		ECommandType cmdType = null;
	
		// This check runs before any unscrambling, so a 17-byte reply starting with 0xC5 is always
		// GroupCmd. A null returnCode throws NullPointerException here.
		if(returnCode.length == 17 && returnCode[0] == (byte)0xC5){
			return ECommandType.GroupCmd;
		}
		// The command code is taken at 11, 2 from an unscrambled copy of returnCode. Codes not
		// listed below map to OutTime.
		byte[] plain = returnCode.clone();
		// Only the clone is passed to scretData, so the caller's array is not handed to it.
		JLLoRaWaterMeterCmdTool.scretData(plain);
		int cmdCode = Conversion.HexByteToInt(plain, 11, 2);
		// Each code maps back to the type getCommand builds for it, for example 0xA017 to
		// ControlValve and 0x900F to GatherMeter. GroupCmd is absent from this switch and is found
		// only by the length check above.
		switch(cmdCode){
		case 0x900F:
			cmdType = ECommandType.GatherMeter;
			break;
		case 0xA016:
			cmdType = ECommandType.ElectricalSynchronous;
			break;
		case 0xA017:
			cmdType = ECommandType.ControlValve;
			break;
		case 0xA020:
			cmdType = ECommandType.CleanMeterFlag;
			break;
		case 0xA021:
			cmdType = ECommandType.SetWeakUpTime;
			break;
		case 0xA02F:
			cmdType = ECommandType.SetProductNo;
			break;
		case 0xD144:
			cmdType = ECommandType.GetTime;
			break;
		default:
			cmdType = ECommandType.OutTime;
			break;	
		}
		return cmdType;
	}

	public int getFlipCount() {
		return flipCount;
	}

	public void setFlipCount(int flipCount) {
		this.flipCount = flipCount;
	}

	public float getCurrMonthValue() {
		return currMonthValue;
	}

	public void setCurrMonthValue(float currMonthValue) {
		this.currMonthValue = currMonthValue;
	}

	@Override
	public byte getSecMeterType() {
		return secMeterType;
	}

	@Override
	public void setSecMeterType(byte secMeterType) {
		this.secMeterType = secMeterType;
	}

	public byte getByteStatisticsDay() {
		return byteStatisticsDay;
	}

	public void setByteStatisticsDay(byte byteStatisticsDay) {
		this.byteStatisticsDay = byteStatisticsDay;
	}
	/**
	 * Public and replaceable through setParameters. Passing null there would make getParameters
	 * throw NullPointerException at size().
	 */
	public List<Map<String,Object>> parameters = new ArrayList<Map<String,Object>>();
	@Override
	public List<Map<String, Object>> getParameters() {
		// An empty list gets one empty HashMap, so callers can always use get(0). A non-empty list
		// is returned unchanged.
		if(parameters.size()==0){
			parameters.add(new HashMap<String,Object>());
		}
		return parameters;
	}
	@Override
	public void setParameters(List<Map<String, Object>> parameters) {
		this.parameters = parameters;
	}

}
