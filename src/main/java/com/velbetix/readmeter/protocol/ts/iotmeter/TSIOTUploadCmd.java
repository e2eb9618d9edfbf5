/*
 * Builds and parses the frames exchanged with an IoT valve-control meter when it uploads. loadPara
 * copies a parameter map into fields. coding then packs, through TSIOTPackageTool, either a
 * 12-byte acknowledgement or a 60-byte parameter-setting payload built from those fields. decoding
 * unpacks an upload, checks its length and writes each field into a TSIOTMeter with addPara. The
 * packageTool given to the constructor is shared state whose command code, key and setCmdCodeRe
 * value are set here before packing. Fields keep their values across loadPara calls, because each
 * one is overwritten only when its key is present.
 */
package com.velbetix.readmeter.protocol.ts.iotmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSIOTMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.ts.iotmeter.tools.TSIOTPackageTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Descripton 物联网阀控表的上报指令
 */
public class TSIOTUploadCmd extends UpLoadCmd {

	/**
	 * Framing helper; the constructor sets its command code and key, and creatSetParametersCode
	 * also sets its setCmdCodeRe value before packing.
	 */
	private TSIOTPackageTool packageTool;
	/**
	 * Pattern handed to getTimeByTimeStamp for every timestamp decoded from an upload.
	 */
	private String sTimeFormat = "yyyy-MM-dd HH:mm:ss";
	private byte ifCleanTotalValue = 0;
	/**
	 * Placed at the start of both outgoing payloads; loadPara refreshes it from
	 * TSIOTMeter.getTime4BytesByString each time a Map arrives.
	 */
	private byte[] clock = new byte[4];
	private byte holdOnTime = 0;
	private byte countMonth = 0;
	private byte countDay = 0;
	private byte countHour = 0;
	/**
	 * Copied into bytes 8..27 of the setting payload. An APN array from loadPara replaces it
	 * whole, so it should be at most 20 bytes; a shorter one leaves the remaining payload bytes
	 * zero.
	 */
	private byte[] apn = new byte[20];
	private byte[] ip = new byte[4];
	private byte[] ipbakup = new byte[4];
	private byte communicationIntervalHours = 36;
	private byte closeValveDaysCommunicationFailed = 3;
	private byte closeValveDaysDoNotUsed = 3;
	private byte controlValvePara = 0;
	private byte meterUserStatus = 0;
	private byte maxFlux = 9;
	private byte minFlux = 56;
	private byte maxFluxCount = 3;
	private byte minFluxCount = 3;
	private byte monthStatisDate = 1;
	/**
	 * Two bytes from Conversion.intToHex, written to payload bytes 36..37.
	 */
	private byte[] port = new byte[2];
	private int dayStartUploadTime = 0; // 默认 0
	private int transTime = 6;
	/**
	 * Sent as two bytes at 50..51, so it must fit in 16 bits; the default 65535 is the largest
	 * such value.
	 */
	private int offTime = 65535;
	// 上报数据区最小长度（小时冻结数据结束于第427字节）
	private static final int UPLOAD_DATA_MIN_LENGTH = 428;
	
	/**
	 * Last map given to loadPara; coding uses only its entry count, and the field stays null until
	 * loadPara receives a Map.
	 */
	Map<String, Object> map = null;
	
	public TSIOTUploadCmd(TSIOTPackageTool packageTool,String runKey) {
		this.packageTool = packageTool;
		// Command code 33 and the run key are set once per instance, not per frame.
		this.packageTool.setCmdCode((byte) 33);
		this.packageTool.setKey(runKey);
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = null;
		// 参数多于5个时下发设置参数，否则仅应答
		if(map.size() > 5){
			result = creatSetParametersCode();
		}else{
			result = creatAnswerCode();
		}
		
		return packageTool.packing(result);
	}

	/**
	 * 生成应答指令
	 * 
	 * @return byte[]
	 */
	private byte[] creatAnswerCode() {
		// Bytes 0..3 carry clock and byte 4 holdOnTime; bytes 5..11 are sent as zero.
		byte[] result = new byte[12];
		result[0] = clock[0];
		result[1] = clock[1];
		result[2] = clock[2];
		result[3] = clock[3];
		result[4] = holdOnTime;
		result[5] = (byte) 0;
		result[6] = (byte) 0;
		result[7] = (byte) 0;
		result[8] = (byte) 0;
		result[9] = (byte) 0;
		result[10] = (byte) 0;
		result[11] = (byte) 0;
		return result;
	}
	
