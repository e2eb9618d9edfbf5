/*
 * Reads the meter's clock. The constructor gives op code 0x52 to the package tool, and coding
 * sends a 39-byte data area of 0xFF. decoding turns the first six reply bytes into a yyyy-MM-dd
 * HH:mm:ss string and adds the barcode from the raw frame. loadPara prepares a clock value in the
 * same second-first byte order.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLNBWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.tool.JLNBPackageTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * ^Description: 读取时间命令<br>
 */
public class JLNBGetTimeCmd extends BaseCommand {

	/** 包解析工具 **/
	private JLNBPackageTool packageTool;
	/** 表时间 **/
	private byte[] meterTime;
	/** 操作码 **/
	private byte cmdCode = (byte) 0x52;

	public JLNBGetTimeCmd(JLNBPackageTool packageTool) {
		packageTool.setCmdCode(cmdCode);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] coding() throws SceException {
		// No parameters are sent, so every data byte is 0xFF.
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
		byte[] meterTimeReturn = new byte[6];
		byte[] dataArea = packageTool.unPacking(readData);

		// 组合表时间
		meterTimeReturn[0] = dataArea[0];
		meterTimeReturn[1] = dataArea[1];
		meterTimeReturn[2] = dataArea[2];
		meterTimeReturn[3] = dataArea[3];
		meterTimeReturn[4] = dataArea[4];
		meterTimeReturn[5] = dataArea[5];
		// The six bytes run second, minute, hour, day, month, year. Slicing from the end of the
		// hex text reverses them, and "20" goes before the year, so each byte must render as two
		// characters.
		String MeterTimetemp = Conversion.HexByteToString(meterTimeReturn, meterTimeReturn.length, "");
		String meterTimeR = "20" + MeterTimetemp.substring(MeterTimetemp.length() - 2, MeterTimetemp.length()) + "-"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 4, MeterTimetemp.length() - 2) + "-"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 6, MeterTimetemp.length() - 4) + " "
				+ MeterTimetemp.substring(MeterTimetemp.length() - 8, MeterTimetemp.length() - 6) + ":"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 10, MeterTimetemp.length() - 8) + ":"
				+ MeterTimetemp.substring(MeterTimetemp.length() - 12, MeterTimetemp.length() - 10);
		jlMeter.addPara("MeterTime", meterTimeR);

		// 组合外部编码
		addBarcode(jlMeter, readData);

	}

	@Override
	public void loadPara(Object para) {
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if (null != map && map.size() > 0) {
				// A Clock hex string from the caller is used as given. Otherwise the current time
				// is formatted as ssmmHHddMMyy and each two-digit field is read as hex, so 45
				// seconds becomes byte 0x45, in the order decoding reads.
				String meterTime = (String) map.get("Clock");
				if (null != meterTime) {
					this.meterTime = Conversion.HexStringToByte(meterTime);
				} else {
					SimpleDateFormat dateFormater = new SimpleDateFormat("ssmmHHddMMyy");
					Date date = new Date();
					this.meterTime = Conversion.HexStringToByte(dateFormater.format(date));
				}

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
		// The barcode is read from raw frame bytes 3 to 6, not the data area.
		byte[] barcode = { readData[3], readData[4], readData[5], readData[6] };
		meter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
	}

}
