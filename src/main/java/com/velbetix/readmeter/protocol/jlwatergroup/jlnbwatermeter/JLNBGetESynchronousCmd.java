/*
 * Reads the meter's clock, base reading and gear turn data in one exchange. The constructor gives
 * op code 0x55 to the package tool. coding sends a 39-byte data area of 0xFF through that tool,
 * and reCoding sends the same request again. decoding unpacks the reply, writes each field into
 * the meter's parameter map and adds a barcode taken from the raw frame.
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
 * ^Description: 读取电同步命令<br>
 */
public class JLNBGetESynchronousCmd extends BaseCommand {

	/** 包解析工具 **/
	private JLNBPackageTool packageTool;
	/** 表时间 **/
	private byte[] meterTime;
	/** 表底数 **/
	private byte[] meterBaseNum;
	/** 齿轮转数标记 **/
	private byte turnTimesFlag = (byte) 0x01;
	/** 转数 **/
	private byte turnTimes;
	/** 操作码 **/
	private byte cmdCode = (byte) 0x55;

	/**
	 * The package tool receives this command's op code before it is stored; coding and decoding
	 * both go through this tool.
	 */
	public JLNBGetESynchronousCmd(JLNBPackageTool packageTool) {
		packageTool.setCmdCode(cmdCode);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] coding() throws SceException {
		// The request carries no parameters, so all 39 data bytes are 0xFF.
		byte[] sendCode = new byte[39];
		for (int i = 0; i < sendCode.length; i++) {
			sendCode[i] = (byte) 0xFF;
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
		byte[] meterTimeReturn = new byte[6];
		byte[] dataArea = packageTool.unPacking(readData);

		// 组合表时间
		meterTimeReturn[0] = dataArea[0];
		meterTimeReturn[1] = dataArea[1];
		meterTimeReturn[2] = dataArea[2];
		meterTimeReturn[3] = dataArea[3];
		meterTimeReturn[4] = dataArea[4];
		meterTimeReturn[5] = dataArea[5];
		// Bytes 0 to 5 run second, minute, hour, day, month, year. The substrings below read this
		// text from its end in two-character steps and put "20" before the year, giving yyyy-MM-dd
		// HH:mm:ss, so each byte must render as exactly two characters.
		String MeterTimetemp = Conversion.HexByteToString(meterTimeReturn, meterTimeReturn.length, "");
		String meterTimeR = "20" + MeterTimetemp.substring(MeterTimetemp.length() - 2, MeterTimetemp.length()) + "-"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 4, MeterTimetemp.length() - 2) + "-"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 6, MeterTimetemp.length() - 4) + " "
				+ MeterTimetemp.substring(MeterTimetemp.length() - 8, MeterTimetemp.length() - 6) + ":"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 10, MeterTimetemp.length() - 8) + ":"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 12, MeterTimetemp.length() - 10);
		jlMeter.addPara("MeterTime", meterTimeR);

		// 组合表底数
		byte[] meterBaseNum = new byte[] { dataArea[8], dataArea[7], dataArea[6] };
		// Data bytes 6 to 8 hold the base reading low byte first. The array above reverses them so
		// byte 8 comes first: bytes 0x10, 0x27, 0x00 become {0x00, 0x27, 0x10}.
		jlMeter.addPara("MeterBaseNum", Conversion.HexByteToInt(meterBaseNum));

		// 组合转数标记
		byte turnTimesFlag = dataArea[9];
		// The turn flag at byte 9 is stored as hex text, while the turn count at byte 10 is stored
		// as a number.
		jlMeter.addPara("TurnTimesFlag", Conversion.HexByteToString(new byte[] { turnTimesFlag }, 1,""));
		
		// 组合转数
		byte turnTimes = dataArea[10];
		jlMeter.addPara("TurnTimes", Conversion.HexByteToInt(new byte[] { turnTimes }));

		// 组合外部编码
		addBarcode(jlMeter, readData);

	}

	@Override
	public void loadPara(Object para) {
		// Keys meterBaseNum and turnTimes must both be present as hex strings, and only the first
		// byte of turnTimes is kept. Input that is not a map, or an empty map, leaves the fields
		// unchanged.
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if (null != map && map.size() > 0) {
				String meterBaseNum = (String) map.get("meterBaseNum");
				this.meterBaseNum = Conversion.HexStringToByte(meterBaseNum);

				String turnTimes = (String) map.get("turnTimes");
				this.turnTimes = Conversion.HexStringToByte(turnTimes)[0];

			}
		}

	}

	@Override
	public ECommandType getCmdType() {
		return null;
	}

	/**
	 * 组合外部编码
	 * 
	 * @param meter
	 * @param readData
	 */
	private void addBarcode(JLNBWaterMeter meter, byte[] readData) {
		// The barcode comes from bytes 3 to 6 of the raw frame, not the unpacked data area, and is
		// stored as hex text.
		byte[] barcode = { readData[3], readData[4], readData[5], readData[6] };
		meter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
	}

}