	/**
	 * 生成设置参数指令
	 * @return byte[]
	 */
	private byte[] creatSetParametersCode(){
		// Set before the body is built so the packing in coding sees 34; the acknowledgement path
		// does not set it.
		packageTool.setCmdCodeRe((byte) 34);// 设置参数
		// Layout: 0..3 clock, 4 holdOnTime, 5 zero, 6..7 0xFF, 8..27 APN, 28..31 IP, 32..35 backup
		// IP, 36..37 port, 38..49 single-byte settings, 50..51 offTime, 52 fixed 0x0A, 53 clear
		// flag, 54..59 zero.
		byte[] result = new byte[60];
		result[0] = clock[0];
		result[1] = clock[1];
		result[2] = clock[2];
		result[3] = clock[3];
		result[4] = holdOnTime;
		result[5] = (byte) 0;	
		result[6] = (byte) 0xFF;
		result[7] = (byte) 0xFF;

		for (int i = 0; i < apn.length; i++) {
			result[8 + i] = apn[i];
		}
		for (int i = 0; i < ip.length; i++) {
			result[28 + i] = ip[i];
		}
		for (int i = 0; i < ipbakup.length; i++) {
			result[32 + i] = ipbakup[i];
		}
		result[36] = port[0];
		result[37] = port[1];
		result[38] = closeValveDaysCommunicationFailed;
		result[39] = closeValveDaysDoNotUsed;
		result[40] = controlValvePara;
		result[41] = meterUserStatus; // 用户状态
		result[42] = maxFlux; // 大流量
		result[43] = minFlux; // 小流量
		result[44] = maxFluxCount; // 大流量统计个数
		result[45] = minFluxCount; // 小流量统计个数
		result[46] = monthStatisDate;//普表月冻结时间
		
		result[47] = communicationIntervalHours;
		// Narrowing keeps only the low 8 bits: 300 would be sent as 44, so values must stay within
		// 0..255. The same applies to transTime below.
		result[48] = (byte)dayStartUploadTime;
		result[49] = (byte)transTime;// 传输周期
		// With the default 65535 both bytes come out as 0xFF. The byte order is whatever
		// Conversion.intToHex produces, the same helper used for the port.
		byte[] offTimeByte = Conversion.intToHex(offTime, 2);
		result[50] = offTimeByte[0];
		result[51] = offTimeByte[1];
		
		result[52] = (byte) 0x0A;
		result[53] = ifCleanTotalValue;// 是否清零 0:不清零 1:清零
		result[54] = (byte) 0;
		result[55] = (byte) 0;
		result[56] = (byte) 0;
		result[57] = (byte) 0;
		result[58] = (byte) 0;
		result[59] = (byte) 0;
		return result;
	}
	
