/*
 * Handles a group read for one HuaRun meter type. coding sends a bare three-byte frame, 0xFF, the
 * meter type and the group code, without HuaRunPackageTool. In decoding, each reply carries its
 * own bar code. That code is used to build the packet tool for unpacking and is also set on the
 * meter, before the time, total and state are stored.
 */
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
	/**
	 * Sent as the third byte of the request and not changed anywhere in this class.
	 */
	private byte groupCode=(byte) 0xFF;
	public HuaRunGroupCmd(byte meterType){
		this.meterType=meterType;
	}

	@Override
	public byte[] coding() throws SceException {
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
		// The timeout is fixed at 40 seconds.
		return 40;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// 条码号在起始字节之后，低字节在前；按该条码号拆包
		String barCode=Conversion.HexByteToString(new byte[] { readData[4], readData[3], readData[2], readData[1] }, 0, 4, "");
		BarCode12LoRa barcode12=new BarCode12LoRa(barCode);
		meter.setBarCode(barcode12);
		// The tool is built here for each reply, so packageTool stays null until a reply is
		// decoded.
		packageTool= new HuaRunPackageTool(barCode,(byte)0x0F);
		try {
			readData=packageTool.unPackage(readData, meter);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		HuaRunGasMeter hrMeter=(HuaRunGasMeter) meter;
		Map<String, Object> para=(Map<String, Object>) hrMeter.getParameters().get(0);
		String time="20"+ Conversion.HexByteToString(readData,0,5,"");
		
		para.put("MeterTime", Conversion.FormatTime(time, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		// TotalValue is stored as the raw six hex characters. Unlike the single-meter read, there
		// is no check for a leading F and no number parsing.
		para.put("TotalValue", Conversion.HexByteToString(readData, 5, 3, ""));
		para.put("MeterState",  HuaRunCmdTools.getMeterState(readData[8]));
	}

}
