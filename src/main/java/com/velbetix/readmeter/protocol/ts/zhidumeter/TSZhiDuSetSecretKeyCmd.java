/*
 * Writes new key values A and B to a meter together with its original algorithm value. Callers set
 * the three arrays through the setters before coding; otherwise three zero bytes are sent for
 * each. Coding lays out head 0x3F, the production number, key A, key B and the original value in
 * bytes 0–13. Decoding reads the production number in reverse order, the total used value from BCD
 * bytes 5–7, and the original algorithm value from bytes 11–13.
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
 * @ClassName: TSZhiDuSetSecretKeyCmd 
 * @Description: 智度设置密钥类
 *
 */
public class TSZhiDuSetSecretKeyCmd extends BaseCommand {
	/**
	 * ProductionNo 生产编号
	 */
	private byte[] productionNo=new byte[4];

	/**
	 * newSecretKeyValue 新密钥
	 */
	private byte[] newSecretKeyValueA=new byte[3];
	
	/**
	 * Sent in bytes 8–10. Coding reads indexes 0–2, so an array shorter than three bytes throws
	 * ArrayIndexOutOfBoundsException and null throws NullPointerException.
	 */
	private byte[] newSecretKeyValueB=new byte[3];
	/**
	 * originSecretKeyAlgorithmValue 原密钥，就是密钥特征值
	 */
	private byte[] originSecretKeyAlgorithmValue=new byte[3];

	/**
	 * Production number setup matches the other commands: the last four bytes from the eight
	 * characters before the last barcode character, or zeros for a barcode under nine characters.
	 */
	public TSZhiDuSetSecretKeyCmd(String barcode) throws SceException{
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
	public byte[] coding() throws SceException {
		byte[] result=Conversion.CreateByteArray(16, 0x00);
		result[0]= (byte) 0x3F;
		result[1]=productionNo[0];
		result[2]=productionNo[1];
		result[3]=productionNo[2];
		result[4]=productionNo[3];
		result[5]=newSecretKeyValueA[0];
		result[6]=newSecretKeyValueA[1];
		result[7]=newSecretKeyValueA[2];
		result[8]=newSecretKeyValueB[0];
		result[9]=newSecretKeyValueB[1];
		result[10]=newSecretKeyValueB[2];
		result[11]=originSecretKeyAlgorithmValue[0];
		result[12]=originSecretKeyAlgorithmValue[1];
		result[13]=originSecretKeyAlgorithmValue[2];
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
		// At least 14 bytes are needed because index 13 is the last byte read.
		if(null==readData||readData.length<14){
			return;
		}
		if(!(meter instanceof TSZhiDuMeter))
		{
			return;
		}
			TSZhiDuMeter tsMeter=(TSZhiDuMeter)meter;
			byte[] proNO={readData[4],readData[3],readData[2],readData[1]};
			tsMeter.setProductionNo(Conversion.HexByteToString(proNO,proNO.length, ""));
			// The value is read from three bytes starting at index 5 in their stored order.
			// Integer.parseInt in base ten throws NumberFormatException if the string holds a
			// non-digit.
			tsMeter.setTotalUsedValue(Integer.parseInt(Conversion.BCDToString(readData, 5, 3)));
			byte[] originAlgorithmValue=  {readData[11],readData[12],readData[13]};
			tsMeter.setOriginAlgorithmValue(originAlgorithmValue);
	}

	@Override
	public void loadPara(Object para) {
		
	}
	public byte[] getNewSecretKeyValueA() {
		return newSecretKeyValueA;
	}
	public void setNewSecretKeyValueA(byte[] newSecretKeyValueA) {
		// The caller's array is stored as is, so changing it afterwards changes what coding sends.
		this.newSecretKeyValueA = newSecretKeyValueA;
	}
	public byte[] getNewSecretKeyValueB() {
		return newSecretKeyValueB;
	}
	public void setNewSecretKeyValueB(byte[] newSecretKeyValueB) {
		this.newSecretKeyValueB = newSecretKeyValueB;
	}
	public byte[] getOriginSecretKeyAlgorithmValue() {
		return originSecretKeyAlgorithmValue;
	}
	public void setOriginSecretKeyAlgorithmValue(
			byte[] originSecretKeyAlgorithmValue) {
		this.originSecretKeyAlgorithmValue = originSecretKeyAlgorithmValue;
	}
	@Override
	public ECommandType getCmdType() {
		return ECommandType.SetSecretKeyCmd;
	}



}
