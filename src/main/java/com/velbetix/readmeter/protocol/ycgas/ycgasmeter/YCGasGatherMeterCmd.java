/*
 * Reads a gas meter in a cycle of six packages. Each coding call advances packageNo and sends a
 * 0x44 0x11 frame carrying that number at byte 16 and the meter type at 19. returnIsFinish reports
 * completion when a reply carries the last package number. decoding sets the meter clock from
 * every reply and then fills fields by the reply's package number. Several values span two
 * packages and are stitched together through the meter object, so packages must be decoded in
 * order into the same meter.
 */
package com.velbetix.readmeter.protocol.ycgas.ycgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.YCGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

public class YCGasGatherMeterCmd extends GatherMeterCmd {

	/**
	 * Set only by the YCGasMeter constructor; the string constructor leaves it 0, which then goes
	 * out as byte 19.
	 */
	public byte meterType;
	
	/*
	 * 重写方法  判断数据传输完毕
	 */
	@Override
	public boolean returnIsFinish(byte[] returnCode) {
		// Finishes once a reply carries package number 6, the packageCount both constructors set.
		if (returnCode[16] == packageCount) {
			return true;
		} else {
			return false;
		}		
	}
	
	public YCGasGatherMeterCmd(YCGasMeter ycMeter) throws SceException {
		super(ycMeter.getDeviceNo(), ycMeter.getNoteNo());
		this.meterType=ycMeter.getMeterType();
		packageNo=0;
		packageCount=6;
	}
	
	public YCGasGatherMeterCmd(String deviceNo, String nodeNo) throws SceException {
		super(deviceNo, nodeNo);
		packageNo=0;
		
		packageCount=6;
	}
	
	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {

		// Cycles 1 to 6: from 0 the first call gives 1, and after 6 it wraps back to 1. reCoding
		// also advances it, because it calls coding.
		packageNo=(packageNo % packageCount)+1;
		
		byte[] result=Conversion.CreateByteArray(32, 0);
		
		//远传协议头固定字段
		result[0]=0x44;
		result[1]=0x11;
		
		
		//主机和表通讯地址
		result[2]=getDeviceNoByte()[0];
		result[3]=getDeviceNoByte()[1];
		
		result[4]=getNoteNoByte()[0];
		result[5]=getNoteNoByte()[1];
		
		result[6]=0x11;
		
		//校验值
		result[7]=getFlaseAddChecksum(result, 0, 7);
		
		//主机和表通讯地址
		result[8]=getDeviceNoByte()[0];
		result[9]=getDeviceNoByte()[1];
		
		//交易时间
		get6ByteDateTime(result, 10);
		
		//包数
		result[16]=(byte)(packageNo & 0xFF);;
		//保留空间
		result[17]=((byte)0);
		result[18]=((byte)0);
		
		//表类型
		result[19]=meterType;
		
		//校验值
		result[20]=getFlaseAddChecksum(result, 8, 12);	

		//保留空间
		result[21]=((byte)0);
		result[22]=((byte)0);
		result[23]=((byte)0);
		result[24]=((byte)0);
		result[25]=((byte)0);
		result[26]=((byte)0);
		result[27]=((byte)0);
		result[28]=((byte)0);
		result[29]=((byte)0);
		result[30]=((byte)0);
		result[31]=((byte)0);

		Log.i("编辑好的命令：", Conversion.HexByteToString(result, result.length, " "));
		return result;
	}
	
	// 数据拼装用临时字段
	private byte[] pg1 = new byte[6]; // 帧号1数据
	private byte[] pg2 = new byte[2]; // 帧号2数据
	private byte[] pg4 = new byte[4]; // 帧号4数据
	private byte[] pg5 = new byte[4]; // 帧号5数据
	// 用来转换下发和接收命令数据的倍数
	private static final int MUTIPLE = 100;
	
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// A null or non-YCGasMeter target is ignored without error.
		if (null == meter) {
			return;
		}
		if (!(meter instanceof YCGasMeter)) {
			return;
		}
		
		YCGasMeter ycMeter = (YCGasMeter)meter;
		//表时钟
		int tmp=(readData[15] <<4) +((readData[14] >>4) & 0x0F);
		
