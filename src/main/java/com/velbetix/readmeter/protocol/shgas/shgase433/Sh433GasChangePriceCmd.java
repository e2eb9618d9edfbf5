/*
 * Builds and parses the 32-byte ladder-price setting frame for this meter family. reCoding lays
 * out the command byte, the device and note numbers and a header checksum, then the range-checked
 * start day and month, the 18 price bytes from LadderPrice masked with the device number, their
 * checksum and the gas-use type. coding simply returns that frame. decoding accepts only a 0xB4
 * reply for an SH433GasMeter and fills the meter's ladder price only when it has none yet.
 */
package com.velbetix.readmeter.protocol.shgas.shgase433;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SH433GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;

/**
 * 【燃气表抄表协议】 修改燃气表用气周期(阶梯)价格命令
 */
public class Sh433GasChangePriceCmd extends ChangePriceCmd {

	public Sh433GasChangePriceCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

	@Override
	public byte[] reCoding() throws SceException {
		
		byte[] bTemp = Conversion.CreateByteArray(32, 0);
		bTemp[0] = (byte) 0x34;
		bTemp[1] = (byte) 0x11;
		bTemp[2] = this.getDeviceNoByte()[0];
		bTemp[3] = this.getDeviceNoByte()[1];
		
		bTemp[4] = this.getNoteNoByte()[0];
		bTemp[5] = this.getNoteNoByte()[1];
		bTemp[6] = (byte) 0x11;
		// Byte 7 is computed from bTemp once bytes 0–6 are in place, so those bytes must be
		// written first.
		bTemp[7] = this.getFlaseAddChecksum(bTemp);
		bTemp[8] = this.getDeviceNoByte()[0];	
		bTemp[9] = this.getDeviceNoByte()[1];
		
		// Months in this list get a 31-day limit and February gets 28; every other month value
		// gets 30. For example, month 4 with day 31 fails the check below.
		byte[] bLastDays = new byte[]{0x01,0x03,0x05,0x07,0x08,0x0A,0x0C};
		byte Month = (byte) this.getLadderPrice().getStartMonth();
		byte Day = (byte) this.getLadderPrice().getStartDay();
		byte LastDay = 0x1E;
		if(Month != 2){
			for(byte b : bLastDays){
				if(b == Month){
					LastDay = 0x1F;
					break;
				}
			}
		}else {
			LastDay = 28;
		}
		
		if((Day <= 0) || (Day > LastDay)){
			SceException e = new SceException(this);
			e.writeLog("启动日期格式不正确");
			throw e;
		}
		bTemp[10] = Day;
		bTemp[11] = Month;
		
		byte[] bPrice = this.getLadderPrice().coding(this.getDeviceNoByte());
		// Each price byte is XORed with the device-number bytes in turn: even indexes use byte 0
		// and odd indexes use byte 1. The checksum at byte 30 is taken over the unmasked bPrice.
		for (int i=0;i<18;i++)
			bTemp[12+i] =(byte) (bPrice[i] ^ this.getDeviceNoByte()[i%2]);
		
		int iCheck = this.getFlaseAddByteCheckSum(bPrice, 0, 18);
		bTemp[30] = (byte) (iCheck & 0xFF);
		
		bTemp[31] = (byte) this.getLadderPrice().getUseGasType();
		return bTemp;
	}

	@Override
	public byte[] coding() throws SceException {
		return reCoding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if(null == meter)
			return;
		if(readData[0] != (byte)0xB4){
			Log.i("Sh433GasChangePriceCmd_decoding","返回头错误" + String.valueOf(readData[0]));
			return;			
		}	
		if(!(meter instanceof SH433GasMeter)){
			return;
		}
		byte[] bTemp = new byte[18];
		for (int i=0;i<18;i++)
			bTemp[i]  =readData[12+i];
		
		SH433GasMeter sh351gm = (SH433GasMeter) meter;	
		sh351gm.setUseGasType(readData[31]);
		// An existing ladder price is left as it is, while the gas-use type above is written on
		// every valid reply. The start date is month then day, zero padded, so month 3 and day 5
		// give "0305".
		if(null == sh351gm.getLadderPrice()){
			LadderPrice lp = new LadderPrice();
			lp.decoding(bTemp);
			lp.setStartDay(readData[10]);
			lp.setStartMonth(readData[11]);
			lp.setUseGasType(readData[31]);
			sh351gm.setLadderPrice(lp);
			sh351gm.setPriceStartDate(String.format("%02d",lp.getStartMonth())+ String.format("%02d",lp.getStartDay()));
		}
	}

}
