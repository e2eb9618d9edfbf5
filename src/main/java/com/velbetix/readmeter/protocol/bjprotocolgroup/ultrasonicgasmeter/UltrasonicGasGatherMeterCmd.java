/*
 * Builds the read request for meter type 0xF8 and unpacks the reply into an UltrasonicGasMeter.
 * coding and reCoding return the same 32-byte frame, whose header comes from BJCommandHelper.
 * decoding reads a status byte, then four little-endian fields laid out one after another. These
 * are price, total volume, total money and remaining balance, and each is divided by 100 to give
 * two decimal places.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.ultrasonicgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.UltrasonicGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.BJCommandHelper;

public class UltrasonicGasGatherMeterCmd extends GatherMeterCmd {

	public UltrasonicGasGatherMeterCmd(String deviceNo,String noteNo) throws SceException {
		super(deviceNo,noteNo);
		this.packageNo = 0x0;
		meterType=(byte) 0xF8;
		// The reading fits in a single packet, so packageNo 0 is the only one expected.
		packageCount = 1;
	}

	@Override
	public byte[] coding() throws SceException {
		return 	reCoding();	
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if(null==meter){
			return;
		}
		// Replies for any other meter class, or a null meter, are dropped without a change.
		if(!(meter instanceof UltrasonicGasMeter)){
			return;
		}
		// Shared scratch buffer: the two-byte price uses its first two slots and each three-byte
		// field overwrites all three.
		byte bTmp[]=new byte[3];
		float fTmp=0;
		UltrasonicGasMeter tMeter=(UltrasonicGasMeter)meter;
		tMeter.setLogicStatus(readData[15]);
		// Bit 0x20 of the status byte alone decides the valve state. For example, status 0x21
		// gives on and 0x01 gives off.
		if((readData[15]&0x20)==0x20){
			tMeter.setValve(EValveStatus.on);
		}else{
			tMeter.setValve(EValveStatus.off);
		}
		// The reply bytes are copied in reverse order before conversion. The result is then
		// divided by 100, so a raw count of 1234 becomes a price of 12.34.
		bTmp[0]=readData[21];
		bTmp[1]=readData[20];
		fTmp=Conversion.HexByteToInt(bTmp, 0, 2);
		fTmp =fTmp/100;
		tMeter.setPrice(fTmp);
		Log.i("测试返回数据",String.valueOf(tMeter.getPrice()));
		bTmp[0]=readData[24];
		bTmp[1]=readData[23];
		bTmp[2]=readData[22];
		fTmp=Conversion.HexByteToInt(bTmp,0,3);
		Log.i("测试返回数据",String.valueOf(readData[24])+" "+String.valueOf(readData[23])+" "+String.valueOf(readData[22]));
		Log.i("测试返回数据",String.valueOf(bTmp[0])+" "+String.valueOf(bTmp[1])+" "+String.valueOf(bTmp[2])+" "+String.valueOf(fTmp));
		fTmp=fTmp/100;
		tMeter.setTotalUsedValue(fTmp);
		bTmp[0]=readData[27];
		bTmp[1]=readData[26];
		bTmp[2]=readData[25];
		fTmp=Conversion.HexByteToInt(bTmp, 0, 3);
		fTmp=fTmp/100;
		tMeter.setTotalUsedMoney(fTmp);
		bTmp[0]=readData[31];
		bTmp[1]=readData[30];
		bTmp[2]=readData[29];
		fTmp=Conversion.HexByteToInt(bTmp, 0, 3);
		fTmp=fTmp/100;
		tMeter.setSpare(fTmp);
	}
	
	public byte[] reCoding() throws SceException {
		byte[] result = Conversion.CreateByteArray(32, 0);
		BJCommandHelper.setScCmdSameCode(result, this);
		// Bytes 16 and 17 are zeroed again, and byte 18 carries the meter type after the shared
		// header.
		result[16] = 0;
		result[17] = 0;
		result[18] = meterType;
		return result;
	}
}
