/*
 * Gets the outgoing bytes as a buffer, an offset and a length, not a trimmed array.
 */
package com.velbetix.readmeter;

/*
 * 用于在ReadMeter线程中注册，在SendThread中调用发送数据前触发此接口代码
 * 
 * 
 */
public interface IOnSendingCmdListener {
	public void onSendingCmdListener(byte[] sendCode,int sendOffset,int sendLength);
}
