/*
 * Models an NB water meter. getCommand builds a JLNBPackageTool from the bar code and hands it to
 * the command class for the requested NB type. getCmdTypeByReturnCode names a reply by its byte at
 * index 2. Extra values live in one map taken from the inherited parameter list and are reached
 * through getPara, addPara and getAllPara. The meter status is held as a raw byte and turned into
 * a text label when read.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBCheckTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBESynchronousCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBGetESynchronousCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBGetGPRSParamCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBGetTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBGetWorkTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBSetGPRSParamCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBSetWorkTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.JLNBUploadCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.tool.JLNBPackageTool;

import java.util.Map;

@Analysis(name = "JLNBWaterMeter")
public class JLNBWaterMeter extends SCMeter{
	private byte meterStatus; 
	/**
	 * Taken once, after the superclass constructor runs, from index 0 of the inherited parameter
	 * list, so that list must already hold a map. getPara, addPara and getAllPara all share this
	 * one map object.
	 */
	private Map<String,Object> para = super.getParameters().get(0);
	/**
	 * Returns the map itself, so changes a caller makes to it show up in getPara.
	 */
	public Map<String, Object> getAllPara() {
		return para;
	}

	public JLNBWaterMeter(BarCode barCode){
		super(barCode);
	}
	@Override
	public byte getCommandCode() {
		return 0;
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
		// The package tool is built from the barCode field for every type, including types that
		// produce no command.
		JLNBPackageTool packageTool = new JLNBPackageTool(this.barCode);
		// A null type throws NullPointerException at the switch. Types not listed here hit the
		// empty default and return null rather than throwing.
		switch(type){
		case NbUpLoadCmd:
			cmd = new JLNBUploadCmd(packageTool);
			break;
		case NbSetWorkTime:
			cmd = new JLNBSetWorkTimeCmd(packageTool);
			break;
		case NbGatherWorkTime:
			cmd = new JLNBGetWorkTimeCmd(packageTool);
			break;
		case NbCheckTime:
			cmd = new JLNBCheckTimeCmd(packageTool);
			break;
		case NbGetTime:
			cmd = new JLNBGetTimeCmd(packageTool);
			break;
		case NbSetGprsParam:
			cmd = new JLNBSetGPRSParamCmd(packageTool);
			break;
		case NbGetGprsParam:
			cmd = new JLNBGetGPRSParamCmd(packageTool);
			break;
		case NbESynchronous:
			cmd = new JLNBESynchronousCmd(packageTool);
			break;
		case NbGetESynchronous:
			cmd = new JLNBGetESynchronousCmd(packageTool);
			break;				
		default:
			break;
		}
		return cmd;
	}

	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
			throws SceException {
		ECommandType cmdType = null;
		// Null or shorter than 15 bytes returns null, which is distinct from the OutTime given for
		// an unknown byte at index 2.
		if(returnCode == null || returnCode.length < 15)
			return cmdType;
		// For example, 0xb1 at index 2 gives NbSetWorkTime. 0x02 gives UpLoadCmd, a type that
		// getCommand does not build.
		switch(returnCode[2]){
		case 0x02:
			cmdType = ECommandType.UpLoadCmd;
			break;
		case (byte) 0xc5:
			cmdType = ECommandType.NbUpLoadCmd;
			break;
		case (byte) 0xb1:
			cmdType = ECommandType.NbSetWorkTime;
			break;
		case (byte) 0xd1:
			cmdType = ECommandType.NbGatherWorkTime;
			break;
		case (byte) 0xb2:
			cmdType = ECommandType.NbCheckTime;
			break;
		case (byte) 0xd2:
			cmdType = ECommandType.NbGetTime;
			break;
		case (byte) 0xb8:
			cmdType = ECommandType.NbSetGprsParam;
			break;
		case (byte) 0xd8:
			cmdType = ECommandType.NbGetGprsParam;
			break;
		case (byte) 0xb9:
			cmdType = ECommandType.NbESynchronous;
			break;
		case (byte) 0xd9:
			cmdType = ECommandType.NbGetESynchronous;
			break;				
		default:
			cmdType = ECommandType.OutTime;
			break;
		}
		return cmdType;
	}
	
	public Object getPara(String key){
		return para.get(key);
	}
	
	public void addPara(String key,Object obj){
		para.put(key, obj);
	}
	
	/**
	 * Takes a raw byte, while getMeterStatus() returns a String produced by getMeterStatus(byte)
	 * from that byte.
	 */
	public void setMeterStatus(byte meterStatus){
		this.meterStatus = meterStatus;
	}
	
	@Override
	public String getMeterStatus(){
		return getMeterStatus(meterStatus);
	}
	/**
	 * Bits are tested in the order 0x80, 0x40, 0x20, and only the first one set gives a label, so
	 * 0xC0 yields only the 0x80 label. Lower bits are ignored, so 0x1F gives the last label. Every
	 * label after the first starts with a space.
	 */
	public String getMeterStatus(byte status) {
		StringBuffer result = new StringBuffer();
		if ((status & 0x80) == 0x80) {
			result.append("磁干扰");
		}
		else if ((status & 0x40) == 0x40) {
			result.append(" 断线");
		}
		else if ((status & 0x20) == 0x20) {
			result.append(" 欠压");
		}
		else {
			result.append(" 正常");
		}
		return result.toString();
	}
}
