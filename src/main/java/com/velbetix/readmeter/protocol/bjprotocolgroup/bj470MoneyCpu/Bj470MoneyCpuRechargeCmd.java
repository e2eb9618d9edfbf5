/*
 * Builds the recharge frame: the shared header, the recharge amount truncated to an int in three
 * bytes at 16–18, two zero bytes and a checksum at 21. Decoding stores the three reply bytes from
 * index 16 as the meter's last recharge.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.Bj470MoneyCpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.RechargeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.BJCommandHelper;

/**
 * 宝鸡电子阀们充值实现
 */
public class Bj470MoneyCpuRechargeCmd extends RechargeCmd {

	@Override
	public byte[] coding() throws SceException {
		// 长度根据协议固定
		byte[] result = Conversion.CreateByteArray(32, 0);
		BJCommandHelper.setScCmdSameCode(result, this);

		// 充值的气量/金额
		result[16] = (byte) (((int) getRecharge() & 0XFFFFFF) >> 16);
		result[17] = (byte) (((int) getRecharge() & 0XFFFF) >> 8);
		result[18] = (byte) ((int) getRecharge() & 0XFF);

		// 钱表追量2字节
		result[19] = 0;
		result[20] = 0;

		// 校验和
		result[21] = getFlaseAddChecksum(result, 8, 13);

		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		Bj470MoneyCpuMeter bjMeter = (Bj470MoneyCpuMeter) meter;
		bjMeter.setLastRecharge(Conversion.HexByteToInt(readData, 16, 3));
	}

	@Override
	public byte[] reCoding() throws SceException {
		// A resend rebuilds the frame from the current recharge value.
		return coding();
	}

	public Bj470MoneyCpuRechargeCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

}
