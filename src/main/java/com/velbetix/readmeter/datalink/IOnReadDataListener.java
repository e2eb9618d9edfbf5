/*
 * Single callback that takes a byte buffer and a length for incoming data.
 */
package com.velbetix.readmeter.datalink;

/**
 * 通讯端口的数据上抛接口
 * 
 */
public interface IOnReadDataListener {
	public void onReadData(byte[] data, int length);
}
