/*
 * Builds and packs the frame for command code 0x11, which delivers a run key to a meter under the
 * factory key alone. The constructor gives the package tool the command code and passes the
 * factory key through unchanged as the package key. loadPara reads RunKey and HoldOnTime from a
 * map, and coding writes them into a 28-byte payload and packs it. loadPara must run before coding
 * because coding reads runKey.
 */
package com.velbetix.readmeter.protocol.ts.iotmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSIOTMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.ts.iotmeter.tools.TSIOTPackageTool;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class TSIOTChangeKeyByFactoryCmd extends BaseCommand {

	private TSIOTPackageTool packageTool;
	private byte cmdCode = 0x11;
	private byte onlineTime;
	private byte[] backup = new byte[] { 0, 0, 0 };
	private byte[] runKey;

	public TSIOTChangeKeyByFactoryCmd(TSIOTPackageTool packageTool, String factoryKey) {
		this.packageTool = packageTool;
		this.packageTool.setCmdCode(cmdCode);
		this.packageTool.setKey(factoryKey);
	}

	@Override
	public byte[] coding() throws SceException {

		// Same layout as the 0x12 command: time in bytes 0-3, onlineTime at 4, reserved zeros at
		// 5-7, run key from 8, zeros at 24-27.
		byte[] sendCode = new byte[28];
		byte[] time = TSIOTMeter.getTime4BytesByString();
		sendCode[0] = time[0];
		sendCode[1] = time[1];
		sendCode[2] = time[2];
		sendCode[3] = time[3];
		sendCode[4] = onlineTime;
		sendCode[5] = backup[0];
		sendCode[6] = backup[1];
		sendCode[7] = backup[2];
		for (int i = 0; i < runKey.length; i++) {
			sendCode[8 + i] = runKey[i];
		}
		sendCode[24] = 0;
		sendCode[25] = 0;
		sendCode[26] = 0;
		sendCode[27] = 0;
		return packageTool.packing(sendCode);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadPara(Object para) {
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if (map != null && map.size() > 0) {
				String runKeyHex = (String) map.get("RunKey");
				byte[] bTemp = Conversion.HexStringToByte(runKeyHex.replace(" ", ""));
				String HoldOnTime = (String) map.get("HoldOnTime");
				// Spaces are stripped, and only the first byte parsed from HoldOnTime is kept.
				this.onlineTime = Conversion.HexStringToByte(HoldOnTime.replace(" ", ""))[0];
				this.runKey = bTemp;
			}
		}
	}

	@Override
	public ECommandType getCmdType() {
		return null;
	}

}
