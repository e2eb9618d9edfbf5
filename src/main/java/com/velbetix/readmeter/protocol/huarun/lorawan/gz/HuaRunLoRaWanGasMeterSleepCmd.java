/*
 * Sleep command for this meter. coding sends the command code with an empty body through the
 * package tool, and decoding only unpacks the reply and checks the meter type, storing nothing.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 休眠命令
 */
public class HuaRunLoRaWanGasMeterSleepCmd extends GatherMeterCmd {

	private BasePackageTool packageTool;
	private byte codeCmd = 0x19;// 命令码

	public HuaRunLoRaWanGasMeterSleepCmd(BasePackageTool packageTool) {
		packageTool.setCmdCode(codeCmd);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[0];
		return packageTool.packing(result);
	}

	@Override
	public void decoding(final byte[] readData, final BaseMeter meter) throws SceException {
		// The unpacked body is discarded. Unpacking still runs before the type check, so it
		// happens even when the check then throws.
		packageTool.unPacking(readData);
		if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
			final SceException sce = new SceException(this);
			sce.setExMsg("表类型不匹配");
			throw sce;
		}
	}
}
