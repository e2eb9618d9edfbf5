/*
 * Reads or sets five one-byte HuaRun radio parameters with function code 0x1A. The setters store
 * the wake-up time, factor, power, online time and direct mode, and coding sends them in that
 * order as a five-byte payload. decoding unpacks the reply and stores the first three as decimal
 * strings and the last two as hex strings in the meter's first parameter map.
 */
package com.velbetix.readmeter.protocol.huarun;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunPackageTool;

import java.util.Map;

public class HuaRunSetParametersCmd extends GatherMeterCmd {
	private HuaRunPackageTool packageTool;
	private byte weakUpTime;
	private byte factor;
	private byte power;
	private byte onLineTime;
	private byte directMode;
	
	public HuaRunSetParametersCmd(String barCode) {
		packageTool = new HuaRunPackageTool(barCode,(byte) 0x1A);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// Any setter that was never called sends 0 for its byte.
		byte[] reuslt=new byte[5];
		reuslt[0]=weakUpTime;
		reuslt[1]=factor;
		reuslt[2]=power;
		reuslt[3]=onLineTime;
		reuslt[4]=directMode;
		return packageTool.packing(reuslt);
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
		// Index 2 is stored under SendPower, not under the field name power.
		para.put("WeakUpTime", Conversion.HexByteToInt(new byte[]{readData[0]})+"");
		para.put("Factor", Conversion.HexByteToInt(new byte[]{readData[1]})+"");
		para.put("SendPower", Conversion.HexByteToInt(readData,2,1)+"");
		// Online and DirectMode are kept as two-character hex text rather than numbers.
		para.put("Online", Conversion.HexByteToString(readData,3,1,""));
		para.put("DirectMode", Conversion.HexByteToString(readData,4,1,""));
	}

	public void setWeakUpTime(int weakUpTime) {
		// Values above 255 are sent as 0. A negative value is masked, so -1 is sent as 0xFF.
		this.weakUpTime = (byte) (weakUpTime>255?0:(weakUpTime&0xFF));
	}

	public void setFactor(byte factor) {
		this.factor = factor;
	}

	public void setPower(byte power) {
		this.power = power;
	}

	public void setOnLineTime(byte onLineTime) {
		this.onLineTime = onLineTime;
	}

	public void setDirectMode(byte directMode) {
		this.directMode = directMode;
	}
}
