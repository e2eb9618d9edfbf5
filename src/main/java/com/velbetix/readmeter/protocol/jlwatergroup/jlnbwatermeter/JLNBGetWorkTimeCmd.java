/*
 * Reads the meter's two daily collection windows, morning and afternoon. Each window is one byte:
 * the high nibble is a start value and the low nibble a duration. Under op code 0x51, coding sends
 * a 39-byte 0xFF request and decoding splits the first two reply bytes into four integers on the
 * meter. loadPara packs four integers back into two bytes.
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
 * JLNBGetWorkTimeCmd
 * 读取集抄时间段信息
 */
public class JLNBGetWorkTimeCmd extends BaseCommand{

	/** 包解析工具 **/
	private JLNBPackageTool packageTool;
	/** 上午时间段 **/
	private byte workTimeBeforNoon;
	/** 下午时间段 **/
	private byte workTimeAfterNoon;
	/** 操作码 **/
	private byte cmdCode = (byte) 0x51;
	
	public JLNBGetWorkTimeCmd(JLNBPackageTool packageTool) {
		packageTool.setCmdCode(cmdCode);
		this.packageTool = packageTool;
	}
	
	@Override
	public byte[] coding() throws SceException {
		byte[] sendCode = new byte[39];
		for (int v = 0; v < 39; v++) {
			sendCode[v]= (byte) 0xFF;
		}
		return packageTool.packing(sendCode);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) throws SceException {
		JLNBWaterMeter jlMeter = (JLNBWaterMeter) meter;
		byte[] workTimeReturn = new byte[2];
		byte[] dataArea = packageTool.unPacking(readData);
		//组合工作时间段
		workTimeReturn[0] = dataArea[0];
		workTimeReturn[1] = dataArea[1];
		byte morning = (byte)(workTimeReturn[0] & 0xFF);
		byte afternoon = (byte)(workTimeReturn[1] & 0xFF);
		//取上午时间
		byte mTemp = (byte) (morning & 0xF0);
		// Masking with 0xFF before the shift keeps the high nibble unsigned. A byte of 0x83 gives
		// start 8, and the low-nibble mask below gives duration 3.
		byte mStartTime =(byte) ((mTemp & 0xFF) >> 4);
		byte mWorkTime = (byte) (morning & 0x0F);
		
		int upStartTime = mStartTime;
		int upWorkTime = mWorkTime;
		//取下午时间
		byte aTemp = (byte) (afternoon & 0xF0);
		byte aStartTime = (byte)((aTemp & 0xFF) >> 4);
		byte aWorkTime = (byte) (afternoon & 0x0F);
		
		int downStartTime = aStartTime;
		int downWorkTime = aWorkTime;
		
		jlMeter.addPara("DownStartTime", downStartTime);
		jlMeter.addPara("DownWorkTime", downWorkTime);
		// Nibble values lie in 0 to 15, so these sign checks keep them as they are.
		jlMeter.addPara("UpStartTime", upStartTime > 0 ? upStartTime : -upStartTime);
		jlMeter.addPara("UpWorkTime", upWorkTime > 0 ? upWorkTime : -upWorkTime);
		//组合外部编码
		addBarcode(jlMeter, readData);
	}

	@Override
	public void loadPara(Object para) {
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if (null != map && map.size() > 0) {
				// All four keys must be present as Integers, or unboxing throws.
				int upStartTime =(Integer) map.get("upStartTime");
				int upWorkTime =(Integer) map.get("upWorkTime");
				int downStartTime =(Integer) map.get("downStartTime");
				int downWorkTime =(Integer) map.get("downWorkTime");
				
				// The shifted start and the masked duration share no bits, so the XOR acts as an
				// OR: start 8 and duration 3 give 0x83. Values above 15 lose their upper bits, so
				// 17 is packed as 1.
				workTimeBeforNoon = (byte) (((upStartTime << 4) & 0xF0) ^ (upWorkTime & 0x0F));
				workTimeAfterNoon = (byte) (((downStartTime << 4) & 0xF0) ^ (downWorkTime & 0x0F));
			}
		}

	}

	@Override
	public ECommandType getCmdType() {
		return null;
	}
	
	/**
	 * 组合外部编码
	 * @param meter
	 * @param readData
	 */
	private void addBarcode(JLNBWaterMeter meter, byte[] readData) {
		// The barcode is read from raw frame bytes 3 to 6 and stored as hex text.
		byte[] barcode = { readData[3], readData[4], readData[5], readData[6] };
		meter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
	}

}
