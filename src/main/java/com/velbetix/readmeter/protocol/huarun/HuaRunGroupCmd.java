package com.velbetix.readmeter.protocol.huarun;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.comm.meter.barcode.BarCode12LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunCmdTools;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunPackageTool;

import java.util.Map;

public class HuaRunGroupCmd extends GroupCmd {
	
	private HuaRunPackageTool packageTool;
	private byte groupCode=(byte) 0xFF;
	public HuaRunGroupCmd(byte meterType){
		this.meterType=meterType;
		// Unpacking uses a fixed all-zero bar code. The meter's own code is read from the reply in
		// decoding.
		packageTool= new HuaRunPackageTool("00000000",(byte)0x0F);
	}

	@Override
	public byte[] coding() throws SceException {
		// This 3-byte frame (0xFF, meter type, group code 0xFF) is returned without packing.
		byte[] result = new byte[3];
		result[0] = (byte) 0xFF;
		result[1] = meterType;
		result[2] = groupCode;
		return result;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public void loadPara(Object para) {}

	@Override
	public int getOutTimeSecond() {
		// Group replies get a 40-second timeout.
		return 40;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// The bar code comes from the first 4 bytes of the reply before it is unpacked.
		String barCode=Conversion.HexByteToString(readData, 0, 4, "");
		BarCode12LoRa barcode12=new BarCode12LoRa(barCode);
		meter.setBarCode(barcode12);
		try {
			readData=packageTool.unPackage(readData, meter);
		} catch (SceException e) {
			e.printStackTrace();
		}
		HuaRunGasMeter hrMeter=(HuaRunGasMeter) meter;
		Map<String, Object> para=(Map<String, Object>) hrMeter.getParameters().get(0);
		String time="20"+ Conversion.HexByteToString(readData,0,5,"");
		
		para.put("MeterTime", Conversion.FormatTime(time, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		// Unlike the gather command, all six hex digits are stored as they are, with no "F" check.
		para.put("TotalValue", Conversion.HexByteToString(readData, 5, 3, ""));
		para.put("MeterState",  HuaRunCmdTools.getMeterState(readData[8]));
	}

}
