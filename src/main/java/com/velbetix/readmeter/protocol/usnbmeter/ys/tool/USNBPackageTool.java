/*
 * Frames and checks replies for one meter identified by a barcode string. The constructor keeps
 * part of that barcode as bytes. isEffectiveData checks a reply's length, command flag, length
 * byte, end marker and barcode, and throws SceException on the first failure. unPacking compares
 * the additive checksum from getCheckNum with byte 46 of the reply and returns the reply unchanged
 * when they match.
 */
package com.velbetix.readmeter.protocol.usnbmeter.ys.tool;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;

public class USNBPackageTool extends BasePackageTool {

	private static final byte[] codeStart = { (byte) 0xAA, (byte) 0x11 }; // 起始码
	private static final byte codeEnd = (byte) 0xBB; // 结束码
	
	private byte[] barcode;
	private int iPackageLen = 43; // 返回数据长度
		
	public USNBPackageTool(String barCode) {		
		// Keeps the characters at indexes 2 through 9; a string shorter than ten characters makes
		// substring throw.
		barCode = barCode.substring(2, 10);
		barcode = Conversion.HexStringToByte(barCode);
	}
	
	@Override
	public byte[] packing(byte[] cmdContext) {
		byte[] sendStr = new byte[cmdContext.length + iPackageLen + 4];
		
		return sendStr;
	}

	@Override
	public byte[] unPacking(byte[] recData) throws SceException {
		// 校验码校验
		byte[] tempDate = new byte[recData.length - 1];
		for (int i = 0; i < tempDate.length; i++) {
			tempDate[i] = recData[i];
		}
		// getCheckNum also drops its own last element, so the sum covers recData[0] to
		// recData[length-3]; for a 48-byte reply that is bytes 0 to 45, compared against byte 46.
		byte calCheckNum = getCheckNum(tempDate);
		if (calCheckNum != recData[46]) {
			SceException sce = new SceException(this);
			sce.setExMsg("校验和错误");
			throw sce;
		}
		
		return recData;
	}
	
	public boolean isEffectiveData(byte[] recData) throws SceException {
		// 检验数据长度
		if (recData == null || recData.length < 11) {
			SceException sce = new SceException(this);
			sce.setExMsg("数据丢失");
			throw sce;
		}

		// 命令码检验 
		if ((recData[7] & 0x80 ) != 0x80) {
			SceException sce = new SceException(this);
			sce.setExMsg("命令码错误");
			throw sce;
		}
		
		// 数据长度检验
		if ((byte)(recData[8] & 0xff)!= recData.length - iPackageLen) {
			SceException sce = new SceException(this);
			sce.setExMsg("数据长度错误");
			throw sce;
		}
		
		// 结束符检验
		if (recData[recData.length - 1] != codeEnd) {
			SceException sce = new SceException(this);
			sce.setExMsg("结束符错误");
			throw sce;
		}				
		
		// 条码号一致性检验
		for (int i = 0; i < barcode.length; i ++) {
			if (barcode[i] != recData[i + 3]) {
				SceException sce = new SceException(this);
				sce.setExMsg("条码号不一致");
				throw sce;
			}
		}
		
		return true;
	}
	
	/**
	 * 校验和计算
	 * 
	 * @param data
	 *            返回数据
	 * @return 校验和
	 */
	public static byte getCheckNum(byte[] data) {
		byte checkNum = 0;
		// Sums every element except the last and wraps modulo 256 in the byte; {0x10, 0x20, 0x30}
		// gives 0x30.
		for (int i = 0; i < data.length - 1; i++) {
			checkNum += data[i];
		}
		return (byte) (checkNum & 0xFF);
	}
}