	@Override
	public void loadPara(Object para) {
		if (para instanceof Map<?, ?>) {
			map = (Map<String, Object>) para;
			// Refreshed on every Map load, so the time sent reflects the latest loadPara call
			// rather than construction.
			clock = TSIOTMeter.getTime4BytesByString();
			// Byte-typed keys are read only when the value is a Byte. Any other type, such as an
			// Integer, is ignored, and the field keeps its previous value or default.
			if (map.get("HoldOnTime") != null && map.get("HoldOnTime") instanceof Byte) {
				holdOnTime = (byte) map.get("HoldOnTime");
			}
			if (map.get("MonthCount") != null && map.get("MonthCount") instanceof Byte) {
				countMonth = (byte) map.get("MonthCount");
			}
			if (map.get("DayCount") != null && map.get("DayCount") instanceof Byte) {
				countDay = (byte) map.get("DayCount");
			}
			if (map.get("HourCount") != null && map.get("HourCount") instanceof Byte) {
				countHour = (byte) map.get("HourCount");
			}
			if (map.get("APN") != null && map.get("APN") instanceof byte[]) {
				apn = (byte[]) map.get("APN");
			}
			if (map.get("IP") != null && map.get("IP") instanceof String) {
				String sIp = (String) map.get("IP");
				String[] temp = sIp.replace(" ", "").split("\\.");
				for (int i = 0; i < temp.length; i++) {
					int iValue = Integer.valueOf(temp[i]);
					ip[i] = (byte) iValue;
				}
			}
			if (map.get("IPBackup") != null && map.get("IPBackup") instanceof String) {
				String sIp = (String) map.get("IPBackup");
				// Same parsing as IP, into ipbakup.
				String[] temp = sIp.replace(" ", "").split("\\.");
				for (int i = 0; i < temp.length; i++) {
					int iValue = Integer.valueOf(temp[i]);
					ipbakup[i] = (byte) iValue;
				}
			}
			if (map.get("PORT") != null) {
				// Unlike the Byte-typed keys, PORT and the next four keys are cast to String with
				// no type check, so a non-String value throws ClassCastException.
				String portTemp = (String) map.get("PORT");
				int portInt = Integer.valueOf(portTemp);
				port =  Conversion.intToHex(portInt,2);
			}
			if (map.get("ifClean") != null) {
				String ifClean = (String) map.get("ifClean");
				// Only "1" sets the flag; any other value leaves it unchanged rather than clearing
				// it, so a 1 from an earlier load remains.
				if (ifClean.equals("1")) {
					ifCleanTotalValue = 1;
				}
			}
			
			if (map.get("DayStartUploadTime") != null) {
				String temp = (String) map.get("DayStartUploadTime");
				int tempInt = Integer.valueOf(temp);
				dayStartUploadTime = tempInt;
			}
			if (map.get("TransTime") != null) {
				String temp = (String) map.get("TransTime");
				int tempInt = Integer.valueOf(temp);
				transTime = tempInt;
			}
			if (map.get("OffTime") != null) {
				String temp = (String) map.get("OffTime");
				int tempInt = Integer.valueOf(temp);
				offTime = tempInt;
			}
			
			if (map.get("CommunicationIntervalHours") != null && map.get("CommunicationIntervalHours") instanceof Byte) {
				communicationIntervalHours = (byte) map.get("CommunicationIntervalHours");
			}
			if (map.get("CloseValveDaysCommunicationFailed") != null && map.get("CloseValveDaysCommunicationFailed") instanceof Byte) {
				closeValveDaysCommunicationFailed = (byte) map.get("CloseValveDaysCommunicationFailed");
			}
			if (map.get("CloseValveDaysDoNotUsed") != null && map.get("CloseValveDaysDoNotUsed") instanceof Byte) {
				closeValveDaysDoNotUsed = (byte) map.get("CloseValveDaysDoNotUsed");
			}
			if (map.get("ControlValvePara") != null && map.get("ControlValvePara") instanceof Byte) {
				controlValvePara = (byte) map.get("ControlValvePara");
			}
			if (map.get("MeterUserStatus") != null && map.get("MeterUserStatus") instanceof Byte) {
				meterUserStatus = (byte) map.get("MeterUserStatus");
			}
			if (map.get("MaxFlux") != null && map.get("MaxFlux") instanceof Byte) {
				maxFlux = (byte) map.get("MaxFlux");
			}
			if (map.get("MinFlux") != null && map.get("MinFlux") instanceof Byte) {
				minFlux = (byte) map.get("MinFlux");
			}
			if (map.get("MaxFluxCount") != null && map.get("MaxFluxCount") instanceof Byte) {
				maxFluxCount = (byte) map.get("MaxFluxCount");
			}
			if (map.get("MinFluxCount") != null && map.get("MinFluxCount") instanceof Byte) {
				minFluxCount = (byte) map.get("MinFluxCount");
			}
			if (map.get("MonthStatisDate") != null && map.get("MonthStatisDate") instanceof Byte) {
				monthStatisDate = (byte) map.get("MonthStatisDate");
			}
		}
	}

