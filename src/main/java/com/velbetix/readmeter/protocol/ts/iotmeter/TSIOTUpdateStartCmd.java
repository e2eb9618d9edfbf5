/*
 * Sends the start-upgrade command, code 0x70, and parses the meter's reply into named parameters
 * on a TSIOTMeter. The constructor sets the code and uses the run key directly as the package key.
 * coding packs a 12-byte payload of the clock bytes, holdOnTime and seven zeros. decoding unpacks
 * the reply through the same package tool and reads fields at fixed offsets, storing each one with
 * addPara. Readings are scaled by the decimal length in byte 24, and the frozen-value series are
 * stored as list strings.
 */
package com.velbetix.readmeter.protocol.ts.iotmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSIOTMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.ts.iotmeter.tools.TSIOTPackageTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//启动升级
public class TSIOTUpdateStartCmd extends BaseCommand {

	//数据包解析工具
	private TSIOTPackageTool packageTool; 
	/**
	 * Pattern passed to getTimeByTimeStamp for every four-byte timestamp in the reply.
	 */
	private String sTimeFormat = "yyyy-MM-dd HH:mm:ss";
	
	private byte[] clock = new byte[4];	//升级时间
	private byte holdOnTime = 0x00;		//升级保持时间
	Map<String, Object>  map = null;
	
	public TSIOTUpdateStartCmd(TSIOTPackageTool packageTool, String runKey) {	
		this.packageTool = packageTool;
		this.packageTool.setCmdCode((byte)0X70);
		this.packageTool.setKey(runKey);
	}
	
	
	
	@Override
	public byte[] coding() throws SceException {
		// Bytes 0-3 carry the upgrade time and byte 4 the hold time; the rest stay zero.
		byte[] result = new byte[12];
		result[0] = clock[0];
		result[1] = clock[1];
		result[2] = clock[2];
		result[3] = clock[3];
	
		result[4] = holdOnTime;
		
		//固定的,全0
		result[5] = 0x00;
		result[6] = 0x00;
		result[7] = 0x00;
		result[8] = 0x00;
		result[9] = 0x00;
		result[10] = 0x00;
		result[11] = 0x00;
				
		
        return packageTool.packing(result);
	}

	@Override
	public ECommandType getCmdType() {
		return null;
	}

