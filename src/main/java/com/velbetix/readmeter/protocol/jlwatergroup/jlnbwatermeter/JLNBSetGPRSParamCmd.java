/*
 * Writes remote connection settings to the meter and parses the settings it reports back. loadPara
 * reads only keys that are present and non-empty. For each of address, port, interval and
 * statistic day it updates the field and sets a flag bit in status. coding lays these fields into
 * a 39-byte data area sent under op code 0x38, so loadPara must run before coding for the values
 * to go out. decoding reads the reply in the same layout as the read command.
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
 * ^Description: 设置集中器端口命令<br>
 */
public class JLNBSetGPRSParamCmd extends BaseCommand{
	
	/** 包解析工具 **/
	private JLNBPackageTool packageTool;
	/** 远程IP地址 **/
	private String IP = "000.000.000.000";
	/** 通讯端口号 **/
	private String port = "0000";
	/** 超时时间 **/
	private byte outTime = 0;
	/** 状态 **/
	private byte status = 0;
	/** 月统计日 **/
	private byte statisDay;
	/** 采集间隔时间 **/
	private byte[]  intervalTime = new byte[2];
	/** 操作码 **/
	private byte cmdCode = (byte) 0x38;
	
	/**
	 * The package tool receives this command's op code before it is stored; coding and decoding
	 * both use it.
	 */
	public JLNBSetGPRSParamCmd(JLNBPackageTool packageTool) {
		packageTool.setCmdCode(cmdCode);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] coding() throws SceException {
		// The data area layout is: bytes 0 to 11 IP digits, 12 to 15 port, 16 timeout, 17 and 18
		// interval low byte first, 19 status, 20 statistic day, and 21 to 38 filled with 0xFF, 39 bytes in all.
		byte[] sendCode = new byte[39];
		// IP must give at least 12 ASCII bytes and port at least 4, or the copy loops below go out
		// of range.
		byte[] IPByte = Conversion.StringToASCII(IP);
		byte[] portByte = Conversion.StringToASCII(port);
		
		for (int i = 0; i < 12; i++) {
			sendCode[i] = IPByte[i];
		}
		for (int x = 0; x < 4; x++) {
			sendCode[12+x] = portByte[x];
		}
		sendCode[16] = outTime;
		// The interval array is held high byte first, so it is swapped to put the low byte at
		// position 17.
		sendCode[17] = intervalTime[1];
		sendCode[18] = intervalTime[0];
		sendCode[19] = status;
		sendCode[20] = statisDay;
		for (int v = 0; v < 18; v++) {
			sendCode[21+v]= (byte) 0xFF;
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
		String iptemp = Conversion.ASCIIToString(ipByte, 0, ipByte.length, "");
		String ipstr = iptemp.substring(0, 3)+"."+iptemp.substring(3, 6)+"."+iptemp.substring(6, 9)+"."+iptemp.substring(9, 12);
		
		jlMeter.addPara("IP", ipstr);
		
		byte[] portByte = new byte[4];
		for (int j = 0; j < portByte.length; j++) {
			portByte[j] = dataArea[12+j];
		}
		jlMeter.addPara("PORT", Conversion.ASCIIToString(portByte, 0, portByte.length, ""));
		
		byte outTimeByte = dataArea[16];
		
		// The reply interval is reversed back to high byte first and its hex text parsed as
		// decimal: 0x30 followed by 0x00 gives 30.
		byte[] intervalTimeByte = new byte[]{dataArea[18], dataArea[17]};
		String intervaltimeStr = Conversion.HexByteToString(intervalTimeByte, 0, 2, "");//冻结数据采集时间间隔
		jlMeter.addPara("IntervalTime", Integer.valueOf(intervaltimeStr));
		
		byte status = readData[19];
		byte[] staticDate = new byte[]{dataArea[20]};//月统计日 :抄表月的日期
		jlMeter.addPara("MonthStatisDate", Conversion.HexByteToString(staticDate, 0, 1, ""));
		
		//组合外部编码
		addBarcode(jlMeter, readData);
	}

	@Override
	public void loadPara(Object para) {
		// status is never cleared, so flag bits set by an earlier loadPara call on this instance
		// stay set.
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if(null != map.get("IP") && !"".equals(map.get("IP"))){
				String IP = (String) map.get("IP");
				String[] IPSplit = IP.split("\\.");
				// Groups shorter than three characters are zero-padded, so "7" becomes "007", and
				// the groups are joined without dots.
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
				// Bit 7 (0x80) marks the address as given. Port, interval and statistic day use
				// bits 6, 5 and 4, so giving address and port yields status 0xC0. A timeout alone
				// sets no bit.
				status = (byte) ((status | (1 << 7)) & 0xff);
			}
			
			if(null != map.get("port") && !"".equals(map.get("port"))){
				port = (String) map.get("port");
				status = (byte) ((status | (1 << 6)) & 0xff);
			}
			if(null != map.get("outTime") && !"".equals(map.get("outTime"))){
				// Only the first byte of the hex string is used.
				outTime = Conversion.HexStringToByte((String) map.get("outTime"))[0];
			}
			if(null != map.get("intervalTime") && !"".equals(map.get("intervalTime"))){
				String interValTime = (String) map.get("intervalTime");
				// One- or two-character values are left-padded to four characters, so "5" becomes
				// "0005" and "30" becomes "0030", which gives two bytes, high byte first. A
				// three-character value is not padded.
				if(interValTime.length()<=2){//不足两位时补齐为四位
					if(interValTime.length()==1){
						interValTime =  "000"+interValTime;
					}
					if(interValTime.length()==2){
						interValTime =  "00"+interValTime;
					}
				}
				intervalTime = Conversion.HexStringToByte(interValTime);
				status = (byte) ((status | (1 << 5)) & 0xff);
			}
			//月统计日期
			if(null != map.get("statisDay") && !"".equals(map.get("statisDay"))){
				statisDay = Conversion.HexStringToByte((String) map.get("statisDay"))[0];
				// Bit 4 (0x10) marks the statistic day, following the same scheme as the bits
				// above.
				status |= (1<<4);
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
		// The barcode comes from raw frame bytes 3 to 6, not the unpacked data area.
		byte[] barcode = { readData[3], readData[4], readData[5], readData[6] };
		meter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
	}
	
}
