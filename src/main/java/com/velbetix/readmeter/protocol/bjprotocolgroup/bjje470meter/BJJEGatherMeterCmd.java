/*
 * Requests the meter's full reading and parses the unpacked reply into a BjMoney470CpuMeter.
 * coding packs an all-zero payload; decoding walks the unpacked bytes with a running offset: clock
 * at 0 to 6, gas total at 7 to 10, used money at 11 to 14, recharged money at 15 to 18, price at
 * 19 to 20, price-table version at 21 to 22, work status at 23, battery at 24 and cycle total from
 * 25. The constructor sets only the function code, so the command code is whatever the package
 * tool already holds.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * 请不要动
 *
 */
public class BJJEGatherMeterCmd extends GatherMeterCmd {

	protected BJJELoRaCmdPackage packageTool;
	
	public BJJEGatherMeterCmd(BJJELoRaCmdPackage packageTool) throws SceException {
		this.packageTool = packageTool;
		this.packageTool.setFunctionCode((byte)0x21);
		packageNo = 0;
		packageCount = 1;		
	}
	

	@Override
	public byte[] reCoding() throws SceException{
		
		return this.coding();
		
	}
	
	
    
	@Override
	public byte[] coding() throws SceException{
		byte[] result = new byte[41]; 
		
		for( int i = 0; i < result.length; i++) {
			result[i] = 0;
		}
		
		// 封包
		result = packageTool.packing(result);
		return result;
	}
	int[] totalMonthUsedVolume = new int[12]; //上12个月累计用气量
	int[] totalDayUsedVolume = new int[60]; //上60天累计用气量
	int totalDayUsedVolumePos = 0;
	byte[] dayValue = new byte[3];
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		int pos = 0;
		
		if(!BJJECmdTools.isReadyUnpacking(meter))return;
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter)meter;
		// From here, offsets count from the unpacked payload. The year is two bytes, each turned
		// into hex text and parsed as decimal, first times 100 plus second; a nibble from A to F
		// makes Integer.valueOf throw.
		readData = this.packageTool.unpacking(readData);
		
		
		// 时间
		bjMeter.setMeterTimeYear(Integer.valueOf(Conversion.HexByteToString(readData, pos++, 1, "")) * 100 + 
				Integer.valueOf(Conversion.HexByteToString(readData, pos++, 1, "")));
		bjMeter.setMeterTimeMonth((byte) Conversion.BCDToIntDec(readData[pos++]));
		bjMeter.setMeterTimeDay((byte) Conversion.BCDToIntDec(readData[pos++]));
		bjMeter.setMeterTimeHour((byte) Conversion.BCDToIntDec(readData[pos++]));
		bjMeter.setMeterTimeMinute((byte) Conversion.BCDToIntDec(readData[pos++]));
		bjMeter.setMeterTimeSeconds((byte) Conversion.BCDToIntDec(readData[pos++]));
		
		// 累计用气量
		float tempValue = Conversion.HexByteReverseToInt(readData, pos, 3) + Conversion.HexByteToInt(readData, pos+3, 1)/(float)100.0;
		// Three whole-unit bytes plus one hundredths byte is why pos advances by four.
		pos += 4;
		bjMeter.setTotalUsedValue(tempValue);
		// 累计用气金额
		bjMeter.setTotalUsedMoney(Conversion.HexByteReverseToInt(readData, pos, 4)/(float)100.0);
		pos += 4;
		// 累计购气金额
		bjMeter.setTotalRechargeMoney(Conversion.HexByteToInt(readData, pos, 4)/(float)100.0);
		// Recharged money is read without reversal, unlike the used money just before it, but it
		// is still in hundredths.
		pos += 4;
		// 当前价格
		bjMeter.setPrice((float)(Conversion.HexByteToInt(readData, pos, 2))/(float)100.0);
		// The battery byte is in tenths, so 36 reads as 3.6; the cycle total is a raw four-byte
		// count with no scaling.
		pos += 2;
		// 阶梯气价表版本
		bjMeter.setPriceVerBytes(new byte[]{readData[pos++], readData[pos++]});
		// 工作状态
		bjMeter.setWorkStatus(readData[pos++]);
		// 电池电压
		bjMeter.setBatteryValue(Conversion.HexByteToInt(new byte[]{readData[pos++]})/(float)10.0);
	
		// 周期累计用气量
		bjMeter.setCycleTotalUsedValue(Conversion.HexByteToInt(readData, pos, 4));
	}
	
}
