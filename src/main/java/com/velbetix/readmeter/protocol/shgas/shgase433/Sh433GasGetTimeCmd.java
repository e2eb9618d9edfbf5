/*
 * Sends the 0x5B meter-time request, which holds only the common header with its checksum and the
 * device number in bytes 8–9, and parses the 0xDB reply. decoding fills the meter's production
 * number, type, version and clock into an SH433GasMeter. It uses the same packed month/year layout
 * as the valve reply, here at bytes 24–25. loadPara does nothing.
 */
package com.velbetix.readmeter.protocol.shgas.shgase433;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SH433GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.IProtocol;
import com.velbetix.readmeter.protocol.basecommad.GetTimeCmd;

/**
 * 【燃气表抄表协议】 获取燃气表时间命令 格式（5BH）
 */
public class Sh433GasGetTimeCmd extends GetTimeCmd implements IProtocol{

	public Sh433GasGetTimeCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}	

	@Override
	public byte[] coding() throws SceException {
		byte[] bTemp = Conversion.CreateByteArray(32, 0);
		bTemp[0] = (byte) 0x5B;
		bTemp[1] = (byte) 0x11;

		bTemp[2] = this.getDeviceNoByte()[0];
		bTemp[3] = this.getDeviceNoByte()[1];
		bTemp[4] = this.getNoteNoByte()[0];
		bTemp[5] = this.getNoteNoByte()[1];
		bTemp[6] = (byte) 0x11;
		bTemp[7] = this.getFlaseAddChecksum(bTemp);

		bTemp[8] = this.getDeviceNoByte()[0];
		bTemp[9] = this.getDeviceNoByte()[1];
		
		return bTemp;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if(null == meter)
			return;
		if(readData[0] != (byte)0xDB){
			Log.i("Sh433GasGetTimeCmd_decoding","返回头错误" + String.valueOf(readData[0]));
			return;			
		}	
		if(!(meter instanceof SH433GasMeter)){
			return;
		}
		SH433GasMeter sh433Gasmeter = (SH433GasMeter) meter;
		// The production number comes from the HexByteToString overload called with offset 8 and
		// count 4. Type and version are bytes 14 and 15, and seconds through day are bytes 20–23.
		sh433Gasmeter.setProductionNo(Conversion.HexByteToString(readData, 8, 4, ""));
		sh433Gasmeter.setMeterType(readData[14]);
		sh433Gasmeter.setMeterVer(readData[15]);
		sh433Gasmeter.setMeterTimeSeconds(readData[20]);
		sh433Gasmeter.setMeterTimeMinute(readData[21]);
		sh433Gasmeter.setMeterTimeHour(readData[22]);
		sh433Gasmeter.setMeterTimeDay(readData[23]);
		sh433Gasmeter.setMeterTimeMonth((byte)(readData[24] & 0x0F));
		
		// The low nibble of byte 24 is the month. Its high nibble is added to byte 25 shifted left
		// four bits to form the year, so 0x53 and 0x7E give month 3 and year 2021.
		int iTempData = ((readData[25] << 4) + ((readData[24] >> 4) & 0x0F));
		sh433Gasmeter.setMeterTimeYear(iTempData);
	}

	@Override
	public void loadPara(Object para) {
		
	}
}
