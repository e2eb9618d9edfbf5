/*
 * Models an IC-card gas meter over LoRa, built on HMPulseZhiDuMeter. It adds ClearCmd and GroupCmd
 * command building and reply detection, and passes other types to the parent in both directions.
 * Total used values add a contribution from the flip count on top of the stored total.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaBaseCmdDataTool;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;
import com.velbetix.readmeter.protocol.loranew.iccard.LoRaIcCardGasMeterClearCmd;
import com.velbetix.readmeter.protocol.loranew.iccard.LoRaIcCardGasMeterGroupCmd;

@Analysis(name = "LoRaIcCardGasMeterAnalysis")
@CmdControl(name = "LoRaIcCardGasMeterControl")
public class LoRaIcCardGasMeter extends HMPulseZhiDuMeter {

	public LoRaIcCardGasMeter(byte meterType) {
		super(meterType);
	}
	
	public LoRaIcCardGasMeter(BarCode barCode, byte meterType) {
		super(barCode,meterType);
	}
	
	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		String code = "";
		// Only GroupCmd gets a zero bar code when none is set. Other types throw
		// NullPointerException at getDeviceNo when barCode is null.
		if(type.equals(ECommandType.GroupCmd)){
			if(null == this.barCode){
				this.barCode = new BarCode14LoRa("00000000000000");
			}
			code = this.barCode.getDeviceNo();
		}
		else{
			code = this.barCode.getDeviceNo();
		}
		// Uses the fixed type byte 0x30. Only the ClearCmd branch uses this package.
		LoRaSinglePackage loRaPackage = new LoRaSinglePackage(code,(byte)0x30);
		LoRaCmdDataTool cmdTool = new LoRaBaseCmdDataTool();
		switch(type){
		case ClearCmd:
			cmd = new LoRaIcCardGasMeterClearCmd(loRaPackage,cmdTool);
			break;
		case GroupCmd:
			// The group command is built from the meter type and the tool only, not from the
			// package.
			cmd = new LoRaIcCardGasMeterGroupCmd(this.getMeterType(),cmdTool);
			break;
		default:
			cmd = super.getCommand(type);
		}
		return cmd;
	}
	
	@Override
	public float getTotalUsedValue(){
		// Each flip adds 0x1000000/100 = 167772.16 to the stored total. For example, a stored 12.5
		// with 2 flips gives about 335556.8.
		return this.totalUsedValue + this.getFlipCountAfterChange()*0x1000000/100f;
	}
	
	@Override
	public double getTotalUesdValueDouble(){
		// Same flip adjustment as getTotalUsedValue, computed in double.
		return this.totalUesdValueDouble + this.getFlipCountAfterChange()*0x1000000/100d;
	}

	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
			throws SceException {
		ECommandType cmd = null;
		// The command code is read at offset 11 of the raw reply. 0xA025 is ClearCmd, and any
		// other code is decided by the parent.
		int cmdCode = Conversion.HexByteToInt(returnCode, 11, 2);
		switch(cmdCode){
		case 0xA025:
			cmd = ECommandType.ClearCmd;
			break;
		default:
			cmd = super.getCmdTypeByReturnCode(returnCode);
		}
		// Checked last, so a 22-byte reply is GroupCmd even when its code is 0xA025.
		if(returnCode.length == 22){
			cmd = ECommandType.GroupCmd;
		}
		return cmd;
	}
}
