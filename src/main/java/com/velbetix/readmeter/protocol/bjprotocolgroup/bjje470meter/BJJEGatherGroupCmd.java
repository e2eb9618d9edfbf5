/*
 * Builds a group read request and parses a group reply into a BjMoney470CpuMeter. coding packs a
 * zero payload, then patches the packed frame: meter type 0x09 puts 0xFF at byte 6 and the type at
 * byte 7, while any other type puts 0xFF at byte 5, the type at 6 and groupCode at 7. decoding
 * reads the reply by fixed offsets without unpacking it.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * 请不要动
 *
 */
public class BJJEGatherGroupCmd extends GroupCmd {

	private BJJELoRaCmdPackage packageTool;
	private byte meterType;
	
	/**
	 * Written into the frame only for meter types other than 0x09; set it before coding.
	 */
	private byte groupCode = 0;
	
	
	
	
	public byte getGroupCode() {
		return groupCode;
	}


	public void setGroupCode(byte groupCode) {
		this.groupCode = groupCode;
	}


	public BJJEGatherGroupCmd(BJJELoRaCmdPackage packageTool, byte meterType) {		
		this.packageTool = packageTool;
		this.packageTool.setFunctionCode((byte)0x16);
		this.packageTool.setCmdCode((byte)0x16);
		packageNo = 0;
		packageCount = 1;
		this.meterType = meterType;
	}	
	
    
	@Override
	public byte[] coding() throws SceException{
		byte[] result = new byte[41]; 
		
		for( int i = 0; i < result.length; i++) {
			result[i] = 0;
		}
		
		// 封包
		result = packageTool.packing(result);
		if( meterType == (byte)0x09) {
			
			result[6] = (byte)0xFF;
			result[7] = meterType;
		} else {
			result[5] = (byte)0xFF;
			result[6] = meterType;
			result[7] = groupCode;				
		}
		
		return result;
	}
	
	@Override
	public byte[] reCoding() throws SceException{
		
		return this.coding();
		
	}
	
	
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		
		if(!BJJECmdTools.isReadyUnpacking(meter))return;
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter)meter;
		// Offsets index the reply as received, because it is not unpacked; bytes 1 to 4 give the
		// bar code.
		bjMeter.setBarCode(new BarCode8(Conversion.HexByteToString(readData, 1, 4, "")));
		
		// 结算时间
		bjMeter.setMeterTimeYear(2000 + Conversion.BCDToIntDec(readData[6]));
		// Bytes 6 to 9 are BCD year, month, day and hour; the year adds 2000, so 00 to 99 map to
		// 2000 to 2099.
		bjMeter.setMeterTimeMonth((byte) Conversion.BCDToIntDec(readData[7]));
		bjMeter.setMeterTimeDay((byte) Conversion.BCDToIntDec(readData[8]));
		bjMeter.setMeterTimeHour((byte) Conversion.BCDToIntDec(readData[9]));
		
		// 累计用气量
		float tempValue = Conversion.HexByteReverseToInt(readData, 10, 3) + Conversion.HexByteToInt(readData, 13, 1)/(float)100.0;
		// Whole units come from three bytes at 10 read reversed and hundredths from byte 13, so a
		// fraction byte of 25 adds 0.25. Money (four reversed bytes at 14) and price (two bytes at
		// 18, not reversed) are in hundredths, so a raw 350 becomes 3.50.
		bjMeter.setTotalUsedValue(tempValue);
		// 累计用气金额
		bjMeter.setTotalUsedMoney(Conversion.HexByteReverseToInt(readData, 14, 4)/(float)100.0);
		// 当前价格
		bjMeter.setPrice((float)Conversion.HexByteToInt(readData, 18, 2)/(float)100.0);
		// 当前价格表版本
		bjMeter.setPriceVerBytes(new byte[]{readData[20], readData[21]});
		// 工作状态
		bjMeter.setWorkStatus(readData[22]);
		
	}
	
	@Override
	public void loadPara(Object para) {
		
	}


	
	
}
