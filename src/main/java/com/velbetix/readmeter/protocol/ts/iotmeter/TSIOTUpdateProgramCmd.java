/*
 * Builds the command code 0x70 frame for a program update, keyed with the factory key XOR the run
 * key as in the key-change command. The constructor sets the code and derived key on the package
 * tool. loadPara reads only HoldOnTime, and coding packs a 12-byte payload of current time,
 * onlineTime and zero padding. Replies are not parsed here.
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

public class TSIOTUpdateProgramCmd extends BaseCommand {

	private byte onlineTime;
	private byte[] backup = new byte[] { 0, 0, 0 };
	private byte cmdCode = 0x70;

	private TSIOTPackageTool packageTool;

	public TSIOTUpdateProgramCmd(TSIOTPackageTool packageTool, String factoryKey, String runKey) {
		this.packageTool = packageTool;
		this.packageTool.setCmdCode(cmdCode);
		byte[] factor = Conversion.HexStringToByte(factoryKey);
		// "0" is widened to a full string of zero hex digits so that each factory-key byte has a
		// partner in the XOR loop.
		if (runKey.equals("0"))
			runKey = "00000000000000000000000000000000";
		byte[] runkey = Conversion.HexStringToByte(runKey);
		// the package key is factory key XOR run key
		byte[] forR = new byte[factor.length];
		for (int i = 0; i < forR.length; i++) {
			forR[i] = (byte) (factor[i] ^ runkey[i]);
		}
		this.packageTool.setKey(Conversion.HexByteToString(forR, forR.length, ""));
	}

	@Override
	public byte[] coding() throws SceException {
		// Layout: bytes 0-3 time from TSIOTMeter, 4 onlineTime, 5-7 reserved zeros, 8-11 zeros.
		byte[] sendCode = new byte[12];
		byte[] time = TSIOTMeter.getTime4BytesByString();
		sendCode[0] = time[0];
		sendCode[1] = time[1];
		sendCode[2] = time[2];
		sendCode[3] = time[3];

		sendCode[4] = onlineTime;
		sendCode[5] = backup[0];
		sendCode[6] = backup[1];
		sendCode[7] = backup[2];
		sendCode[8] = 0;
		sendCode[9] = 0;
		sendCode[10] = 0;
		sendCode[11] = 0;

		return packageTool.packing(sendCode);
	}

	@Override
	public byte[] reCoding() throws SceException {

		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) throws SceException {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadPara(Object para) {
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if (map != null && map.size() > 0) {
				String Time = (String) map.get("HoldOnTime");
				// Spaces are stripped, and only the first parsed byte becomes onlineTime.
				this.onlineTime = Conversion.HexStringToByte(Time.replace(" ", ""))[0];
			}
		}
	}

	@Override
	public ECommandType getCmdType() {
		return null;
	}
}
