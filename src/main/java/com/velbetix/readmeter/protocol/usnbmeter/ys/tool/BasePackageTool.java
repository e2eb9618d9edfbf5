/*
 * Abstract framing contract: subclasses wrap a command body into a frame and unwrap replies, while
 * the base keeps a control code and a six-byte barcode between calls.
 */
package com.velbetix.readmeter.protocol.usnbmeter.ys.tool;

import com.velbetix.comm.Exception.SceException;

/**
 * 数据解析抽象类
 * 
 */
public abstract class BasePackageTool {
	
	private byte cmdCode = 0x00; // 控制码
	private byte[] bBarCode = new byte[6]; // 条码表号

	/**
	 * 将命令体进行打包
	 * 
	 * @param cmdContext
	 *            封装命令
	 * @return 包含明文呼叫命令
	 */
	public abstract byte[] packing(byte[] cmdContext);

	/**
	 * 将返回数据拆包
	 * 
	 * @param recData
	 *            返回数据
	 * @return 包含明文呼叫命令
	 */
	public abstract byte[] unPacking(byte[] recData) throws SceException;
	
	public byte getCmdCode() {
		return cmdCode;
	}

	public void setCmdCode(byte cmdCode) {
		// XORs into the current code instead of replacing it, so applying the same value twice
		// restores the earlier code; setCmdCodeRe overwrites it.
		this.cmdCode ^= cmdCode;
	}

	public void setCmdCodeRe(byte cmdCode) {
		this.cmdCode = (byte) (0x00 ^ cmdCode);
	}

	public byte[] getBarCode() {
		return bBarCode;
	}

	public void setBarCode(byte[] bBarCode) {
		this.bBarCode = bBarCode;
	}
	
}
