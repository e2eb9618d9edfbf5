/*
 * Sets the wireless wake-up time, channel factor and power (command code 0xa092), and stores the
 * echoed values as decimal strings. Each setter writes its value and ORs in its flag bit, so
 * repeated calls keep the bit set. Fields never set keep their defaults, but their bits stay
 * clear.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

public class TSZhiDuNewSetWirelessParaCmd extends GatherMeterCmd {
	private TSZhiDuNewPackageTool packageTool;
	/**
	 * 标记 按bit顺序 1 唤醒时间 2 信道因子 4 信道功率
	 */
	private byte flag = 0;
	
	private byte weakUpTime = 1;
	private byte factor = 9;
	private byte power = 5;

	public TSZhiDuNewSetWirelessParaCmd(TSZhiDuNewPackageTool packageTool) {
		packageTool.setCmdCode(0xa092);
		this.packageTool = packageTool;
	}
	

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// Four-byte body: flag, wake-up time, factor, then power.
		byte[] result = new byte[4];
		
		result[0] = flag;
		result[1] = weakUpTime;
		result[2] = factor;
		result[3] = power;
		return packageTool.packing(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			readData =  packageTool.unPacking(readData);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
		tsMeter.setCmdType(getCmdType().toString());
		Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
		// Bytes are signed, so a reply byte of 0xC8 is stored as "-56".
		para.put("WeakUpTime", readData[2]+"");
		para.put("Factor", readData[3]+"");
		para.put("Power", readData[4]+"");
	}

	public void setWeakUpTime(int weakUpTime) {
		// The int is cut to its low byte, so 300 is sent as 44.
		this.weakUpTime = (byte)weakUpTime;
		this.flag = (byte) (this.flag | 1);
	}

	public void setFactor(int factor) {
		this.factor = (byte)factor;
		this.flag = (byte) (this.flag | 2);
	}

	public void setPower(int power) {
		this.power = (byte)power;
		this.flag = (byte) (this.flag | 4);
	}


	@Override
	public ECommandType getCmdType() {
		return ECommandType.SetWirelessParameters;
	}

}