	@Override
	public void loadPara(Object para) {
		
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) throws SceException {
		
		// The reply is unpacked first; if the meter is not a TSIOTMeter, the method then returns
		// without storing anything.
		byte[] data = packageTool.unPacking(readData);
		
		if(!(meter instanceof TSIOTMeter)){
			return;
		}
		
		TSIOTMeter tsMeter = (TSIOTMeter)meter;
		
		
		 tsMeter.addPara("VersionCommunication",Conversion.HexByteToString(data, 2,""));  //2
		 
		 byte[] versionApplicationTemp = new byte[2];
		 versionApplicationTemp[0] = data[2];
		 versionApplicationTemp[1] = data[3];
		 tsMeter.addPara("VersionApplication", Conversion.HexByteToString(versionApplicationTemp, 2,""));  //2
		 // ICCID and APN are 20-byte ASCII fields at offsets 4 and 28; bytes 25-27 between them
		 // are not read.
		 tsMeter.addPara("ICCID", Conversion.ASCIIToString(data, 4, 20, "")) ; //20
		 // Masked to 0-255, this byte decides below whether totals and frozen values are stored as
		 // integers or as scaled doubles.
		 int decimalLen = (data[24]&0xFF);  //小数分辨率
		 tsMeter.addPara("DecimalLength", decimalLen); //1
		 tsMeter.addPara("APN", Conversion.ASCIIToString(data, 28, 20, "").trim()) ;  //20
		 // Each address byte is masked with 0xFF so it prints as 0-255; a raw byte of -1 shows as
		 // 255.
		 tsMeter.addPara("IP", (data[48] & 0xFF) + "." + (data[49] & 0xFF) + "." + (data[50] & 0xFF) + "."+  (data[51] & 0xFF)) ; 
		 tsMeter.addPara("IPBackup", (data[52] & 0xFF) + "." + (data[53] & 0xFF) + "." + (data[54] & 0xFF) + "."+  (data[55] & 0xFF)) ; 
		 tsMeter.addPara("Port", Conversion.HexByteToInt(new byte[]{data[56], data[57]})); //2
		 tsMeter.addPara("CloseValveDaysCommunicationFailed", data[58]&0xFF); //1
		 tsMeter.addPara("CloseValveDaysDoNotUsed",data[59]&0xFF); //1
		 tsMeter.addPara("ControlValvePara", data[60]&0xFF); //1
		 
		 // The raw status byte is handed to the meter first, and the stored value is whatever
		 // getMeterUserStatus then returns.
		 tsMeter.setMeterUserStataus(data[61]); //1
		 tsMeter.addPara("MeterUserStatus", tsMeter.getMeterUserStatus());
		 tsMeter.addPara("MaxFlux", tsMeter.getFluxLimit(data[62])); //1
		 tsMeter.addPara("MinFlux", tsMeter.getFluxLimit(data[63]*60)); //1
		 tsMeter.addPara("MaxFluxCount",data[64]&0xFF ); //1
		 tsMeter.addPara("MinFluxCount", data[65]&0xFF); //1
		 tsMeter.addPara("MonthStatisDate", data[66]&0xFF); //1
		 tsMeter.addPara("CommunicationIntervalHours", data[67]&0xFF); //1
		 tsMeter.addPara("DayStartUploadTime", data[68]&0xFF); //1
		 tsMeter.addPara("TransTime", data[69]&0xFF); //1
		 tsMeter.addPara("OffTime", Conversion.HexByteToInt(new byte[]{data[70], data[71]})); //2
		 // Bytes 72-79 are skipped. Four error codes at 80-83 pair by position with timestamps at
		 // 84-99, and valve reasons at 100-107 pair with times at 108-123.
		 tsMeter.addPara("MeterError1", tsMeter.getMeterErrorByErrorCode(data[80]&0xFF)); //1
		 tsMeter.addPara("MeterError2", tsMeter.getMeterErrorByErrorCode(data[81]&0xFF)) ; //1
		 tsMeter.addPara("MeterError3", tsMeter.getMeterErrorByErrorCode(data[82]&0xFF)); //1
		 tsMeter.addPara("MeterError4", tsMeter.getMeterErrorByErrorCode(data[83]&0xFF)); //1
		 tsMeter.addPara("MeterErrorTime1", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 84, 4),sTimeFormat)); //4
		 tsMeter.addPara("MeterErrorTime2", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 88, 4),sTimeFormat)); //4
		 tsMeter.addPara("MeterErrorTime3", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 92, 4),sTimeFormat)); //4
		 tsMeter.addPara("MeterErrorTime4", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 96, 4), sTimeFormat)); //4
		 tsMeter.addPara("ValveActionReason1", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 100, 2))); //2
		 tsMeter.addPara("ValveActionReason2", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 102, 2))); //2
		 tsMeter.addPara("ValveActionReason3", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 104, 2))); //2
		 tsMeter.addPara("ValveActionReason4", tsMeter.getValveActionReason(Conversion.HexByteToInt(data, 106, 2))); //2
		 tsMeter.addPara("ValveActionTime1", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 108, 4),sTimeFormat)); //4
		 tsMeter.addPara("ValveActionTime2", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 112, 4),sTimeFormat)) ; //4
		 tsMeter.addPara("ValveActionTime3", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 116, 4),sTimeFormat)); //4
		 tsMeter.addPara("ValveActionTime4", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 120, 4),sTimeFormat)); //4
		 // With a decimal length of 0 the raw integer is stored; otherwise the scaled double is
		 // stored.
		 if(decimalLen==0){
			 tsMeter.addPara("TotalUsedValue", Conversion.HexByteToInt(data, 124, 4)); 
		 }else{
			 // The divisor is 10 to the power of the decimal length, so decimalLen 2 and a raw 1234
			 // give 12.34.
			 double dUsedValue = Conversion.HexByteToInt(data, 124, 4)/Math.pow(10, decimalLen);
			 tsMeter.addPara("TotalUsedValue", dUsedValue);
		 }
		 // Voltages are stored as strings with an "mV" suffix, so a raw 3600 becomes "3600mV".
		 tsMeter.addPara("CapacitanceVoltage", Conversion.HexByteToInt(data, 128, 2) + "mV"); //2
		 tsMeter.addPara("BatteryPow", Conversion.HexByteToInt(data, 130, 2) + "mV"); //2
		 tsMeter.addPara("MeterTime", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 132, 4),sTimeFormat)); //4
		 tsMeter.addPara("GSMSignalStrength", data[136]&0xFF); //1
		 
		 tsMeter.setMeterStatus(data[137]); //1
		 tsMeter.addPara("MeterStatus", tsMeter.getMeterStatus());
		 
		 // Bytes 138-143 are skipped. The frozen total at 148 follows the same scaling rule as
		 // TotalUsedValue.
		 tsMeter.addPara("FreezeGTime", tsMeter.getTimeByTimeStamp(Conversion.HexByteToInt(data, 144, 4),sTimeFormat)); //4
		 if(decimalLen==0){
			 tsMeter.addPara("FreezeTotalUsedValue", Conversion.HexByteToInt(data, 148, 4));
		 }else{
			 double dUsedValue = Conversion.HexByteToInt(data, 148, 4)/Math.pow(10, decimalLen);
			 tsMeter.addPara("FreezeTotalUsedValue", dUsedValue);
		 }
		 // Thirteen monthly values of 4 bytes fill offsets 152-203, and a raw 65535 is stored as
		 // 0.
		 if(decimalLen==0){
			 List<Object> iFreezeMonthValue = new ArrayList<Object>();
			 int temp;
			 for(int i=0;i<13;i++){
				temp  = Conversion.HexByteToInt(data, 152+(i*4), 4);
				iFreezeMonthValue.add(temp==65535?0:temp); //4
			 }
			 // The list is stored through toString, so values 5, 0, 7 appear as "[5, 0, 7]".
			 tsMeter.addPara("FreezeMonthValue", iFreezeMonthValue.toString());
		 }else{
			 List<Object> dFreezeMonthValue = new ArrayList<Object>();
			 int temp ;
			 for(int i=0;i<13;i++){
				// The raw value is checked for 65535 before it is scaled, so decimalLen 2 and a raw
				// 1234 give 12.34.
				temp = Conversion.HexByteToInt(data, 152+(i*4), 4);
				// Because the conditional mixes int and double, the 65535 case yields 0.0, not 0.
				dFreezeMonthValue.add(temp==65535?0:temp/Math.pow(10, decimalLen)); //4
			 }
			 tsMeter.addPara("FreezeMonthValue", dFreezeMonthValue.toString());
		 }
		 // Sixty-four daily values of 2 bytes fill offsets 204-331.
		 if(decimalLen==0){
			 List<Object> iFreezeDayValue= new ArrayList<Object>();
			 int temp ;
			 for(int i=0;i<64;i++){
				temp = Conversion.HexByteToInt(data, 204+(i*2), 2);
				iFreezeDayValue.add(temp==65535?0:temp); //2
			 }
			 tsMeter.addPara("FreezeDayValue", iFreezeDayValue.toString());
		 }else{
		 	
			 List<Object> dFreezeDayValue= new ArrayList<Object>();
			 int temp ;
			 for(int i=0;i<64;i++){
				temp = Conversion.HexByteToInt(data, 204+(i*2), 2);
				// With decimalLen 1, a raw 250 gives 25.0, and 65535 gives 0.0.
				dFreezeDayValue.add(temp==65535?0:temp/Math.pow(10, decimalLen)); //2
			 }
			 tsMeter.addPara("FreezeDayValue", dFreezeDayValue.toString());
		 }
		 // Forty-eight hourly values of 2 bytes fill offsets 332-427, so the unpacked reply must
		 // hold at least 428 bytes.
		 if(decimalLen==0){
			 List<Object> iFreezeHourValue = new ArrayList<Object>();
			 int temp ;
			 for(int i=0;i<48;i++){
				temp = Conversion.HexByteToInt(data, 332+(i*2), 2);
				iFreezeHourValue.add(temp==65535?0:temp); //2
			 }
			 tsMeter.addPara("FreezeHourValue", iFreezeHourValue.toString());
		 }else{
			 List<Object> dFreezeHourValue = new ArrayList<Object>();
			 int temp ;
			 for(int i=0;i<48;i++){
				 temp = Conversion.HexByteToInt(data, 332+(i*2), 2);
				 dFreezeHourValue.add(temp==65535?0:temp/Math.pow(10, decimalLen)); //2	
			 }
			 tsMeter.addPara("FreezeHourValue", dFreezeHourValue.toString());
		 }
		 
	}
	
}
