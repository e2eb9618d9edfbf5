/*
 * Wraps and unwraps meter frames. packing puts a start byte, the 6-byte bar code, a 2-byte area
 * length and the command code in front of the data area, and a checksum and end byte after it.
 * When the key is long enough, packing first builds an inner block of length, command, data and
 * checksum, and encrypts it. unPacking checks the length, bar code and checksum in that order,
 * then either returns the area or decrypts it and checks the inner block. The bar code is fixed at
 * construction, and the command code comes from the base tool's state, so it must be set before
 * packing.
 */
package com.velbetix.readmeter.protocol.ts.iotmeter.tools;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.usnbmeter.ys.tool.BasePackageTool;

/**
 * 物联网表数据协议工具：68 | 6字节条码 | 2字节数据区长度 | 命令码 | 数据区 | 校验和 | 16，
 * 长度高字节在前。密钥为32位十六进制时，数据区是(2字节数据长度, 命令码, 数据, 校验和)的AES密文，
 * 否则数据区为明文数据。
 */
public class TSIOTPackageTool extends BasePackageTool {

	private static final byte codeStart = 0x68; // 起始码
	private static final byte codeEnd = 0x16; // 结束码
	/**
	 * The 12 bytes are start 1, bar code 6, length 2, command 1, checksum 1 and end 1.
	 */
	private static final int iPackageLen = 12; // 数据区以外的字节数
	private String key; // 密钥

	public TSIOTPackageTool(String barCode, String key) {
		ByteArrayTools.insertSubArray(Conversion.HexStringToByte(barCode), 0, getBarCode(), 0, 6);
		this.key = key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	// 密钥为空或者去掉空格后长度不足32，不加密
	private boolean isEncrypt() {
		// Spaces are removed before measuring, so a 32-digit key written in groups still turns
		// encryption on.
		return key != null && key.replace(" ", "").length() >= 32;
	}

	@Override
	public byte[] packing(byte[] cmdContext) {
		byte[] area = cmdContext;
		if (isEncrypt()) {
			// The inner block adds 4 bytes: 2 length bytes, the command and a checksum. For
			// example, 5 data bytes make a 9-byte block.
			area = new byte[cmdContext.length + 4];
			ByteArrayTools.insertBytes(Conversion.intToHex(cmdContext.length, 2), area, 0);
			area[2] = getCmdCode();
			ByteArrayTools.insertBytes(cmdContext, area, 3);
			// The inner checksum is computed over the whole block while its own last byte is still
			// zero.
			area[area.length - 1] = TSZhiDuNewCmdTools.getCheckNum(area);
			area = TSZhiDuNewCmdTools.encrypt(area, key.replace(" ", ""));
		}
		// The length field counts only the area as sent, so after encryption it is the cipher
		// length, not the data length.
		byte[] result = new byte[area.length + iPackageLen];
		result[0] = codeStart;
		ByteArrayTools.insertBytes(getBarCode(), result, 1);
		ByteArrayTools.insertBytes(Conversion.intToHex(area.length, 2), result, 7);
		result[9] = getCmdCode();
		ByteArrayTools.insertBytes(area, result, 10);
		// The outer checksum is computed over every byte except the end byte, while its own slot
		// is still zero.
		result[result.length - 2] = TSZhiDuNewCmdTools.getCheckNum(ByteArrayTools.subBytes(result, 0, result.length - 1));
		result[result.length - 1] = codeEnd;
		return result;
	}

	/**
	 * 返回明文数据；解密失败时返回null。不要求返回的命令码与本命令一致。
	 */
	@Override
	public byte[] unPacking(byte[] recData) throws SceException {
		// A null frame fails the check and is refused with a SceException before the bar code loop
		// reads it.
		check(recData != null && Conversion.HexByteToInt(recData, 7, 2) == recData.length - iPackageLen, "数据长度错误");
		for (int i = 0; i < getBarCode().length; i++) {
			check(getBarCode()[i] == recData[i + 1], "条码号不一致");
		}
		check(TSZhiDuNewCmdTools.getCheckNum(ByteArrayTools.subBytes(recData, 0, recData.length - 1)) == recData[recData.length - 2], "校验和错误");
		// The area runs from offset 10 and is the frame length minus 12, which is the same size
		// the length field was checked against.
		byte[] area = ByteArrayTools.subBytes(recData, 10, recData.length - iPackageLen);
		if (!isEncrypt()) {
			return area;
		}
		area = TSZhiDuNewCmdTools.deEncrypt(area, key.replace(" ", ""));
		if (area == null) {
			return null;
		}
		int len = Conversion.HexByteToInt(area, 0, 2);
		// Only len + 4 has to fit, so bytes after the inner block are ignored. For example, a
		// 16-byte decrypted area with len 5 uses 9 bytes.
		check(len + 4 <= area.length, "数据长度错误");
		check(TSZhiDuNewCmdTools.getCheckNum(ByteArrayTools.subBytes(area, 0, len + 4)) == area[len + 3], "校验和错误");
		// The inner length and command bytes are dropped, so only the data bytes are returned.
		return ByteArrayTools.subBytes(area, 3, len);
	}

	private void check(boolean ok, String exMsg) throws SceException {
		if (!ok) {
			SceException sce = new SceException(this);
			sce.setExMsg(exMsg);
			throw sce;
		}
	}
}