	@Override
	public byte[] reCoding() throws SceException {
		// Rebuilds from the current fields, so a retry sends the same payload type with the clock
		// as last loaded, not re-read.
		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter)
			throws SceException {
		// A null result from unPacking ends decoding with nothing written to the meter.
		byte[] data = packageTool.unPacking(readData);
		if (data == null)
			return;
		// Dumps the unpacked bytes as space-separated hex to standard output before the type and
		// length checks.
		System.out.println(Conversion.HexByteToString(data, data.length, " "));
		if (!(meter instanceof TSIOTMeter))
			return;
		// The hourly block ends at index 427 (332 + 47*2 + 1), so a shorter frame is dropped whole
		// rather than partly decoded.
		if (data.length < UPLOAD_DATA_MIN_LENGTH)
			return;
		
		TSIOTMeter tsMeter = (TSIOTMeter)meter;
		// The communication version bytes are swapped before formatting, while the application
		// version below keeps wire order.
		byte[] VersionCommunication = {data[1], data[0]};
		tsMeter.addPara("VersionCommunication", Conversion.HexByteToString(VersionCommunication, 2, ""));
		byte[] versionApplicationTemp = new byte[2];
		versionApplicationTemp[0] = data[2];
		versionApplicationTemp[1] = data[3];
		tsMeter.addPara("VersionApplication", Conversion.HexByteToString(versionApplicationTemp, 2, ""));
		// Bytes 4..23 hold the ICCID as ASCII; bytes 25..27 are not read.
		tsMeter.addPara("ICCID", Conversion.ASCIIToString(data, 4, 20, ""));
		// Masked to 0..255; this count of decimal places scales every usage value below.
		int decimalLen = data[24] & 0xFF;
		tsMeter.addPara("DecimalLength", decimalLen);
		// APN comes from bytes 28..47 and is trimmed of surrounding whitespace.
		tsMeter.addPara("APN", Conversion.ASCIIToString(data, 28, 20, "").trim());
		tsMeter.addPara("IP", (data[48]&0xFF) +"."+ (data[49]&0xFF) +"."+ (data[50]&0xFF) +"."+ (data[51]&0xFF));
		tsMeter.addPara("IPBackup", (data[52]&0xFF) +"."+ (data[53]&0xFF) +"."+ (data[54]&0xFF) +"."+ (data[55]&0xFF));
		tsMeter.addPara("Port", Conversion.HexByteToInt(new byte[]{data[56], data[57]}));
		tsMeter.addPara("CloseValveDaysCommunicationFailed", data[58] & 0xFF);
		tsMeter.addPara("CloseValveDaysDoNotUsed", data[59] & 0xFF);
		tsMeter.addPara("ControlValvePara", data[60] & 0xFF);
		// The raw status byte is stored first, and the value added is then read back through
		// getMeterUserStatus.
		tsMeter.setMeterUserStataus(data[61]);
		tsMeter.addPara("MeterUserStatus", tsMeter.getMeterUserStatus());
		tsMeter.addPara("MaxFlux", tsMeter.getFluxLimit(data[62]));
		// The minimum-flux byte is multiplied by 60 before lookup, so 56 becomes 3360, while the
		// maximum is passed as is.
		tsMeter.addPara("MinFlux", tsMeter.getFluxLimit(data[63]*60));
		tsMeter.addPara("MaxFluxCount", data[64] & 0xFF);
		tsMeter.addPara("MinFluxCount", data[65] & 0xFF);
		tsMeter.addPara("MonthStatisDate", data[66] & 0xFF);//普表月冻结时间
		tsMeter.addPara("CommunicationIntervalHours", data[67] & 0xFF);
		tsMeter.addPara("DayStartUploadTime", data[68] & 0xFF);
		tsMeter.addPara("TransTime", data[69] & 0xFF);
		tsMeter.addPara("OffTime", Conversion.HexByteToInt(new byte[]{data[70], data[71]}));
		// Bytes 72..79 are skipped; bytes 80..83 hold four error codes, each paired with a 4-byte
		// timestamp at 84..99.
		tsMeter.addPara("MeterError1", tsMeter.getMeterErrorByErrorCode(data[80] & 0xFF));
		tsMeter.addPara("MeterError2", tsMeter.getMeterErrorByErrorCode(data[81] & 0xFF));
		tsMeter.addPara("MeterError3", tsMeter.getMeterErrorByErrorCode(data[82] & 0xFF));
		tsMeter.addPara("MeterError4", tsMeter.getMeterErrorByErrorCode(data[83] & 0xFF));
		tsMeter.addPara("MeterErrorTime1", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 84, 4), sTimeFormat));
		tsMeter.addPara("MeterErrorTime2", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 88, 4), sTimeFormat));
		tsMeter.addPara("MeterErrorTime3", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 92, 4), sTimeFormat));
		tsMeter.addPara("MeterErrorTime4", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 96, 4), sTimeFormat));
		// Four 2-byte reason codes at 100..107 pair with the timestamps at 108..123.
		tsMeter.addPara("ValveActionReason1", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 100, 2)));
		tsMeter.addPara("ValveActionReason2", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 102, 2)));
		tsMeter.addPara("ValveActionReason3", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 104, 2)));
		tsMeter.addPara("ValveActionReason4", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 106, 2)));
		tsMeter.addPara("ValveActionTime1", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 108, 4), sTimeFormat));
		tsMeter.addPara("ValveActionTime2", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 112, 4), sTimeFormat));
		tsMeter.addPara("ValveActionTime3", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 116, 4), sTimeFormat));
		tsMeter.addPara("ValveActionTime4", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 120, 4), sTimeFormat));
		// With decimal places the raw count is divided by 10^decimalLen, so raw 12345 with
		// decimalLen 2 gives 123.45. With zero the integer is stored unchanged, so the stored type
		// depends on decimalLen.
		if (decimalLen == 0) {
			tsMeter.addPara("TotalUsedValue", Conversion.HexByteToInt(data, 124, 4));
		}else{
			double dUsedValue = Conversion.HexByteToInt(data, 124, 4) / Math.pow(10, decimalLen);
			tsMeter.addPara("TotalUsedValue", dUsedValue);
		}
		// Both voltages are stored as text with an mV suffix, not as numbers.
		tsMeter.addPara("CapacitanceVoltage", Conversion.HexByteToInt(data, 128, 2) + "mV");
		tsMeter.addPara("BatteryPow", Conversion.HexByteToInt(data, 130, 2) + "mV");
		tsMeter.addPara("MeterTime", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 132, 4), sTimeFormat));
		tsMeter.addPara("GSMSignalStrength", data[136] & 0xFF);
		tsMeter.setMeterStatus(data[137]);
		tsMeter.addPara("MeterStatus", tsMeter.getMeterStatus());
		// Bytes 138..143 are skipped; the freeze timestamp starts at 144 and its total at 148.
		tsMeter.addPara("FreezeGTime", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 144, 4), sTimeFormat));
		if (decimalLen == 0) {
			tsMeter.addPara("FreezeTotalUsedValue", Conversion.HexByteToInt(data, 148, 4));
		}else{
			double dUsedValue = Conversion.HexByteToInt(data, 148, 4) / Math.pow(10, decimalLen);
			tsMeter.addPara("FreezeTotalUsedValue", dUsedValue);
		}
		
		if (decimalLen == 0) {
			List<Object> iFreezeMonthValue = new ArrayList<Object>();
			// Thirteen 4-byte monthly values fill 152..203, and a raw 65535 is stored as 0. The
			// list is stored as its toString text, for example "[0, 12, 7]".
			for(int i=0; i < 13; i++){
				int temp = Conversion.HexByteToInt(data, 152+i*4, 4); 
				iFreezeMonthValue.add(65535 == temp ? 0 : temp);
			}
			tsMeter.addPara("FreezeMonthValue",iFreezeMonthValue.toString());
		}else{
			List<Object> dFreezeMonthValue = new ArrayList<Object>();
			for(int i=0; i < 13; i++){
				int temp = Conversion.HexByteToInt(data, 152+i*4, 4);
				dFreezeMonthValue.add(65535 == temp ? 0 : temp/Math.pow(10, decimalLen));
			}
			tsMeter.addPara("FreezeMonthValue",dFreezeMonthValue.toString());
		}
		if (decimalLen == 0) {
			List<Object> iFreezeDayValue = new ArrayList<Object>();
			// Sixty-four 2-byte daily values fill 204..331, with the same 65535-to-0 rule.
			for(int i=0; i < 64; i++){
				int temp = Conversion.HexByteToInt(data, 204+i*2, 2);
				iFreezeDayValue.add(65535 == temp ? 0 : temp);
			}
			tsMeter.addPara("FreezeDayValue",iFreezeDayValue.toString());
		}else{
			List<Object> dFreezeDayValue = new ArrayList<Object>();
			for(int i=0; i < 64; i++){
				int temp = Conversion.HexByteToInt(data, 204+i*2, 2);
				dFreezeDayValue.add(65535 == temp ? 0 : temp/Math.pow(10, decimalLen));
			}
			tsMeter.addPara("FreezeDayValue",dFreezeDayValue.toString());
		}
		if (decimalLen == 0) {
			List<Object> iFreezeHourValue = new ArrayList<Object>();
			// Forty-eight 2-byte hourly values fill 332..427, the last bytes the length check
			// guarantees.
			for(int i=0; i < 48; i++){
				int temp = Conversion.HexByteToInt(data, 332+i*2,2);
				iFreezeHourValue.add(65535 == temp ? 0 : temp);
			}
			tsMeter.addPara("FreezeHourValue",iFreezeHourValue.toString());
		}else{
			List<Object> dFreezeHourValue = new ArrayList<Object>();
			for(int i=0; i < 48; i++){
				int temp = Conversion.HexByteToInt(data, 332+i*2,2);
				dFreezeHourValue.add(65535 == temp ? 0 : temp/Math.pow(10, decimalLen));
			}
			tsMeter.addPara("FreezeHourValue",dFreezeHourValue.toString());
		}
	}
}
