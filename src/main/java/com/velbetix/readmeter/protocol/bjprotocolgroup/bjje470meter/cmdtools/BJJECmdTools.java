/*
 * Helpers for this meter family: a null check before decoding, splitting twelve 3-byte month
 * totals, and a 4-byte MAC that uses DES in CBC mode with an 8-byte factor drawn from
 * SecureRandom.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 北京金额表命令工具; subBytes, insertBytes, addBytes 继承自 ByteArrayTools
 */
public class BJJECmdTools extends ByteArrayTools {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 有表对象可解码时返回 true, 不判断类型
	 */
	public static boolean isReadyUnpacking(BaseMeter meter) {
		return meter != null;
	}

	/**
	 * 12个月用量, 每月3字节, 高字节在前, 从偏移0开始
	 */
	public static int[] getTotalMonthUsedVolume(byte[] data) {
		int[] result = new int[12];
		for (int i = 0; i < result.length; i++) {
			// The data needs at least 36 bytes, because month i is read from bytes 3i to 3i+2.
			result[i] = Conversion.HexByteToInt(data, i * 3, 3);
		}
		return result;
	}

	/**
	 * 构造MAC的8字节因子, 每次调用重新随机生成
	 */
	public static byte[] getMacConstant() {
		byte[] constant = new byte[8];
		// A new factor is drawn on every call, so the caller has to keep the same array for every
		// MAC that must match.
		RANDOM.nextBytes(constant);
		return constant;
	}

	/**
	 * 4字节MAC: 以因子为DES密钥, CBC零向量, 数据补 0x80 再补零到8的整数倍, 取最后一块的前4字节。
	 * 不改动参数。
	 */
	public static byte[] getMAC(byte[] data, byte[] constant) throws SceException {
		// At least one padding byte is always added. For example, 5 data bytes pad to 8, and 8
		// data bytes pad to 16 with 0x80 at index 8.
		byte[] padded = new byte[(data.length / 8 + 1) * 8];
		System.arraycopy(data, 0, padded, 0, data.length);
		padded[data.length] = (byte) 0x80;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(constant, "DES"), new IvParameterSpec(new byte[8]));
			// With a zero IV, CBC chains the blocks, so the last cipher block depends on every
			// padded byte. Its first 4 bytes become the MAC.
			return subBytes(cipher.doFinal(padded), padded.length - 8, 4);
		} catch (GeneralSecurityException e) {
			// Any GeneralSecurityException, including a key that DES rejects, is wrapped in a
			// SceException that keeps the cause.
			SceException scEx = new SceException(BJJECmdTools.class);
			scEx.setBeginEx(e);
			scEx.setExMsg("MAC计算失败");
			throw scEx;
		}
	}
}