		// Year is byte 15 shifted left 4 plus the high nibble of byte 14, month is its low nibble,
		// and bytes 13 down to 10 give day, hour, minute and second as signed decimals. Byte 15 =
		// 0x01 and byte 14 = 0x23 give year 16 + 2 = 18 and month 3.
		ycMeter.setMeterTime(tmp+"-"+(byte)(readData[14] & 0x0F)+"-"+readData[13]+" "+readData[12]+":"+readData[11]+":"+readData[10]);
		//包号
		switch (readData[16]) {
		case 0x01:
			//包号
			ycMeter.setPackgeNO("1");
			//读取气表状态(每一个位代表一个类型状态)
			ycMeter.setBitZone(readData[17]);
			//表号
			ycMeter.setMeterNo(Conversion.HexByteToString(readData,18,8,""));
			//用户号
			ycMeter.setUserNo(Conversion.HexByteToString(readData,26,5,""));
			break;
		case 0x02:
			//包号
			ycMeter.setPackgeNO("2");
			//用户号增加2位
			String temp=ycMeter.getUserNo();
			// Appends this byte's hex text to the user number stored by package 1, so package 1
			// must already have been decoded into this meter.
			ycMeter.setUserNo(temp + Conversion.HexByteToString(readData, 17, 1,""));
			//气表版本
			ycMeter.setMeterVer(Conversion.HexByteToInt(readData, 18, 1));
			//气表厂商代码
			 ycMeter.setMeterIndex(Conversion.HexByteToInt(readData, 19, 1));
			//累计用气金额
			 ycMeter.setTotalUsedMoney((float)Conversion.HexByteToInt(readData, 20, 4)/100);
			//累计购气次数
			 ycMeter.setBuyCount(Conversion.HexByteToIntReverse(readData, 24, 2));
			//紧急剩余透支金额
			 ycMeter.setCumlativeAmountOfEmergency((float)Conversion.HexByteToInt(readData, 26, 4)/100);
			//紧急购气次数(低字节)
			 ycMeter.setBuyGasTimesOfEmergencyCard((int)Conversion.HexByteToIntReverse(readData, 30, 1));
			
			break;
		case 0x03:
			//包号
			ycMeter.setPackgeNO("3");
			//紧急购气次数(高字节)
			int temp2 = ycMeter.getBuyGasTimesOfEmergencyCard();
			// The value is rebuilt as byte 17 moved into the high byte plus the low byte stored by
			// package 2; a low byte of 5 and a byte 17 of 1 give 0x0105 = 261.
			temp2 = ((int)Conversion.HexByteToIntReverse(readData, 17, 1) << 8)& 0xFF00;
			ycMeter.setBuyGasTimesOfEmergencyCard(temp2 + ycMeter.getBuyGasTimesOfEmergencyCard());
			//剩余金额
			ycMeter.setCumlativeAmountOfremain(((float)Conversion.HexByteReverseToInt(readData, 23, 4))/100);
			//阀门状态
			String meterStatusCode = Conversion.byteToBit(readData[27]);
			//状态字最低位为1表示开阀，为0表示关阀
			if(meterStatusCode.substring(7, 8).equals("1") )
				ycMeter.setMeterStatus("开阀");//阀门开启
			else if(meterStatusCode.substring(7, 8).equals("0")){
				ycMeter.setMeterStatus("关阀");//阀门关闭
			}else
				ycMeter.setMeterStatus("--");//阀门特殊状态
			 
			//磁干扰报警次数
			ycMeter.setMagneticInterferenceTimes((int)Conversion.HexByteToInt(readData, 28, 1));
			//非法卡插入次数
			ycMeter.setIllegalCardTimes((int)Conversion.HexByteToInt(readData, 29, 1));
			//电池欠压次数
			ycMeter.setUndervoltageTimes((int)Conversion.HexByteToInt(readData, 30, 1));
			break;
		case 0x04:
			//包号
			ycMeter.setPackgeNO("4");
			//超高流量限制次数
			ycMeter.setHighFlowLimitTimes((int)Conversion.HexByteToInt(readData, 17, 1));
			//超低流量限制次数
			ycMeter.setLowFlowLimitTimes((int)Conversion.HexByteToInt(readData, 18, 1));
			//开阀操作次数
			ycMeter.setOpenValveTimes((int)Conversion.HexByteToInt(readData, 19, 1));
			//关阀操作次数
			ycMeter.setCloseValveTimes((int)Conversion.HexByteToInt(readData, 20, 1));
			//生产厂商气表号
			ycMeter.setVendorMeterNO(Conversion.HexByteToString(readData, 21, 8, ""));
			//累计用气量(高位)
			ycMeter.setTotalUsedValue((float)Conversion.HexByteReverseToInt(readData, 29, 2));
			// Only the raw high 16 bits are stored here, unscaled, for package 5 to combine.
			break;
		case 0x05:
			//包号
			ycMeter.setPackgeNO("5");
			//累计用气量(低位)
			int itmp = (int)ycMeter.getTotalUsedValue() << 16;
			// Joins the high part saved by package 4 with these low 16 bits and divides by 100; a
			// high part of 1 and a low part of 0x0010 give (65536 + 16) / 100 = 655.52.
			itmp += Conversion.HexByteReverseToInt(readData, 17, 2);	
			ycMeter.setTotalUsedValue((float)itmp/100);
			
			//阶梯价格生效时间
			ycMeter.setStartDate(Conversion.HexByteToString(readData, 19, 2,""));
			//气表单价
			ycMeter.setPrice((float)Conversion.HexByteToInt(readData, 21, 2)/100);
			//当前单价版本
			byte[] currPviceVersion={readData[24],readData[23]};
			// The price version bytes are stored reversed, byte 24 then byte 23.
			ycMeter.setPriceVer(currPviceVersion);
			break;
		case 0x06:
			//包号
			ycMeter.setPackgeNO("6");
			// Package 6 sets only the package number and the clock.
			break;
		default:
			break;
		}
		
	}

	@Override
	public int getOutTimeSecond() {
		return 44;
	}
	
	
}
