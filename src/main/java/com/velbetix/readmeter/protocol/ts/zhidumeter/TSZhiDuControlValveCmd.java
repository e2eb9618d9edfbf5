package com.velbetix.readmeter.protocol.ts.zhidumeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.TSZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;

/**
 * 
 * @ClassName: TSZhiDuControlValveCmd 
 * @Description: 智度热量表阀门控制类
 *
 */
public class TSZhiDuControlValveCmd extends ControlValveCmd {
	/**
	 * ProductionNo 生产编号
	 */
	private byte[] productionNo=new byte[4];
	/**
	 * SecretKeyAlgorithmValue不知道是特征值，还是密码，还需要确认一下
	 */
	private byte[] secretKeyAlgorithmValue=new byte[3];
	/**
	 * Production number is taken from the eight characters before the last barcode character,
	 * parsed by HexStringToByte, keeping the last four bytes. A barcode shorter than nine
	 * characters leaves it all zero. The key value array is kept as passed and needs at least
	 * three bytes for coding.
	 */
	public TSZhiDuControlValveCmd(String barcode,byte[] secretKeyAlgorithmValue){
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
			
		/**
		 * 设置其密钥算法特征值
		 */
		this.secretKeyAlgorithmValue=secretKeyAlgorithmValue;
	}
	@Override
	public byte[] reCoding() throws SceException {
		return null;
	}
	/**
	 * 获得 控制阀门指令
	 * @exception：SceException
	 */
	@Override
	public byte[] coding() throws SceException {
		// Fixed 16-byte frame: command byte, production number in bytes 1-4, key value in 5-7,
		// valve movement in byte 10, all other bytes zero.
		byte[] result=Conversion.CreateByteArray(16, 0x00);
		result[0]= (byte) 0x25;
		result[1]=productionNo[0];
		result[2]=productionNo[1];
		result[3]=productionNo[2];
		result[4]=productionNo[3];
		result[5]=secretKeyAlgorithmValue[0];
		result[6]=secretKeyAlgorithmValue[1];
		result[7]=secretKeyAlgorithmValue[2];
		result[8]=0x00;
		result[9]=0x00;
		result[10]=(byte) getValveMovement().getValue();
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
		Log.i("readmeterpad execute method", "TSZhiDuControlValueCmd.decoding()");
		if(null==meter){
			return ;
		}
		if(null==readData||readData.length<11){
			return;
		}
		if(!(meter instanceof TSZhiDuMeter))
		{
			return;
		}
			TSZhiDuMeter tsMeter=(TSZhiDuMeter)meter;
			// 0xA5 is the request byte 0x25 with the top bit set. Other replies skip the valve
			// update but still update the production number below.
			if(readData[0]==(byte)0xA5){
				Log.i("recive data:", Conversion.HexByteToString(readData, readData.length, ""));			
				// A byte 10 other than 0x00 or 0x90 leaves the valve status unchanged.
				if(readData[10]==(byte)0x00){
					tsMeter.setValve(EValveStatus.on);
				}else if(readData[10]==(byte)0x90){
					tsMeter.setValve(EValveStatus.off);
				}
			}
			byte[] productionNO={readData[1],readData[2],readData[3],readData[4]};
			tsMeter.setProductionNo(Conversion.HexByteToString(productionNO,productionNO.length, ""));	
	}

}
