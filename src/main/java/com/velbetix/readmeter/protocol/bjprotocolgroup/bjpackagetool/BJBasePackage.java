package com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool;

import com.velbetix.comm.meter.BaseMeter;

/**
 * This is the framing contract. packing wraps a command payload, unpacking strips a reply back to
 * its payload, and unpackingComm also applies the reply to the meter.
 */
public abstract class BJBasePackage {

	/**
	 * 封包 传入参数：cmdCodes @return 返回命令
	 */
	public abstract byte[] packing(byte[] cmdCodes);

	/**
	 * @overview 剥包 传入参数：rawDatas @return 剥包后的数据
	 */
	public abstract byte[] unpacking(byte[] rawDatas);

	/**
	 * 剥包并处理返回内容 传入参数：rawDatas, meterInfo
	 */
	public abstract void unpackingComm(byte[] rawDatas, BaseMeter meterInfo);

}
