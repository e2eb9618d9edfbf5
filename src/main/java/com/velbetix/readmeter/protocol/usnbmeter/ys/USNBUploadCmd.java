/*
 * Handles the upload command for this meter type. decoding unpacks a reply through the package
 * tool and reads fixed offsets. It stores the barcode, type, read count, start date, temperature,
 * volumes and status on the meter as named parameters. The constructor gives command code 0xC5 to
 * the tool before the tool is kept.
 */
package com.velbetix.readmeter.protocol.usnbmeter.ys;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLNBWaterMeter;
import com.velbetix.comm.meter.USNBMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.usnbmeter.ys.tool.USNBPackageTool;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 水表上传数据命令的类，继承自BaseCommand
 *
 */
public class USNBUploadCmd extends BaseCommand{
	/**
	 * 数据协议实例
	 */
	private USNBPackageTool packageTool;
	/**
	 * 命令码：命令一：0xC5
	 */
	private byte cmdCode =(byte) 0xC5;
	
	/**
	 * 构造函数
	 */
	public USNBUploadCmd(USNBPackageTool packageTool){
		// The command code is given to the tool before it is stored, so later unpacking through
		// this tool uses 0xC5.
		packageTool.setCmdCode(cmdCode);
		this.packageTool = packageTool;
	}
	
	/**
	 * 将数据编码并组包返回
	 * @throws SceException
	 * @return byte[] 
	 */
	@Override
	public byte[] coding() throws SceException {

		return null;
	}
	
	/**
	 * 重新编码，调用coding()
	 * @return byte[] 
	 * @throws SceException
	 */
	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	/**
	 * 根据解密内容，解释数据
	 * @param readData byte[] 
	 * @param meter BaseMeter
	 * @throws SceException
     */
	@Override
	public void decoding(byte[] readData,BaseMeter meter) throws SceException {
		// The meter passed in must be a USNBMeter, or the cast fails.
		USNBMeter USMeter = (USNBMeter)meter;
		byte []recData = packageTool.unPacking(readData);		
		// 返回数据命令码
		byte cmdCode = recData[2];
		
		// 返回数据条码号
		byte [] barcode = {recData[3],recData[4],recData[5],recData[6]};
		// Bytes 3 to 6 are turned into text with no separator between them.
		USMeter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
		
		// 返回数据表类型
		byte meterType = recData[7];
		USMeter.addPara("meterType", "usnb1000");
		
		// 返回抄读次数
		byte cycleValueTimes = recData[8];
		// A single byte is stored as the number of reads.
		USMeter.addPara("CycleValueTimes", Conversion.HexByteToInt(new byte[] {cycleValueTimes}));
		
		
		// 返回首次抄读日期
		byte[] startDate = {recData[9],recData[10]}; //年月,用两位来表示：4位年，2位月
		// Two bytes are stored as one integer.
		USMeter.addPara("StartDate", Conversion.HexByteToInt(startDate));
		
		// 返回表内日期时间
		byte[] meterTime = {recData[11],recData[12],recData[13],recData[14],recData[15],recData[16]};//格式为12进制 :秒，分，时，日，月，年
		
		// 返回模块内部温度
		byte [] temperature = {recData[18],recData[17]};// 2字节，精度为0.01°c
		// The two bytes are taken in the order 18 then 17 and scaled by 0.01. For example, a raw
		// value of 2534 gives 25.34.
		Double Temperature = Conversion.HexByteToInt(temperature)/100.0;
		USMeter.addPara("Temperature", Temperature);
		
		// 返回总用量
		byte [] totalUsedValue = {recData[21],recData[20],recData[19]};// 3字节，精度为0.01L
		// The three bytes are reversed and scaled by 0.01. For example, a raw value of 123456
		// gives 1234.56.
		Double TotalUsedValue = Conversion.HexByteToInt(totalUsedValue)/100.0;
		
		// A BigDecimal built from a double carries its full binary value, so the setScale call
		// rounds it to two places.
		BigDecimal TotalUsedValuetemp = new BigDecimal(TotalUsedValue);
		USMeter.addPara("TotalUsedValue", TotalUsedValuetemp.setScale(2, RoundingMode.HALF_UP)); //四舍五入保留两位小数点
		
		// 返回工作日用量
		byte [] workValue = {recData[24],recData[22],recData[23]}; //3字节，精度为0.00001m3
		// The bytes are taken in the order 24, 22, 23 and scaled by 0.00001, then rounded to two
		// places. For example, 123456 gives 1.23456, which becomes 1.23.
		double WorkValue = Conversion.HexByteToInt(workValue)/100000.0;
		
		BigDecimal WorkValuetemp = new BigDecimal(WorkValue);
		USMeter.addPara("WorkValue", WorkValuetemp.setScale(2, RoundingMode.HALF_UP)); //四舍五入保留两位小数点
		
		// 返回非工作日正常用量
		byte [] normalValue = {recData[27],recData[25],recData[26]}; //3字节，精度为0.00001m3
		// Uses the same 24-22-23 style ordering shifted to bytes 27, 25 and 26, with the same
		// scaling and rounding.
		double NormalValue = Conversion.HexByteToInt(normalValue)/100000.0;
		
		BigDecimal bd = new BigDecimal(NormalValue);
   		USMeter.addPara("NormalValue", bd.setScale(2, RoundingMode.HALF_UP));  //四舍五入保留两位小数点
		
		// 返回反向累计用量
		byte[] negativefee = {recData[28],recData[29],recData[30]}; //3字节，精度为0.00001m3
		
		//返回状态字
		USMeter.setMeterStatus(recData[31]);
		// The status byte is set first and then read back, so the parameter holds the value the
		// meter itself reports.
		USMeter.addPara("MeterStatus", USMeter.getMeterStatus());
		
		// 返回信号强度
		byte [] signal = {recData[32]};
		
		// 返回最后一次放水量（IC）
		byte [] lastCharge = {recData[33],recData[34],recData[35]}; //3字节
		
		// 返回gprs累积放水量
		byte [] gprsValue = {recData[36],recData[37],recData[38],recData[39]};
		
		// 返回IC卡累计放水量
		byte[] ICValue = {recData[40],recData[41],recData[42]};
		
		// 累计充值次数
		byte[] chargeTimes = {recData[43],recData[44]};
		
		// HIC余量
		byte HIC = recData[45];
	}

	/**
	 * 加载数据
	 * @param para Object
	 */
	@Override
	public void loadPara(Object para) {
		// 暂没有数据
	
	}
	
	@Override
	public ECommandType getCmdType() {
		return null;
	}
	
	/*
	 * 从返回数据中取出条码号并添加到表参数
	 */
	private void addBarcode( JLNBWaterMeter meter , byte[] readData   ) 
	{ 
		// Reads the barcode from the same offsets, 3 to 6, that decoding uses.
		byte[] barcode = { readData[3] , readData[4] , readData[5] , readData[6] };
		meter.addPara( "barcode" , Conversion.HexByteToString(barcode , barcode.length ,"") );
	}
	

}
