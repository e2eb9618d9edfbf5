/*
 * Reads the meter's remote connection settings: address digits, port, collection interval and
 * monthly statistic day. coding sends a 39-byte data area of 0xFF under op code 0x58. decoding
 * parses the unpacked reply into the meter's parameter map and adds a barcode from the raw frame.
 * loadPara pads the address groups and converts the other values into fields.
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
 * ^Description: 远程端口参数读取<br>
 */
public class JLNBGetGPRSParamCmd extends BaseCommand {

	/** 包解析工具 **/
	private JLNBPackageTool packageTool;
	/** 远程IP地址 **/
	private String IP;
	/** 通讯端口号 **/
	private String port;
	/** 超时时间 **/
	private byte outTime;
	/** 采集间隔时间 **/
	private byte[] intervalTime = new byte[2];
	/** 操作码 **/
	private byte cmdCode = (byte) 0x58;

	public JLNBGetGPRSParamCmd(JLNBPackageTool packageTool) {
		packageTool.setCmdCode(cmdCode);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] sendCode = new byte[39];
		for (int v = 0; v < 39; v++) {
			sendCode[v] = (byte) 0xFF;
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
		byte[] dataArea = packageTool.unPacking(readData);

		byte[] ipByte = new byte[12];
		for (int i = 0; i < ipByte.length; i++) {
			ipByte[i] = dataArea[i];
		}
		// The 12 ASCII characters hold three digits per group with no dots, so "aaabbbcccddd"
		// becomes "aaa.bbb.ccc.ddd".
		String iptemp = Conversion.ASCIIToString(ipByte, 0, ipByte.length, "");
		String ipstr = iptemp.substring(0, 3) + "." + iptemp.substring(3, 6) + "." + iptemp.substring(6, 9) + "."
				+ iptemp.substring(9, 12);

		jlMeter.addPara("IP", ipstr);

		byte[] portByte = new byte[4];
		for (int j = 0; j < portByte.length; j++) {
			portByte[j] = dataArea[12 + j];
		}
		// Data bytes 12 to 15 hold the port as four ASCII characters.
		jlMeter.addPara("PORT", Conversion.ASCIIToString(portByte, 0, portByte.length, ""));

		byte outTimeByte = dataArea[16];

		// Bytes 17 and 18 arrive low byte first. After they are reversed, their hex text is parsed
		// as a decimal number, so 0x30 followed by 0x00 gives "0030" and an interval of 30. A
		// nibble that is not a digit makes Integer.valueOf throw NumberFormatException.
		byte[] intervalTimeByte = new byte[] { dataArea[18], dataArea[17] };
		String intervaltimeStr = Conversion.HexByteToString(intervalTimeByte, 0, 2, "");//冻结数据采集间隔时间
		jlMeter.addPara("IntervalTime", Integer.valueOf(intervaltimeStr));

		byte status = readData[19];
		byte[] staticDate = new byte[]{dataArea[20]};//月统计日 :抄表月的日期
		// The statistic day at data byte 20 is kept as two-character hex text.
		jlMeter.addPara("MonthStatisDate", Conversion.HexByteToString(staticDate, 0, 1, ""));
		
		
		addBarcode(jlMeter, readData);

	}

	@Override
	public void loadPara(Object para) {
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
				// Every key must be present: a missing IP fails at split, and a missing outTime or
				// intervalTime fails when unboxed.
				String IP = (String) map.get("IP");
				String[] IPSplit = IP.split("\\.");
				// Dotted groups shorter than three characters are zero-padded, so "7" becomes
				// "007" and "42" becomes "042". The groups are then joined without dots.
				for (int i = 0; i < IPSplit.length; i++) {
					if (IPSplit[i].trim().length() < 3) {
						if (IPSplit[i].trim().length() == 2) {
							IPSplit[i] = "0" + IPSplit[i].trim();
						} else if (IPSplit[i].trim().length() == 1) {
							IPSplit[i] = "00" + IPSplit[i].trim();
						}
					}
				}
				this.IP = "";
				for (String string : IPSplit) {
					this.IP += string;
				}
				port = (String) map.get("port");
				// Only the low eight bits of outTime are kept, so 300 is stored as 44.
				outTime = (byte) (((Integer) map.get("outTime")).intValue() & 0XFF);
				int interValTimeInt = (Integer) map.get("intervalTime");
				intervalTime = Conversion.intToHex(interValTimeInt, 2);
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
		byte[] barcode = { readData[3], readData[4], readData[5], readData[6] };
		meter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
	}

}
