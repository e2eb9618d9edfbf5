/*
 * Builds and packs the frame for command code 0x12, which sends a new run key to a meter under a
 * key derived from both the factory key and the current run key. The constructor sets the command
 * code and derived key on the shared TSIOTPackageTool. loadPara fills runKey and onlineTime from a
 * parameter map, and coding lays them into a 28-byte payload that the package tool packs. loadPara
 * must run before coding because coding reads runKey's length.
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
public class TSIOTChangeKeyByFactoryAndRunCmd extends BaseCommand {

	private TSIOTPackageTool packageTool;
	private byte cmdCode = 0x12;
	private byte onlineTime;
	private byte[] backup = new byte[] { 0, 0, 0 };
	private byte[] runKey;

	public TSIOTChangeKeyByFactoryAndRunCmd(TSIOTPackageTool packageTool, String factoryKey,
			String runKey) {
		this.packageTool = packageTool;
		this.packageTool.setCmdCode(cmdCode);
		byte[] factor = Conversion.HexStringToByte(factoryKey);
		// A run key of "0" is widened to a full string of zero hex digits so the XOR loop below
		// has a byte for each factory-key position.
		if (runKey.equals("0"))
			runKey = "00000000000000000000000000000000";
		byte[] runkey = Conversion.HexStringToByte(runKey);
		// the package key is factory key XOR run key
		byte[] forR = new byte[factor.length];
		// The loop runs over the factory key's length, so the run key must parse to at least as
		// many bytes.
		for (int i = 0; i < forR.length; i++) {
			forR[i] = (byte) (factor[i] ^ runkey[i]);
		}
		this.packageTool.setKey(Conversion.HexByteToString(forR, forR.length, ""));
	}

	@Override
	public byte[] coding() throws SceException {

		// Payload layout: bytes 0-3 current time, 4 onlineTime, 5-7 reserved zeros, 8-23 the new
		// run key, 24-27 zeros.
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
		// These slots are written after the key loop, which leaves the run key 16 bytes of room
		// from offset 8.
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
				runKey = bTemp;
				String Time = (String) map.get("HoldOnTime");
				// Spaces are stripped before parsing, and only the first parsed byte of HoldOnTime
				// becomes onlineTime.
				this.onlineTime = Conversion.HexStringToByte(Time.replace(" ", ""))[0];
			}
		}
	}

	@Override
	public ECommandType getCmdType() {
		return null;
	}

}
