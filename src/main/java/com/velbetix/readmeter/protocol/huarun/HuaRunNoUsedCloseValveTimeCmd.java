/*
 * Reads or sets the close-valve time a HuaRun meter uses when gas goes unused, with function code
 * 0x1B. coding sends a flag byte followed by the time, low byte first. decoding unpacks the reply
 * and stores the two-byte time as a decimal string under NoUsedCloseValveTime.
 */
package com.velbetix.readmeter.protocol.huarun;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunPackageTool;

import java.util.Map;

public class HuaRunNoUsedCloseValveTimeCmd extends GatherMeterCmd {
	private HuaRunPackageTool packageTool;
	/**
	 * Stays 0 unless setValue is called, and this class never clears it back to 0.
	 */
	private byte flag;
	private byte[] time = new byte[2];

	public HuaRunNoUsedCloseValveTimeCmd(String barCode) {
		packageTool = new HuaRunPackageTool(barCode,(byte) 0x1B);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[3];
		// The flag leads the payload, followed by the two time bytes.
		result[0] = flag;
		result[1] = time[0];
		result[2] = time[1];
		return packageTool.packing(result);
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			readData=packageTool.unPackage(readData, meter);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		HuaRunGasMeter hrMeter=(HuaRunGasMeter) meter;
		Map<String, Object> para=(Map<String, Object>) hrMeter.getParameters().get(0);
		int closeTime=Conversion.HexByteToIntReverse(readData, 0, 2);
		// Values outside 0 to 65535 are stored as 0.
		if(closeTime>65535||closeTime<0) closeTime=0;
		para.put("NoUsedCloseValveTime", closeTime+"");
	}
	
	public void setValue() {
		 this.flag=0x01;
	}
	
	public void setTime(int time) {
		// For example, 600 becomes 0x58 then 0x02. Bits above 16 are dropped.
		this.time[0] = (byte) (time & 0xFF);
		this.time[1] = (byte) ((time >> 8) & 0xFF);
	}

}
