/*
 * Builds and checks frames of this form: start code 0x68, the four barcode bytes in reverse order,
 * an AES-encrypted section, and end code 0x16. The encrypted section holds a length byte, two
 * command bytes, the data and a checksum. The checksum covers the header as well as the section.
 * The two command bytes come from cmdCode, so setCmdCode must be called before both packing and
 * unPacking. unPacking rejects a reply whose command bytes differ. The key defaults to KEY, and
 * spaces are removed before it is used.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew.tools;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;

/*
	智多星表数据协议工具：
			打包和解包的方法
			加解密的密码
			加解密的方式和操作
*/
public class TSZhiDuNewPackageTool  implements TSZhiDuBasePackage {
	private byte startCode = 0x68;
	private byte endCode   = 0x16;
	
	/**
	 * Stays all zeros unless the constructor receives at least four barcode bytes.
	 */
	private byte barCode[] = new byte[4];  //参数 
	private int cmdCode;
	private String key = KEY;
	
	public static String KEY  = "01 02 03 04 05 06 07 08 00 00 00 00 00 00 00 00";
	

	/*
		构造函数
		@param barcode 	标准的string数据
		@param key 	用于更新密码类
	*/
	public  TSZhiDuNewPackageTool(String barCode ,String key) {
		// Only the first four decoded bytes are used. Shorter input leaves barCode as zeros.
		if( null != barCode && !barCode.equals("") )
		{
			byte[] temp = Conversion.HexStringToByte(barCode);
			if(temp.length >= this.barCode.length)
			{
				this.barCode[0] = temp[0];
				this.barCode[1] = temp[1];
				this.barCode[2] = temp[2];
				this.barCode[3] = temp[3];
			}
		}
		// Only a 32-character key replaces the default. The default is written with spaces and
		// keeps them until use.
		if( null != key && key.length() == 32) {
			this.key = key;
		}
	}
	@Override
	public byte[] packing(byte[] data) {
		byte[] result = new byte[6];
		
		//第1个字节
		result[0] = startCode;
		//第2—5个字节
		result[1] = barCode[3];
		result[2] = barCode[2];
		result[3] = barCode[1];
		result[4] = barCode[0];
		
		byte[] secret  = new byte[data.length+4];
		// The length counts the data plus the two command bytes. For example, 10 data bytes give a
		// length of 12 in a 14-byte section.
		secret[0]   = (byte)(data.length+ 2);
		secret[1]   = getFirCode();
		secret[2]   = getSecCode();
		
		for(int  i =0; i<data.length; i++) {
			secret[i+3] = data[i];
		}
		// Joins the header with the section so the checksum covers the start code, the barcode,
		// the length, the command and the data. getCheckNum skips the empty checksum slot at the
		// end.
		byte[] checkNums = ByteArrayTools.addBytes(secret,result,result.length-1);
		byte checkNum = TSZhiDuNewCmdTools.getCheckNum(checkNums);
		secret[secret.length-1] = checkNum;  //参与加密
		

		// Encryption pads the section up to a multiple of 16 bytes.
		secret = TSZhiDuNewCmdTools.encrypt( ByteArrayTools.subBytes(secret,0,secret.length) , this.key.replace(" ", "") );
		result  = ByteArrayTools.addBytes(secret,result,5);
		//结束帧
		result[result.length-1]  = endCode;
		return result;
	}

	@Override
	public byte[] unPacking(byte[] readData) throws SceException {
		//长度判断
		if(readData.length < 19 ) {
			SceException sce =  new SceException(this);
			sce.setExMsg("数据长度错误");
			throw sce;
		}
		//起始帧判断
		if(readData[0] != 0x68 || readData[0] != 0x68) {
			SceException sce =  new SceException(this);
			sce.setExMsg("起始帧错误");
			throw sce;
		}
		//结束帧判断
		if(readData[readData.length-1] != 0x16 ) {
			SceException sce =  new SceException(this);
			sce.setExMsg("结束帧错误");
			throw sce;
		}
		
		//条码号判断
		if( 
				barCode[3] !=  readData[1] ||  
				barCode[2] !=  readData[2] ||  
				barCode[1] !=  readData[3] ||  
				barCode[0] !=  readData[4] 
		){
			SceException sce =  new SceException(this);
			sce.setExMsg("发送与接收条码号不一致");
			throw sce;
		}
        //帧头部分参与校验和计算
		byte[] checkNums = ByteArrayTools.subBytes(readData,0,5);

        //数据包的解密
		readData = TSZhiDuNewCmdTools.deEncrypt(ByteArrayTools.subBytes(readData,5, readData.length-6) , this.key.replace(" ", "") );
        // The length byte is signed, so a value above 127 becomes negative and is rejected. The
        // checksum sits at index length+1.
        int len = readData[0]+1;
        if(len < 0 || len >= readData.length) {
			SceException sce =  new SceException(this);
			sce.setExMsg("数据解密出错");
			throw sce;
        }
		// Rebuilds the header plus length, command, data and checksum. getCheckNum then sums all
		// of it except the received checksum.
		checkNums  = ByteArrayTools.addBytes( ByteArrayTools.subBytes(readData,0,readData[0]+2), checkNums ,checkNums.length);
		
		Conversion.HexByteToString(checkNums, checkNums.length," ");
		byte checkNum =  TSZhiDuNewCmdTools.getCheckNum(checkNums);
        if( checkNum != readData[readData[0]+1] ) {
			SceException sce =  new SceException(this);
			sce.setExMsg("校验和错误");
			throw sce;
        }
		
		Conversion.HexByteToString(readData,0,readData.length," ");
		// Drops the length byte, so result[0] and result[1] are the command bytes.
		byte[] result = new byte[readData.length-1];

		for(int i =0; i<result.length; i++) {
			result[i] = readData[i+1];
		}
		//命令码判断
		if( this.getFirCode() != result[0] || this.getSecCode() !=  result[1]  ) {
			SceException sce =  new SceException(this);
			sce.setExMsg("发送与接收的命令码不一致");
			throw sce;			
		}
		return result;
	}

	public byte getFirCode() {
		// Gives the high byte of the command. For example, 0x1A2B gives 0x1A here and 0x2B from
		// getSecCode.
		return  (byte)((cmdCode>>8)&0xFF);
	}
	public byte getSecCode() {
		return  (byte)(cmdCode&0xFF);
	}
	public void setCmdCode(int cmdCode) {
		this.cmdCode = cmdCode;
	}

}
