/*
 * Builds the 0x54 price-reading request and parses its 0xD4 reply into an SH433GasMeter. reCoding
 * writes the common header with its checksum, then uses bytes 10 and 11 to choose the preset price
 * when readPresetPriceFlag is set. coding returns the same frame. decoding stores the gas-use type
 * on every valid reply and builds a LadderPrice from bytes 10–31 only when the meter has none yet.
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
 * 【燃气表抄表协议】 读取价格命令 格式（54H）
 */
public class Sh433GasGatherPriceCmd extends ChangePriceCmd {

	private boolean readPresetPriceFlag;//是否读表端预置价格
	
	public boolean isReadPresetPriceFlag() {
		return readPresetPriceFlag;
	}

	public void setReadPresetPriceFlag(boolean readPresetPriceFlag) {
		this.readPresetPriceFlag = readPresetPriceFlag;
	}

	public Sh433GasGatherPriceCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

	@Override
	public byte[] reCoding() throws SceException {
		byte[] bTemp = Conversion.CreateByteArray(32, 0);
		bTemp[0] = (byte) 0x54;
		bTemp[1] = (byte) 0x11;
		bTemp[2] = this.getDeviceNoByte()[0];
		bTemp[3] = this.getDeviceNoByte()[1];
		bTemp[4] = this.getNoteNoByte()[0];
		bTemp[5] = this.getNoteNoByte()[1];
		bTemp[6] = (byte) 0x11;
		bTemp[7] = this.getFlaseAddChecksum(bTemp);
		bTemp[8] = this.getDeviceNoByte()[0];	
		bTemp[9] = this.getDeviceNoByte()[1];
		// With the flag set, both selector bytes are 0x02; otherwise both stay 0x00. The rest of
		// the payload from byte 12 stays zero.
		if(readPresetPriceFlag){
			bTemp[10] = 0x02;
			bTemp[11] = 0x02;
		}else{
			bTemp[10] = 0x00;
			bTemp[11] = 0x00;
		}
		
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
		if(readData[0] != (byte)0xD4){
			Log.i("Sh433GasGatherPriceCmd_decoding","返回头错误" + String.valueOf(readData[0]));
			return;			
		}	
				
		if(!(meter instanceof SH433GasMeter)){
			return;
		}
		// Bytes 12–29 go to LadderPrice.decoding as received. Byte 10 is the start day, byte 11
		// the start month and byte 31 the gas-use type, the same positions Sh433GasChangePriceCmd
		// writes.
		byte[] bTemp = new byte[18];
		for (int i=0;i<18;i++)
			bTemp[i]  =readData[12+i];
		
		
		SH433GasMeter sh433Gasmeter = (SH433GasMeter) meter;
		sh433Gasmeter.setUseGasType(readData[31]);
		if(null == sh433Gasmeter.getLadderPrice()){
			LadderPrice lp = new LadderPrice();
			lp.decoding(bTemp);
			lp.setStartDay(readData[10]);
			lp.setStartMonth(readData[11]);
			lp.setUseGasType(readData[31]);
			sh433Gasmeter.setLadderPrice(lp);
			sh433Gasmeter.setPriceStartDate(String.format("%02d", lp.getStartMonth()) + String.format("%02d", lp.getStartDay()));
		}
	}
}
