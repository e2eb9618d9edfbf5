/*
 * Asks one meter for its two stored key values and writes them into a TSZhiDuMeter. With the
 * barcode constructor the production number is derived from the barcode; with the device/note
 * constructor it stays all zero, so bytes 1–4 of the request are zero. Coding sends head 0x5F, the
 * production number and zeros. Decoding reads the production number in reverse byte order, then
 * key A from bytes 5–7 and key B from bytes 8–10. The three String fields are only held through
 * their getters and setters; neither coding nor decoding reads them.
 */
package com.velbetix.readmeter.protocol.ts.zhidumeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

/**
 * 
 * @ClassName: TSZhiDuReadSecretKeyCmd 
 * @Description: 智度读取密钥类
 *
 */
public class TSZhiDuReadSecretKeyCmd extends BaseCommand {
	/**
	 * ProductionNo 生产编号
	 */
	private byte[] productionNo=new byte[4];

	/**
	 * newSecretKeyValue 新密钥
	 */
	private String newSecretKeyValueA;
	
	/**
	 * Like newSecretKeyValueA, held only for callers; not sent in the request.
	 */
	private String newSecretKeyValueB;
	/**
	 * originSecretKeyAlgorithmValue 原密钥，就是密钥特征值
	 */
	private String originSecretKeyAlgorithmValue;
	/**
	 * 在仪器上使用指令
	 * @param deviceNo
	 * @param noteNo
	 * @throws SceException
	 */
	public TSZhiDuReadSecretKeyCmd(String deviceNo,String noteNo)
			throws SceException {
		// productionNo is not filled on this path and remains four zero bytes.
		super(deviceNo, noteNo);
	}
	/**
	 * 在手机集中器使用指令
	 * @param barcode
	 */
	public TSZhiDuReadSecretKeyCmd(String barcode){
		/**
		 * 设置其生产编号
		 */
		if(barcode.length()>=9)
		{
			// Takes the eight barcode characters before the last one and keeps the last four
			// converted bytes; under nine characters nothing is set.
			byte[] temp=Conversion.HexStringToByte(barcode.substring(barcode.length()-9,barcode.length()-1));
			for(int i=0;i<productionNo.length;i++){
			   productionNo[i]=temp[temp.length-4+i];
			}
		}
			
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result=Conversion.CreateByteArray(16, 0x00);
		result[0]= (byte) 0x5F;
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

	@Override
	public byte[] reCoding() throws SceException {
		return null;
	}

	@Override
	public void decoding(byte[] readData,BaseMeter meter) {
		if(null==meter){
			return ;
		}
		// At least 11 bytes are needed because index 10, the last byte of key B, is read.
		if(null==readData||readData.length<11){
			return;
		}
		if(!(meter instanceof TSZhiDuMeter))
		{
			return;
		}
			TSZhiDuMeter tsMeter=(TSZhiDuMeter)meter;
			// The bytes are passed as 4, 3, 2, 1, the reverse of the gather reply, which passes
			// bytes 1–4 in order.
			byte[] proNO={readData[4],readData[3],readData[2],readData[1]};
			tsMeter.setProductionNo(Conversion.HexByteToString(proNO,proNO.length, ""));
			// Each key is copied into a new three-byte array before being handed to the meter.
			byte[] keyA ={readData[5],readData[6],readData[7]};
			tsMeter.setSecretKeyValueA(keyA);
			byte[] keyB= {readData[8],readData[9],readData[10]};
			tsMeter.setSecretKeyValueB(keyB);
	}

	@Override
	public void loadPara(Object para) {
		
	}
	public String getNewSecretKeyValueA() {
		return newSecretKeyValueA;
	}
	public void setNewSecretKeyValueA(String newSecretKeyValueA) {
		this.newSecretKeyValueA = newSecretKeyValueA;
	}
	public String getNewSecretKeyValueB() {
		return newSecretKeyValueB;
	}
	public void setNewSecretKeyValueB(String newSecretKeyValueB) {
		this.newSecretKeyValueB = newSecretKeyValueB;
	}
	public String getOriginSecretKeyAlgorithmValue() {
		return originSecretKeyAlgorithmValue;
	}
	public void setOriginSecretKeyAlgorithmValue(
			String originSecretKeyAlgorithmValue) {
		this.originSecretKeyAlgorithmValue = originSecretKeyAlgorithmValue;
	}
	@Override
	public ECommandType getCmdType() {
		return ECommandType.ReadSecretKey;
	}

}
