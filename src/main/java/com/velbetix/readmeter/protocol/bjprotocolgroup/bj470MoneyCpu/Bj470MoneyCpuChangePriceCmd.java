/*
 * Builds the 32-byte change-price frame with command word 0x34. After the shared header it writes
 * the BCD start date at 16–19, the whole price and its hundredths at 20–21, then the gas-use
 * category, the price version and a checksum at 24. Replies are not decoded, and a resend rebuilds
 * the same frame.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.BJCommandHelper;

/**
 * 宝鸡470改价命令
 */
public class Bj470MoneyCpuChangePriceCmd extends ChangePriceCmd {

	@Override
	public byte[] coding() throws SceException {
		byte[] result = Conversion.CreateByteArray(32, 0);
		BJCommandHelper.setScCmdSameCode(result, this);
		
		// A null or empty start date aborts after the header is written, so no frame is returned.
		if (null == changePriceStartDate || "".equals(changePriceStartDate)) {
			SceException scEx = new SceException(this);
			scEx.writeLog("启动日期为空");
			throw scEx;
		}

		// 启动日期
		Conversion.stringToBCD(changePriceStartDate, result, 16, 4);
		// 气价：例如为15.3元每立方米，则气价字节1写入15、气价字节2写入30
		int itmp=(int)changePrice;
		// The int cast truncates, so 15.3 stores 15 here.
		result[20] = (byte)itmp;
		// The fraction goes in as hundredths, rounded to absorb float error: 15.3 gives 0.3 × 100
		// = 30 in byte 21.
		itmp=Math.round((changePrice-itmp)*100.0F);
		result[21] = (byte)itmp;
		// 用气类别
		result[22] = useGasType;

		//气价版本
		result[23] = changePriceVer[0];

		// 校验和
		result[24] = getFlaseAddChecksum(result, 8, 16);

		return result;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		
	}
	
	/**
	 * Sets the one-byte command word 0x34 that the helper copies into index 0.
	 */
	public Bj470MoneyCpuChangePriceCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
		byte[] btmp = new byte[1];
		btmp[0] = 0x34;
		this.setCmdHead(btmp);
		
	}
}
