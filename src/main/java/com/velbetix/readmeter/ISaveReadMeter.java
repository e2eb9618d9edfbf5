/*
 * Persistence hooks: both send and receive records arrive as ReadMeterReturnInfo.
 */
package com.velbetix.readmeter;

//保存抄表的发送信息与接收信息,两个Info中都已经包含时间、发送帧、接收帧
public interface ISaveReadMeter {
	public void saveSendInfo(ReadMeterReturnInfo rmri);
	public void saveReceiveInfo(ReadMeterReturnInfo rmri);
}
