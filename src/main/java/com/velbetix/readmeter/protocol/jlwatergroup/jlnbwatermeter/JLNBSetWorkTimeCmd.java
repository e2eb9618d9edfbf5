/*
 * Sets a meter's morning and afternoon work windows with command 0x31. loadPara packs each
 * window's start and duration into one byte. coding pads those two bytes into a 39-byte data area
 * and has the shared JLNBPackageTool frame it. decoding unframes the reply, splits the two bytes
 * back into nibbles, and stores them with the frame's barcode on the meter.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLNBWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.tool.JLNBPackageTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置水表工作时间
 */
public class JLNBSetWorkTimeCmd extends BaseCommand {
	private JLNBPackageTool packageTool;

	/**
	 * Field initializers run before this body, so cmdCode is already 0x31 here; it is XORed into
	 * the tool's code, which the tool writes into each frame it packs.
	 */
	public JLNBSetWorkTimeCmd(JLNBPackageTool packageTool) {
		packageTool.setCmdCode(this.cmdCode);
		this.packageTool = packageTool;
	}

	private byte cmdCode = (byte) 0x31;

	// 工作时间：高4位为开始时间，低4位为工作时长
	private byte workTimeBeforNoon;

	private byte workTimeAfterNoon;

	public byte[] coding() throws SceException {
		// 2 window bytes plus 37 bytes of 0xff make the 39-byte data area; framing adds 9 more
		// bytes, giving 48.
		byte[] sendCode = new byte[39];
		sendCode[0] = this.workTimeBeforNoon;
		sendCode[1] = this.workTimeAfterNoon;
		for (int i = 0; i < sendCode.length - 2; i++) {
			sendCode[2 + i] = (byte) 0xff;
		}
		return packageTool.packing(sendCode);
	}

	public byte[] reCoding() throws SceException {
		return coding();
	}

	public void decoding(byte[] readData, BaseMeter meter)
			throws SceException {
		JLNBWaterMeter jlMeter = (JLNBWaterMeter) meter;
		byte[] workTimeReturn = new byte[2];
		byte[] dataArea = packageTool.unPacking(readData);
		// Only the first two data bytes are read, so a shorter data area is rejected before
		// indexing.
		if (dataArea.length < 2) {
			SceException sce = new SceException(packageTool);
			sce.setExMsg("数据长度错误");
			throw sce;
		}
		workTimeReturn[0] = dataArea[0];
		workTimeReturn[1] = dataArea[1];

		int upStartTime, upWorkTime, downStartTime, downWorkTime;
		byte morning = (byte)(workTimeReturn[0] & 0xff);
		byte afternoon = (byte)(workTimeReturn[1] & 0xff);

		// Example: morning 0x82 keeps 0x80 here, which shifts to start 8, and its low nibble gives
		// duration 2; both values stay within 0 to 15.
		byte mTemp = (byte)(morning &0xf0);
		byte mStartTime = (byte) ((mTemp & 0xff) >> 4);
		byte mWorkTime = (byte) (morning & 0x0f);
		upStartTime = mStartTime;
		upWorkTime = mWorkTime;

		byte aTemp = (byte)(afternoon &0xf0);
		byte aStartTime = (byte) ((aTemp & 0xff) >> 4);
		byte aWorkTime = (byte) (afternoon & 0x0f);
		downStartTime = aStartTime;
		downWorkTime = aWorkTime;

		jlMeter.addPara("UpStartTime", upStartTime > 0 ? upStartTime : -upStartTime);
		jlMeter.addPara("UpWorkTime", upWorkTime > 0 ? upWorkTime : -upWorkTime);
		jlMeter.addPara("DownStartTime", downStartTime);
		jlMeter.addPara("DownWorkTime", downWorkTime);

		addBarcode(jlMeter, readData);
	}

	@Override
	public void loadPara(Object para) {
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if (map != null && map.size() > 0) {
				// Each of the four keys must be present and hold an Integer, or the unboxing cast
				// throws; an empty map or a non-Map leaves both bytes unchanged.
				int upStartTime = (int) map.get("upStartTime");
				int upWorkTime = (int) map.get("upWorkTime");
				int downStartTime = (int) map.get("downStartTime");
				int downWorkTime = (int) map.get("downWorkTime");
				// & binds tighter than ^, and the nibbles never overlap, so XOR acts as OR: start
				// 8 and duration 2 give 0x80 ^ 0x02 = 0x82; values above 15 lose their high bits.
				workTimeBeforNoon = (byte) ((upStartTime << 4) & 0xf0 ^ (upWorkTime & 0x0f));
				workTimeAfterNoon = (byte) ((downStartTime << 4) & 0xf0 ^ (downWorkTime & 0x0f));
			}
		}
	}

	public ECommandType getCmdType() {
		return null;
	}
	
	private void addBarcode(JLNBWaterMeter meter, byte[] readData) {
		// Offsets 3 to 6 of the raw frame are where packing puts the barcode, so they are read
		// from the whole reply rather than the data area.
		byte[] barcode = { readData[3], readData[4], readData[5], readData[6] };
		meter.addPara("barcode",
				Conversion.HexByteToString(barcode, barcode.length, ""));
	}

}
