/*
 * Builds a 16-byte data-gathering request for one meter and parses the 16-byte reply into a
 * TSZhiDuMeter. The constructor derives the four-byte production number from the barcode, and
 * coding places it after the head byte 0x43. Decoding reads the production number, the total used
 * value, the bit zone (which also drives the valve status), the timeout sign and the checksum from
 * fixed offsets.
 */
package com.velbetix.readmeter.protocol.ts.zhidumeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.TSZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

/**
 * 
 * @ClassName: TSZhiDuGatherMeterCmd 
 * @Description: 智度热量表数据采集
 *
 */
public class TSZhiDuGatherMeterCmd extends GatherMeterCmd {
	/**
	 * ProductionNo 生产编号
	 */
	private byte[] productionNo=new byte[4];


	/**
	 * The production number comes from the eight barcode characters before the last one, converted
	 * by HexStringToByte, keeping the last four bytes. A barcode shorter than nine characters
	 * leaves it all zero.
	 */
	public TSZhiDuGatherMeterCmd(String barcode){
		/**
		 * 设置其生产编号
		 */
		if(barcode.length()>=9)
		{
			byte[] temp=Conversion.HexStringToByte(barcode.substring(barcode.length()-9,barcode.length()-1));
			for(int i=0;i<productionNo.length;i++){
			   productionNo[i]=temp[temp.length-4+i];
			}
		}
			
	}
	@Override
	public byte[] reCoding() throws SceException {
		return null;
	}
	/**
	 * 获得 智度热量表数据采集指令
	 * @exception：SceException
	 */
	@Override
	public byte[] coding() throws SceException {
		byte[] result=Conversion.CreateByteArray(16, 0x00);
		result[0]= (byte) 0x43;

		result[1]=productionNo[0];
		result[2]=productionNo[1];
		result[3]=productionNo[2];
		result[4]=productionNo[3];

		result[5]=0x00;
		result[6]=0x00;
		result[7]=0x00;
		result[8]=0x00;
		result[9]=0x00;
		result[10]=0x00;
		result[11]=0x00;
		result[12]=0x00;
		result[13]=0x00;
		result[14]=0x00;
		result[15]=0x00;
		return result;
	}
	/**
	 * 协议解析
	 */
	@Override
	public void decoding(byte[] readData,BaseMeter meter) {
		if(null==meter){
			return ;
		}
		// The shortest accepted reply is 16 bytes, since index 15 (checksum) is read.
		if(null==readData||readData.length<16){
			return;
		}
		if(!(meter instanceof TSZhiDuMeter)){
			return;
		}
			TSZhiDuMeter tsMeter=(TSZhiDuMeter)meter;
			byte[] productionNO={readData[1],readData[2],readData[3],readData[4]};
			tsMeter.setProductionNo(Conversion.HexByteToString(productionNO,productionNO.length, ""));
			// The bytes are passed in the order 7, 6, 5, so byte 7 leads the string.
			// Integer.parseInt reads base ten, so a character outside 0-9 throws
			// NumberFormatException out of decoding.
			tsMeter.setTotalUsedValue(Integer.parseInt(Conversion.HexByteToString(new byte[]{readData[7],readData[6],readData[5]},3,"")));
			tsMeter.setBitZone(readData[8]);
			// The bit zone is stored whatever its value, but only 0x90 (off) and 0x00 (on) change
			// the valve; any other value leaves it unchanged.
			if(readData[8]==(byte)0x90)
			{
				tsMeter.setValve(EValveStatus.off);
			}else if(readData[8]==(byte)0x00){
				tsMeter.setValve(EValveStatus.on);
			}
			tsMeter.setADSwithTimeOutSign(readData[14]);
			tsMeter.setCheckSum(readData[15]);
	}

}
