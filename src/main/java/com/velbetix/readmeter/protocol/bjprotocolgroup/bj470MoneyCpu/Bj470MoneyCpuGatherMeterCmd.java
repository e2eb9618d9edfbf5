/*
 * Reads a Bj470MoneyCpuMeter one package at a time, with meter type 5 and the package number
 * carried at byte 16. coding builds the request for packageNo + 1 and stores that number, so
 * decoding reads each reply by the package just requested. Some values span packages: the user
 * number is completed in package 2, and the offset money starts in package 2 and is finished in
 * package 3. The exchange ends when a reply's package number equals packageCount.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.Bj470MoneyCpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.BJCommandHelper;

public class Bj470MoneyCpuGatherMeterCmd extends GatherMeterCmd {
	@Override
	public byte[] coding() throws SceException {
		// reCoding computes the next number without storing it, so only coding moves the counter
		// forward. With packageCount 6, packageNo 0 sends package 1, and packageNo 6 wraps back to
		// 1.
		byte[] result = reCoding();
		
		packageNo = (packageNo % packageCount) + 1;
		
		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// A null meter or any other meter type is ignored, and nothing is decoded.
		if (null == meter)
			return;
		if (!(meter instanceof Bj470MoneyCpuMeter))
			return;

		Bj470MoneyCpuMeter bjMeter = (Bj470MoneyCpuMeter) meter;
		byte[] bTmp;
		float fTmp;
		switch (packageNo) {
		case 1:
			bjMeter.setLogicStatus(readData[17]);
			bjMeter.setMeterNo(Conversion.BCDToString(readData, 18, 8));
			bjMeter.setUserNo(Conversion.BCDToString(readData, 26, 5));
			break;
		case 2:
			// Package 2 opens with one more BCD byte of the user number, which is appended to the
			// part read in package 1.
			StringBuffer sb = new StringBuffer(bjMeter.getUserNo());
			sb.append(Conversion.BCDToString(readData, 17, 1));
			bjMeter.setUserNo(sb.toString());
			bjMeter.setKeyVer(Conversion.BCDToString(readData[18]));
			bjMeter.setKeyReference(Conversion.BCDToString(readData[19]));
			bjMeter.setTotalRechargeMoney(Conversion.HexByteToInt(readData, 20, 3));
			bTmp=new byte[3];
			bTmp[0]=readData[20];
			bTmp[1]=readData[21];
			bTmp[2]=readData[22];
			Log.i("bj470MoneyCpuGatherMeterCmd_TotalRechargeMoney",Conversion.HexByteToString(bTmp, 3, ""));
			bjMeter.setTotalRechargeCount(Conversion.HexByteToInt(readData, 23, 2));
			bjMeter.setTotalEmergencyMoney(Conversion.HexByteToInt(readData, 25, 3));
			bjMeter.setTotalEmergencyCount(Conversion.HexByteToInt(readData, 28, 2));
			// Only the first byte of the offset money fits in this package. It is kept raw here
			// and joined with bytes 17–18 in package 3.
			bjMeter.setTotalOffsetMoney(readData[30]);
			break;
		case 3:
			bTmp = new byte[3];
			// Masking with 0xFF turns the stored value back into the unsigned first byte, which is
			// placed ahead of bytes 17 and 18.
			bTmp[0] = (byte) (bjMeter.getTotalOffsetMoney() & 0xFF);
			bTmp[1] = readData[17];
			bTmp[2] = readData[18];
			bjMeter.setTotalOffsetMoney(Conversion.HexByteToInt(bTmp, 0, 3));
			bjMeter.setTotalOffsetCount(Conversion.HexByteToInt(readData, 19, 2));
			//总用气金额，尾字节为小数部分
			fTmp=(float)readData[24];
			fTmp=fTmp/100;
			//整数部分3字节取反
			
			bTmp[0]=(byte) (readData[21]^0xFF);
			bTmp[1]=(byte) (readData[22]^0xFF);
			bTmp[2]=(byte) (readData[23]^0xFF);
			fTmp=fTmp+(float)Conversion.HexByteToInt(bTmp, 0, 3);
			bjMeter.setTotalUsedMoney(fTmp);
			//剩余金额
			bjMeter.setSpare(bjMeter.getTotalRechargeMoney()+bjMeter.getTotalEmergencyMoney()-bjMeter.getTotalUsedMoney());	
			Log.i("bj470MoneyCpuGatherMeterCmd_TotalRechargeMoney",String.valueOf(bjMeter.getTotalRechargeMoney()));
			Log.i("bj470MoneyCpuGatherMeterCmd_TotalTotalEmergencyMoney",String.valueOf(bjMeter.getTotalEmergencyMoney()));
			Log.i("bj470MoneyCpuGatherMeterCmd_TotalTotalUsedMoney",String.valueOf(bjMeter.getTotalUsedMoney()));
			bjMeter.setWorkStatus(readData[25]);
			bjMeter.setInterfenernceCount(readData[26]);
			bjMeter.setReadCardErrCount(readData[27]);
			bjMeter.setLowBatteryCount(readData[28]);
			bjMeter.setMaxFlowCount(readData[29]);
			bjMeter.setMinFlowCount(readData[30]);
			break;
		case 4:
			bjMeter.setOpenValveCount(readData[17]);
			bjMeter.setCloseValveCount(readData[18]);
			bjMeter.setMeterNoFactory(Conversion.BCDToString(readData, 19, 8));
			fTmp=(float)readData[30];
			fTmp=fTmp/100;
			bTmp = new byte[3];
			bTmp[0]=(byte) (readData[27]^0xFF);
			bTmp[1]=(byte) (readData[28]^0xFF);
			bTmp[2]=(byte) (readData[29]^0xFF);
			// When raw bytes 27–29 are all zero, they invert to FF FF FF, and the whole part is
			// taken as 0 instead of being converted.
			if(bTmp[0]==(byte)0xFF&&bTmp[1]==(byte)0xFF&&bTmp[2]==(byte)0xFF)
			{
				fTmp=fTmp+0;
			}
			else {
				fTmp=fTmp+(float)Conversion.HexByteToInt(bTmp, 0, 3);
			}
			bjMeter.setTotalUsedValue(fTmp);
			break;
		case 5:
			bjMeter.setPriceStartDate(Conversion.BCDToString(readData, 17, 4));
			// The price is byte 21 plus byte 22 as hundredths, the same layout the change-price
			// command writes: 15 and 30 give 15.3.
			fTmp=(float)readData[22];
			fTmp=fTmp/100;
			fTmp=fTmp+(float)readData[21];
			bjMeter.setPrice(fTmp);
			bjMeter.setPriceVer(readData[23]);
			break;
		default:
			break;
		}
	}

	@Override
	public byte[] reCoding() throws SceException {
		// Uses the same next-number formula as coding but leaves packageNo unchanged, so a resend
		// repeats the same package.
		int packageNoTemp = (packageNo % packageCount) + 1;

		// 长度根据协议固定
		byte[] result = Conversion.CreateByteArray(32, 0);
		BJCommandHelper.setScCmdSameCode(result, this);

		//数据包编号
		result[16] = (byte) (packageNoTemp & 0xFF);
		
		result[17] = 0;
		result[18] = 0;
		
		// 表类型
		result[19] = (byte) meterType;//表的类型,5为宝鸡470互信防护款阀控表

		// 校验和
		result[20] = getFlaseAddChecksum(result, 8, 12);
		return result;
	}

	/**
	 * With packageCount 6, only the reply whose byte 16 is 6 ends the exchange.
	 */
	@Override
	public boolean returnIsFinish(byte[] returnCode) {
		// 返回的包编号等于总包数时结束
		return returnCode[16] == packageCount;
	}

	@Override
	public boolean sendCmdIsHeadPackage(byte[] sendCmdCode) {
		// A request counts as the head package when the package number it carries is 1.
		return sendCmdCode[16] == 1;
	}

	public Bj470MoneyCpuGatherMeterCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
		// packageNo starts at 0, so the first call to coding sends package 1.
		packageNo = 0;
		//5为宝鸡470互信防护款阀控表
		meterType = 5;
		packageCount = 6;
	}
}
