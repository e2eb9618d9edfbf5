/*
 * Builds the 32-byte valve open/close frame and reads the meter's reply into an SH433GasMeter.
 * coding writes the common header with its checksum, the device and note numbers again with their
 * bytes swapped, and the current time. It then adds the control code taken from the requested
 * valve movement and leaves the lock and key bytes zero. reCoding returns null, so only coding
 * yields a frame. decoding reacts only to a 0xB3 header and copies the production number, the
 * meter clock and the valve state.
 */
package com.velbetix.readmeter.protocol.shgas.shgase433;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.SH433GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;

/**
 * 【燃气表抄表协议】 阀门控制表命令
 */
public class Sh433GasControlValveCmd extends ControlValveCmd{
	
	//表生产编号
	private String productionNo;	
	
	// 【表具密钥】 【算法】 【秘钥】
	private String secretKeyAlgorithmValue;
	
	
	public Sh433GasControlValveCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return null;
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] bTemp = Conversion.CreateByteArray(32, 0);
		bTemp[0] = (byte) 0x33;
		bTemp[1] = (byte) 0x11;
		bTemp[2] = this.getDeviceNoByte()[0];
		bTemp[3] = this.getDeviceNoByte()[1];
		
		bTemp[4] = this.getNoteNoByte()[0];
		bTemp[5] = this.getNoteNoByte()[1];
		bTemp[6] = (byte) 0x11;
		bTemp[7] = this.getFlaseAddChecksum(bTemp);

		bTemp[8] = this.getDeviceNoByte()[0];
		bTemp[9] = this.getDeviceNoByte()[1];
		
		// Bytes 10–13 repeat the note and device numbers with their two bytes swapped, unlike the
		// header copies at bytes 2–5 and 8–9.
		bTemp[10] = this.getNoteNoByte()[1];
		bTemp[11] = this.getNoteNoByte()[0];
		bTemp[12] = this.getDeviceNoByte()[1];
		bTemp[13] = this.getDeviceNoByte()[0];
		
		// 当前时间
		this.get6ByteDateTime(bTemp, 14);
		//【更新】 【锁地址】 【锁值】
		bTemp[20] = 0x00;
		bTemp[21] = 0x00;
		bTemp[22] = 0x00;
		bTemp[23] = 0x00;
		//【控制码】
		bTemp[24] = (byte)this.getValveMovement().getValue();
		//【命令密钥计数】 【密钥】
		bTemp[25] = 0x00;
		bTemp[26] = 0x00;
		bTemp[27] = 0x00;
		bTemp[28] = 0x00;
		bTemp[29] = 0x00;
		bTemp[30] = 0x00;
		bTemp[31] = 0x00;
		
		return bTemp;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		Log.i("readmeterpad execute method", "Sh470GasControlValveCmd.decoding()");
		if (null == meter)
			return;		
		if (!(meter instanceof SH433GasMeter)) {
			return;
		}		
		SH433GasMeter sh433Gasmeter = (SH433GasMeter) meter;
		if(readData[0] == (byte)0xB3){
			Log.i("recive data:", readData.toString());
			// The four bytes at 10–13 become the production number as a hex string with no
			// separator.
			byte[] bProductionNO = new byte[]{readData[10],readData[11],readData[12],readData[13]};
			sh433Gasmeter.setProductionNo(Conversion.HexByteToString(bProductionNO, bProductionNO.length, ""));
			sh433Gasmeter.setMeterTimeSeconds(readData[14]);
			sh433Gasmeter.setMeterTimeMinute(readData[15]);
			sh433Gasmeter.setMeterTimeHour(readData[16]);
			sh433Gasmeter.setMeterTimeDay(readData[17]);
			sh433Gasmeter.setMeterTimeMonth((byte)(readData[18] & 0x0F));
			
			// The year is byte 19 shifted left four bits plus the high nibble of byte 18, whose
			// low nibble is the month. For example, byte 18 = 0x53 and byte 19 = 0x7E give month 3
			// and year 126·16 + 5 = 2021.
			int iTempData = ((readData[19] << 4) + ((readData[18] >> 4) & 0x0F));
			sh433Gasmeter.setMeterTimeYear(iTempData);
			
			// Codes other than 1 and 2 leave the meter's valve status as it was.
			if (readData[24] == 0x02) {
				sh433Gasmeter.setValve(EValveStatus.off);
			} else if (readData[24] == 0x01) {
				sh433Gasmeter.setValve(EValveStatus.on);
			}
		}
	}

	public String getProductionNo() {
		return productionNo;
	}

	public void setProductionNo(String productionNo) {
		this.productionNo = productionNo;
	}

	public String getSecretKeyAlgorithmValue() {
		return secretKeyAlgorithmValue;
	}

	public void setSecretKeyAlgorithmValue(String secretKeyAlgorithmValue) {
		this.secretKeyAlgorithmValue = secretKeyAlgorithmValue;
	}
}
