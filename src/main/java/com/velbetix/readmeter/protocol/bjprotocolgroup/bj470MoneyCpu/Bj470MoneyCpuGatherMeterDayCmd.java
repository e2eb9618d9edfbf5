/*
 * Requests daily data with command word 0x45 over ten packages. It reuses the parent's package
 * counter, finish test and head test. The request is shorter than the parent's: the meter type
 * goes at byte 17 and the checksum at 18.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.BJCommandHelper;

/**
 * 宝鸡电子表抄表日数据，属于多包聚合命令
 */
public class Bj470MoneyCpuGatherMeterDayCmd extends Bj470MoneyCpuGatherMeterCmd {

	@Override
	public byte[] reCoding() throws SceException {
		// Computes the same next number as the parent without storing it. With packageCount 10,
		// packageNo 10 sends package 1.
		int packageNoTemp = (packageNo % packageCount) + 1;

		// 长度根据协议固定
		byte[] result = Conversion.CreateByteArray(32, 0);
		BJCommandHelper.setScCmdSameCode(result, this);

		//数据包编号
		result[16] = (byte) (packageNoTemp & 0xFF);
		
		// 表类型
		result[17] = meterType;

		// 校验和
		result[18] = this.getFlaseAddChecksum(result, 8, 10);
		return result;
	}

	/**
	 * Overrides the parent's decoding, so daily replies never change the meter.
	 */
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
	}

	public Bj470MoneyCpuGatherMeterDayCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
		// Command word 0x45. packageCount 10 replaces the parent's 6.
		getCmdHead()[0] = 0x45;
		// 用以宝鸡电子燃气表使用，日累计有10个包
		packageCount = 10;
	}

}
