/*
 * Reads or sets a HuaRun meter's frequency with function code 0x18. setFrequency fills a
 * three-byte buffer that coding packs as the whole payload, and all zeros are sent if it was never
 * called. decoding unpacks the reply and stores the three-byte value divided by ten as the
 * Frequency string.
 */
package com.velbetix.readmeter.protocol.huarun;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunPackageTool;

import java.util.Map;

public class HuaRunSetFrequencyCmd extends GatherMeterCmd {
	
	private HuaRunPackageTool packageTool;
	/**
	 * Big-endian, high byte first, unlike the little-endian time setters in this package.
	 */
	private byte[] frequency=new byte[3];
	
	public HuaRunSetFrequencyCmd(String barCode) {
		packageTool = new HuaRunPackageTool(barCode,(byte) 0x18);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		return packageTool.packing(frequency);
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
		// The float division keeps one decimal place, so a raw 1234 is stored as "123.4".
		para.put("Frequency", Conversion.HexByteToInt(readData, 0, 3)/10f+"");
	}
	
	public void setFrequency(int frequency) {
		// For example, 0x012345 becomes 0x01, 0x23, 0x45. Bits above 24 are dropped.
		this.frequency[0] = (byte) ((frequency>>16) & 0xFF);
		this.frequency[1] = (byte) ((frequency>>8) & 0xFF);
		this.frequency[2] = (byte) (frequency & 0xFF);
	}

}
