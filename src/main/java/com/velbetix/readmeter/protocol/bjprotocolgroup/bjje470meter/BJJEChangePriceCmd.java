/*
 * Builds the price-change request for this meter type and reads back its one-byte reply. coding
 * lays out the gas-use type, change-price version, statistic date and preset version, then the
 * price and ladder bytes from LadderPrice.coding, merges in a MAC constant and a MAC computed over
 * that layout, and hands the frame to the package tool. decoding unpacks the reply and stores its
 * first byte as the meter's change-price state. Both constructors set function code 0x31 and
 * command code 0x13 on the package tool they are given.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJEChangePriceCmd extends ChangePriceCmd {
	private BJJELoRaCmdPackage packageTool;
	private LadderPrice changePriceInfo;
	
	private static final byte CONKEY = (byte)0x80;
	private byte statisticDateType = 0;
	/**
	 * coding reads four bytes from this array, so it must be set with at least four bytes before
	 * coding runs.
	 */
	private byte[] StatisticDate;
	/**
	 * Written to payload offsets 8 and 9; a replacement array must hold at least two bytes.
	 */
	private byte[] persetPriceVer = new byte[2];
	
	
	
	public byte[] getPersetPriceVer() {
		return persetPriceVer;
	}
	public void setPersetPriceVer(byte[] persetPriceVer) {
		this.persetPriceVer = persetPriceVer;
	}
	public byte[] getStatisticDate() {
		return StatisticDate;
	}
	public void setStatisticDate(byte[] statisticDate) {
		StatisticDate = statisticDate;
	}
	public byte getStatisticDateType() {
		return statisticDateType;
	}
	public void setStatisticDateType(byte statisticDateType) {
		this.statisticDateType = statisticDateType;
	}
	public LadderPrice getChangePriceInfo() {
		return changePriceInfo;
	}
	public void setChangePriceInfo(LadderPrice changePriceInfo) {
		this.changePriceInfo = changePriceInfo;
	}
	public BJJEChangePriceCmd(BJJELoRaCmdPackage packageTool,
			LadderPrice ladderPrice) {
		this.packageTool = packageTool;
		this.packageTool.setFunctionCode((byte)0x31);
		this.packageTool.setCmdCode((byte)0x13);
		packageNo = 0;
		packageCount = 1;
		
		changePriceInfo = ladderPrice;	
	}
	
	/**
	 * This constructor leaves changePriceInfo null, so setChangePriceInfo must be called before
	 * coding.
	 */
	public BJJEChangePriceCmd(BJJELoRaCmdPackage packageTool) {
		this.packageTool = packageTool;
		this.packageTool.setFunctionCode((byte)0x31);
		this.packageTool.setCmdCode((byte)0x13);
		packageNo = 0;
		packageCount = 1;
	}
	
	
	
	/**
	 * 封装调价信息，分两阶段。
	 * 第一阶段：将价格、阶梯等信息组织成连续字节。
	 * 第二阶段：封包。
	 * @return byte[]   封装好的调价信息
	 * @throws SceException 
	 */
	
	@Override
	public byte[] reCoding() throws SceException{
		
		// A retry rebuilds the whole frame, MAC included, from the current field values.
		return this.coding();
		
	}
	
	
    
	@Override
	public byte[] coding() throws SceException{
		int pos = 0;
		
		byte[] result = new byte[41]; 
		
		
		// The ladder's own encoding is picked apart by index below, so temp must hold at least 14
		// bytes (indices 0 to 13).
		LadderPrice ldp = this.getChangePriceInfo();
		
		// 价格与阶梯值编码
		byte temp[] = ldp.coding(result);
		
		
		
		// 采气方式
		result[pos++] = (byte)ldp.getUseGasType();
		// 调价版本号
		result[pos++] = this.getChangePriceVer()[0]; 
		result[pos++] = this.getChangePriceVer()[1]; 
		// 统计日数据类型
		result[pos++] = this.getStatisticDateType(); 
		// 统计日期
		result[pos++] = this.getStatisticDate()[0]; 
		result[pos++] = this.getStatisticDate()[1]; 
		result[pos++] = this.getStatisticDate()[2]; 
		result[pos++] = this.getStatisticDate()[3]; 
		
		
		
		
		
		// 预设定表启用版本号
		result[pos++] = persetPriceVer[0];
		result[pos++] = persetPriceVer[1];
		
		// 两级价格
		result[pos++] = temp[1];
		// Each two-byte value is copied higher index first, so every pair's byte order is
		// reversed. After gas-use type (0), version (1-2), date type (3), date (4-7) and preset
		// version (8-9), these pairs fill offsets 10 to 23.
		result[pos++] = temp[0];
		
		result[pos++] = temp[9];
		result[pos++] = temp[8];
		
		// 三级价格
		result[pos++] = temp[3];
		result[pos++] = temp[2];
		
		result[pos++] = temp[11];
		result[pos++] = temp[10];
		
		// 阶梯值一
		result[pos++] = temp[5];
		result[pos++] = temp[4];
		
		result[pos++] = temp[13];
		result[pos++] = temp[12];
		
		// 阶梯值二
		result[pos++] = temp[7];
		// Ladder value two carries a single pair, so pos ends at 24, the offset where the constant
		// is merged next.
		result[pos++] = temp[6];

		
		
		// 获取构造MAC的因子
		byte[] constant = BJJECmdTools.getMacConstant();
		// 数组插入
		result = BJJECmdTools.insertBytes(constant, result, 24);
		// The MAC input is bytes 1 to 23 after the constant is merged, skipping the gas-use type
		// at byte 0.
		byte[] screatData = new byte[23]; 
		for(int i = 0; i < screatData.length; i++) {
			screatData[i] = result[i + 1];
		}
		// 获取MAC
		byte[] mac = BJJECmdTools.getMAC(
				screatData,
				constant);
		// 插入MAC
		result =(byte[]) BJJECmdTools.insertBytes(mac, result, 32);
		
		// 后部补零
		for( int j = 36; j < result.length; j++) {
			// Every index from 36 to the end is cleared after the MAC is merged at offset 32.
			result[j] = 0;
		}
		
		// 封包
		result = packageTool.packing(result);
		return result;
	}
	
	
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// Replies for a meter that fails the readiness check are ignored and leave the meter
		// unchanged; otherwise meter must be a BjMoney470CpuMeter or the cast throws.
		if(!BJJECmdTools.isReadyUnpacking(meter))return;
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter)meter;
		readData = this.packageTool.unpacking(readData);
		
		bjMeter.setChangePriceState(readData[0]);
					
	}
	
	
}
