/*
 * Models a LoRa gas meter as a variant of LoRaIcCardGasMeter. It builds its own command only for
 * GatherMeter and passes every other type to the parent. Reply mapping starts from the parent's
 * result, then applies a 21-byte group rule and code 0xA023 on top. It also maps a single
 * close-valve flag to a reason text.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaBaseCmdDataTool;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;
import com.velbetix.readmeter.protocol.loranew.lwgasmeter.LWLoRaMoneyGatherMeterCmd;

public class LWLoRaMoneyGasMeter extends LoRaIcCardGasMeter {

	public LWLoRaMoneyGasMeter(byte meterType) {
		super(meterType);
	}
	
	public LWLoRaMoneyGasMeter(BarCode barCode, byte meterType) {
		super(barCode,meterType);
	}
	
	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		String code = "";
		// Only GroupCmd gets a zero bar code when none is set. For any other type, a null barCode
		// throws NullPointerException at getDeviceNo.
		if(type.equals(ECommandType.GroupCmd)){
			if(null == this.barCode){
				this.barCode = new BarCode14LoRa("00000000000000");
			}
			code = this.barCode.getDeviceNo();
		}
		else{
			code = this.barCode.getDeviceNo();
		}
		// Built with the fixed type byte 0x30 rather than the meter's type. Only the GatherMeter
		// branch uses it; other types go to the parent, which builds its own package.
		LoRaSinglePackage loRaPackage = new LoRaSinglePackage(code,(byte)0x30);
		LoRaCmdDataTool cmdTool = new LoRaBaseCmdDataTool();
		switch(type){
		case GatherMeter:
			cmd = new LWLoRaMoneyGatherMeterCmd(loRaPackage,cmdTool);
			break;
		default:
			cmd = super.getCommand(type);
		}
		return cmd;
	}
	
	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
			throws SceException {
		// The parent's own rules run first, then are overridden here. For example, a 21-byte reply
		// becomes GroupCmd unless its code at offset 11 is 0xA023.
		ECommandType cmd = super.getCmdTypeByReturnCode(returnCode);
		if(returnCode.length == 21){
			cmd = ECommandType.GroupCmd;
		}
		int cmdCode = Conversion.HexByteToInt(returnCode, 11, 2);
		switch(cmdCode){
		// 0xA023 is the only code decided here; every other reply keeps the type chosen above, so a
		// 21-byte reply stays GroupCmd.
		case 0xA023:
			cmd = ECommandType.SetSaftyParameters;
			break;
		default:
			break;
		}
		return cmd;
	}
	
	@Override
	public String getCloseValveReason(byte flag){
		String reason = "";
		if(flag == 0x01){
			reason = "欠压关阀 ";
		}else if(flag == 0x02){
			reason = "程序复位关阀 ";
		}else if(flag == 0x04){
			reason = "磁干扰关阀 ";
		}
		else if(flag == 0x08){
			reason = "远程关阀 ";
		}
		else if(flag == 0x10){
			reason = "非法卡关阀 ";
		}
		else if(flag == 0x20){
			reason = "大流关阀 ";
		}
		else if(flag == 0x40){
			reason = "小流关阀 ";
		}
		
		return reason;
	}

}
