/*
 * Fills bytes 0–15 that every command in this group shares: command word, a space byte, two-byte
 * concentrator and meter addresses, a space byte, a checksum, the concentrator address again, and
 * six date-time bytes from index 10.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.readmeter.protocol.BaseCommand;

/**
 * The array needs at least 16 bytes, and the checksum at index 7 is computed only after bytes 0–6
 * have been filled.
 */
public class BJCommandHelper {

	/**
	 * 填写各命令共用的命令字、地址及时间部分
	 * 
	 * @throws SceException
	 */
	public static void setScCmdSameCode(byte[] cmd, BaseCommand baseCmd) throws SceException {
		// 命令字
		cmd[0] = baseCmd.getCmdHead()[0];

		// 空格
		cmd[1] = baseCmd.getSpace()[0];

		// 源集中器地址
		cmd[2] = baseCmd.getDeviceNoByte()[0];
		cmd[3] = baseCmd.getDeviceNoByte()[1];

		// 目标燃气表地址
		cmd[4] = baseCmd.getNoteNoByte()[0];
		cmd[5] = baseCmd.getNoteNoByte()[1];

		// 空格
		cmd[6] = baseCmd.getSpace()[0];
		// 校验和
		cmd[7] = baseCmd.getFlaseAddChecksum(cmd);

		// 源分支地址，填写集中器编号
		cmd[8] = baseCmd.getDeviceNoByte()[0];
		cmd[9] = baseCmd.getDeviceNoByte()[1];

		// 日期时间从位置10开始写入6个字节
		baseCmd.get6ByteDateTime(cmd, 10);
	}

}
