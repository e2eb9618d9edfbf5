/*
 * Contract for the link that carries command frames to meters. Its methods cover setting up and
 * opening the device, sending byte frames, passing incoming bytes to an IOnReadDataListener, and
 * closing and freeing it again. It also exposes send and poll intervals, a timeout setter and
 * meter-specific parameters.
 */
package com.velbetix.readmeter.datalink;

import com.velbetix.comm.meter.BaseMeter;

/**
 * 数据连接层
 * 
 */
public interface IDataLink {

	/*
	 * 在使用发送器发送数据,比如均衡仪
	 * 
	 */
	public void initDevice();
	public void openPort();

	public void setConfig();

	public void sendMessage(byte[] arrCmd);

	/**
	 * 关闭抄表串口端口的串口通讯端口与友善720的连接
	 */
	public void closePort();

	/**
	 * 释放抄表串口
	 */
	public void freeDevice();

	public void setOnReadDataListener(IOnReadDataListener onReadDataListener);

	public void enableAndDisableRead();

	public boolean isDeviceInit();
	public boolean isPortOpen();

	public int getSendCmdInterval();
	public int getPollInterval();
	
	/**
	 * 返回密钥版本
	 * 
	 * @return
	 */
	public String getKeyVer();



	public void closeTimer();

	/**
	 * 设置串口通讯超时时间
	 * 
	 * @param timeOutSecond
	 */
	public void setTimeOutSecond(int timeOutSecond);

	public void setParaByMeter(BaseMeter sceMeterInfo);
}
