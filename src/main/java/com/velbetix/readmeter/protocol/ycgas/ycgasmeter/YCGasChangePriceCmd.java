/*
 * Builds and reads the 32-byte change-price frame for this gas meter. coding writes header 0x34
 * 0x11, the four address bytes, the price cycle, the start date, nine two-byte ladder values and a
 * version. It then computes a checksum into byte 7 and XOR-masks bytes 12 to 29 with the two
 * host-address bytes. decoding reads the same offsets from a reply into a YCGasMeter and returns
 * silently for a null or other meter type.
 */
package com.velbetix.readmeter.protocol.ycgas.ycgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.YCGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;

public class YCGasChangePriceCmd extends ChangePriceCmd {
	
	// 阶梯价格计算周期
	private int changePriceStatisticalCycle;
		
 	public int getChangePriceStatisticalCycle() {
		return changePriceStatisticalCycle;
	}

	public void setChangePriceStatisticalCycle(int changePriceStatisticalCycle) {
		this.changePriceStatisticalCycle = changePriceStatisticalCycle;
	}

	//构造函数，deviceNo是主机号
 	public YCGasChangePriceCmd(String deviceNo,String noteNo) throws SceException {
 		super(deviceNo, noteNo);  		
	}

 	public YCGasChangePriceCmd(YCGasMeter mMeter) throws SceException {
 		super(mMeter.getDeviceNo(), mMeter.getNoteNo());  		
	}
 	
	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}
	
	@Override
	public byte[] coding() throws SceException {
		// Zero-filled frame; bytes not written below stay 0, and byte 7 is filled only after the
		// body is complete.
		byte[] result=Conversion.CreateByteArray(32, 0);
		
		// 远传协议头固定字段
		result[0] = 0x34;
		result[1] = 0x11;
		
	    // 主机和表通讯地址		
		result[2] = getDeviceNoByte()[0];
		result[3] = getDeviceNoByte()[1];		
		result[4] = getNoteNoByte()[0];
		result[5] = getNoteNoByte()[1];		
		result[6] = 0x11;		
		// The cycle is written low byte first, at 8 and 9.
		result[8] = (byte) (changePriceStatisticalCycle & 0xFF);
		result[9] = (byte) ((changePriceStatisticalCycle>>8) & 0xFF);		
		
		// 组织阶梯价格数据
		result[10] = Conversion.HexStringToByte(this.getChangePriceStartDate())[0];
		result[11] = Conversion.HexStringToByte(this.getChangePriceStartDate())[1];
		// 阶梯价格
		byte[] priceSheetTemp = this.getLadderPrice().coding(null);
		result[12] = priceSheetTemp[1];
		result[13] = priceSheetTemp[0];
		result[14] = priceSheetTemp[3];
		result[15] = priceSheetTemp[2];
		result[16] = priceSheetTemp[5];
		result[17] = priceSheetTemp[4];
		result[18] = priceSheetTemp[7];
		result[19] = priceSheetTemp[6];
		result[20] = priceSheetTemp[9];
		result[21] = priceSheetTemp[8];
		result[22] = priceSheetTemp[11];
		result[23] = priceSheetTemp[10];
		result[24] = priceSheetTemp[13];
		result[25] = priceSheetTemp[12];
		result[26] = priceSheetTemp[15];
		result[27] = priceSheetTemp[14];
		result[28] = priceSheetTemp[17];
		result[29] = priceSheetTemp[16];
		// The version bytes are also written swapped, element 1 first.
		result[30] = this.getChangePriceVer()[1];
		result[31] = this.getChangePriceVer()[0];
		// 校验码
		result[7] = getFlaseAddChecksum(result, 12, 18);
				
		// 数据加密，密钥取主机地址的两个字节
		result = changePriceDataSecret(result, 12, 18, 3, 2);

		// The checksum in byte 7 was taken before masking, with the same start and length
		// arguments as the mask, so it reflects the unmasked price data.
		return result;
	}
	
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		
		if (null == meter) {
			return;
		}
		
		if (!(meter instanceof YCGasMeter)) {
			return;
		}
		
		YCGasMeter bjMeter = (YCGasMeter)meter;
		
		// 阶梯价格计算周期
		byte[] statisticalCycle = {readData[9],readData[8]};
		bjMeter.setStatisticalCycle(Conversion.HexByteToInt(statisticalCycle));
		// 阶梯价格生效起始时间
		byte[] startDate = {readData[10],readData[11]};	
		bjMeter.setStartDate(Conversion.HexByteToString(startDate, 2, ""));
		// 阶梯价格及阶梯区间
		LadderPrice priceSheetTemp = new LadderPrice();
		try {
			// The five prices at offsets 12 to 20 are divided by 100, so a raw 250 becomes 2.5,
			// and the four intervals at 22 to 28 stay unscaled. An SceException is printed, and
			// the partly filled sheet is still stored.
			priceSheetTemp.addPrice((float)Conversion.HexByteToInt(readData, 12, 2) / 100);
			priceSheetTemp.addPrice((float)Conversion.HexByteToInt(readData, 14, 2) / 100);
			priceSheetTemp.addPrice((float)Conversion.HexByteToInt(readData, 16, 2) / 100);
			priceSheetTemp.addPrice((float)Conversion.HexByteToInt(readData, 18, 2) / 100);
			priceSheetTemp.addPrice((float)Conversion.HexByteToInt(readData, 20, 2) / 100);
			priceSheetTemp.addInterval(Conversion.HexByteToInt(readData, 22, 2));
			priceSheetTemp.addInterval(Conversion.HexByteToInt(readData, 24, 2));
			priceSheetTemp.addInterval(Conversion.HexByteToInt(readData, 26, 2));
			priceSheetTemp.addInterval(Conversion.HexByteToInt(readData, 28, 2));
		} catch (SceException e) {			
			e.printStackTrace();
		}
		bjMeter.setPriceSheet(priceSheetTemp);
		// 预置阶梯价格版本		
		byte[] presetPriceVersionNO = {readData[31],readData[30]};
		bjMeter.setPresetPriceVersionNO(""+Conversion.HexByteToInt(presetPriceVersionNO));
	}
	
	// 对设置阶梯价格数据进行异或处理
	// key2Pos处的字节与偶数位异或，key1Pos处的字节与奇数位异或
	private byte[] changePriceDataSecret(byte[] data, int secretPos,int secretLen, int key1Pos, int key2Pos){
		// Parity uses the absolute index, so for the call in coding (12, 18, 3, 2) even bytes 12
		// to 28 are XORed with data[2] and odd bytes 13 to 29 with data[3]. With 0x12 and 0x34
		// there, byte 12 ^= 0x12 and byte 13 ^= 0x34. The array is changed in place and also
		// returned.
		byte sourceH = (byte) data[key1Pos];
		byte sourceL = (byte) data[key2Pos];
		for(int i = secretPos; i < secretPos + secretLen; i++)
		{
			if(i % 2 == 0)
			{
				data[i] = (byte) (data[i] ^ sourceL);
			}else {
				data[i] = (byte) (data[i] ^ sourceH);
			}
		}
		return data;
	}
}
