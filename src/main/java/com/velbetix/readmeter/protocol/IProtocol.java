package com.velbetix.readmeter.protocol;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;

public interface IProtocol {

	/**
	 * Builds the frame for the current package; reCoding builds it again for a resend.
	 */
	public byte[] coding() throws SceException;


	/**
	 * 重新编码，返回命令码
	 * @return
	 * @throws SceException
	 */
	public byte[] reCoding() throws SceException;

	public boolean check(byte[] readData);

	/**
	 * 解码，第二个参数是返回的表信息，用于解析结果中与之设置相关的部分
	 * 例如密钥更改后，需要将新密钥保存等
	 * @param returnCode  接收到的缓冲区
	 * @param meterInfo 保存返回结果的对象
	 */
	public void decoding(byte[] returnCode, BaseMeter meterInfo)
			throws SceException;
	



	/**
	 * 命令操作的包个数，用于多个包的抄表
	 * @return
	 */
	public int getCmdPackageCount();
	
	/**
	 * 重置命令包序号
	 */
	public void resetCommand();
	
	/**
	 * 返回读表的超时时间长度,单位秒
	 */
	public int getOutTimeSecond();
}
