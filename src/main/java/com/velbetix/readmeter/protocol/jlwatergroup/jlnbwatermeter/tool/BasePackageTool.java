package com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.tool;

import com.velbetix.comm.Exception.SceException;

/**
 * 水表通讯格式
 */
public abstract class BasePackageTool {
	/**
	 * 命令码
	 */
	private byte cmdCode = 0x00;
	 /**
	  * 条码 水表表号
	  */
	private byte[] bBarCode = new byte[6];
	/**
	 * 封装 
	 */
	public abstract byte[] packing(byte[] data);
	 
	/**
	 * 解析
	 */
	public abstract byte[] unPacking(byte[] recData) throws SceException;
	
	/**
	 * 命令码
	 * @return
	 */
	public byte getCmdCode() {
		return cmdCode;
	} 

	/**
	 * 命令码（与当前值异或）
	 * @param cmdCode
	 */
	public void setCmdCode(byte cmdCode) {
		this.cmdCode ^= cmdCode;
	} 
 
	/**
	 * 重置命令码
	 * @param cmdCode
	 */
	public void setCmdCodeRe(byte cmdCode) {
		this.cmdCode =(byte) (0x00 ^cmdCode);
	}
    
	/**
	 * 条码
	 * @return
	 */
	public byte[] getBarCode() {
		return bBarCode;
	}
 
	/**
	 * 条码 
	 * @param bBarCode
	 */
	public void setBarCode(byte[] bBarCode) {
		this.bBarCode = bBarCode; 
	}

}
