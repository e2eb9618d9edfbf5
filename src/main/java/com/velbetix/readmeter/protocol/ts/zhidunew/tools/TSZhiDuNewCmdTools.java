/*
 * Static helpers for the frame protocol. The encrypt helper cuts the data into 16-byte blocks and
 * AES-encrypts each block with a hex key, and decrypting reverses this in one call. Two byte
 * checksums are provided, one that skips the last byte and one that does not. Other helpers write
 * the current time as BCD, turn a status bit into valve text, reject strings that contain hex
 * letters, and decrypt the first 16-byte block after a plaintext prefix.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew.tools;

import com.velbetix.comm.tools.AESEncryption;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TSZhiDuNewCmdTools {
//////////////////////AES CMD 

/**
	* 
	* @param data 数据区
	* @param key  密钥
	* @return    返回加密后的数据
	*/
	public static byte[] encrypt(byte[] data ,String key) {

		//对原数据整理划分成16字节为单位
		List<byte[]> block = new ArrayList<byte[]>();
		// Splits the data into 16-byte blocks, and the last block is zero-padded. For example, 20
		// bytes give two blocks and a 32-byte result.
		for(int i  = 0, loc = 0; i< (data.length/16+1) && loc < data.length; i++) {
			byte[] temp = new byte[16];
			for(int j =0; j<temp.length && loc < data.length ; j++,loc++) {
				temp[j]   =  data[ i*16 + j];
			}
			block.add(temp);
		}
		byte [] result = new byte[block.size() * 16 ];
		List<byte[]> resultList = new ArrayList<byte[]>();
		for(int i = 0; i < block.size(); i++ ) {
			try {
				// Each block is encrypted on its own. Any failure returns null for the whole call.
				resultList.add( com.velbetix.comm.tools.AESEncryption.Encrypt( block.get(i), Conversion.HexStringToByte(key)  ) );
			} catch (Exception e) {
				e.printStackTrace();
				return null ;
			}
		}
		//将各段组成新的byte[]
		for(int i = 0; i < resultList.size(); i++) {
			// The encrypted block i is placed at offset i*16 of the result.
			ByteArrayTools.insertBytes(resultList.get(i), result, i*16);
		}
		return result;
	}
	public static byte[] deEncrypt(byte[] data ,String key) {
		try {
			// On any failure the error is printed and null is returned, so callers must handle
			// null.
			return  AESEncryption.Decrypt(data,  Conversion.HexStringToByte(key));
		} catch (Exception e) {
			e.printStackTrace();
			return null ;
		}
	}
	//数据校验和计算：数据包中最后一位除到的数据为需要计算的校验和
	public static  byte getCheckNum(byte[] data) {
		byte checkNum = 0;
		// Adds every byte except the last and wraps modulo 256. For example, {0x10, 0xF5, 0x00}
		// gives 0x05. The last byte is skipped because it is the checksum slot.
		for (int i = 0; i < data.length - 1; i++) {
			checkNum += data[i];
		}
		checkNum = (byte)(checkNum&0xFF);
		return checkNum;
	}
	//数据校验和计算：所有字节都参与计算
	public static  byte getCheckNumNew(byte[] data) {
		byte checkNum = 0;
		// Adds every byte, including the last, with the same wrap modulo 256.
		for (int i = 0; i < data.length; i++) {
			checkNum += data[i];
		}
		checkNum = (byte)(checkNum&0xFF);
		return checkNum;
	}
	
	//微表更新数据中插入日期
	public static void insertDateBCD(byte[] data,int pos) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");  
		
		// The twelve time digits are read as hex text, so each digit pair becomes one BCD byte and
		// six bytes result. The data array needs room from pos to pos+5.
		byte[] date = Conversion.HexStringToByte( sdf.format(new Date()) );
		
		for(int i =0; i<date.length; i++) {
			data[i+pos] = date[i];
		}
		
	}
	//得到状态字
	public static   String getValveState(byte state) {
		StringBuffer result = new StringBuffer();
		// When bit 0x20 is set the text is the valve-closed text; otherwise it is the valve-open
		// text.
		if(  (state& 0x20) ==  0x20) {
			result.append("关阀");
		}
		else {
			result.append("开阀");
		}
		
		return result.toString();
	}
    //水司代码，表类型，表id、codeVersion、APPversion都不能有大小写字母
	public static boolean isLegalData(String data) {
		// Any letter A to F, in either case, fails the check, so only strings without hex letters
		// pass.
		if(data.contains("A") || data.contains("B") ||data.contains("C") ||data.contains("D") ||data.contains("E") ||data.contains("F")
		||data.contains("a") || data.contains("b") ||data.contains("c") ||data.contains("d") ||data.contains("e") ||data.contains("f")  ) {
			return false;
		}
		else {
			return true;
		}
	}
	
	
	public static byte[] noPackageDeEncrypt(byte[] data, int start , String key) {
		//数据包的解密
		// 1. 截取字节   2. 去掉0X10   3. 将截取后的字段拼接
				byte[] temp = deEncrypt(ByteArrayTools.subBytes(data, start , 16), key );
				temp = ByteArrayTools.subBytes(temp, 0, 14);
				byte[] result = new byte[start];
				
				for(int i = 0; i<result.length; i++) {
					result[i] = data[i];
				}
				result  = ByteArrayTools.addBytes(temp, result, result.length);

		
		return result;
	}
}
