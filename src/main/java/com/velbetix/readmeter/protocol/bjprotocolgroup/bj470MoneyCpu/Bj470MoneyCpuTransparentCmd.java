/*
 * Sends a frame built elsewhere, changing it only for the multi-package command words 0x44, 0x45
 * and 0x46. setPackageCountByCmdHead sets the package total and resets the counter. coding
 * advances packageNo, and reCoding writes it into byte 16 of the stored frame and recomputes the
 * checksum. Replies are routed by command word to the valve or gather decoders. Any other frame is
 * treated as a single package that is both the head and finished.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;

/**
 * 宝鸡燃气表模拟透传的命令，只需要把一层操作委托给对应的命令就可以了
 */
public class Bj470MoneyCpuTransparentCmd extends TransparentCommand {

	@Override
	public byte[] coding() throws SceException {
		// With no stored frame, an empty array is returned and packageNo is left as it was.
		byte[] coding = getCoding();
		if (null == coding)
			return new byte[0];

		// 多包命令先推进包编号
		switch (coding[0]) {
		// Each multi-package word advances the counter the same way: with packageCount 3,
		// packageNo goes 1, 2, 3 and then back to 1.
		case 0x44:
			packageNo = (packageNo % packageCount) + 1;
			break;
		case 0x45:
			packageNo = (packageNo % packageCount) + 1;
			break;
		case 0x46:
			packageNo = (packageNo % packageCount) + 1;
			break;
		default:
			break;
		}

		return reCoding();
	}

	@Override
	public void setCoding(byte[] coding) {
		super.setCoding(coding);
	}

	/**
	 * 设置当前命令的包个数，一般只有多包方式才使用
	 */
	public void setPackageCount(int count) {
		packageCount = count;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			switch (readData[0]) {
			case (byte) 0xB3:// 查询阀门状态
				// The addresses given to this temporary command are fixed values; only its
				// decoding is used.
				Bj470MoneyCpuControlValveCmd cmdTmp = new Bj470MoneyCpuControlValveCmd("1234", "1234");
				cmdTmp.decoding(readData, meter);
				break;
			case (byte) 0xC4:// 抄表返回
				Bj470MoneyCpuGatherMeterCmd cmdTmp1 = new Bj470MoneyCpuGatherMeterCmd("1234", "1234");
				cmdTmp1.setCmdPackageSerialNo(this.getCmdPackageSerialNo());
				cmdTmp1.decoding(readData, meter);
				break;
			// Daily and monthly replies are recognised but not decoded, matching those commands'
			// own empty decoding.
			case (byte) 0xC5:// 抄日返回
				break;
			case (byte) 0xC6:// 抄月返回
				break;
			default:
				break;
			}
		} catch (SceException e1) {
			// Only the constructors above can throw here. In that case the trace is printed and
			// the reply goes undecoded.
			e1.printStackTrace();
		}
	}

	/**
	 * 根据命令字设置多包命令的总包数，并重置包编号
	 */
	@Override
	protected void setPackageCountByCmdHead(byte[] cmdCoding) {
		// Resetting to 0 makes the next coding call send package 1. Unrecognised command words get
		// a total of 1.
		packageNo = 0;

		switch (cmdCoding[0]) {
		case 0x44:
			packageCount = 6;
			break;
		case 0x45:
			packageCount = 10;
			break;
		case 0x46:
			packageCount = 3;
			break;
		default:
			packageCount = 1;
			break;
		}
	}

	@Override
	public byte[] reCoding() throws SceException {
		byte[] coding = getCoding();
		if (null == coding)
			return new byte[0];

		// 多包命令写入包编号并重算校验和
		switch (coding[0]) {
		case (byte) 0x44:
			// The package number is written into the stored frame itself. Each checksum uses the
			// same span and position as the matching request builder: 8,12 at byte 20 for 0x44,
			// and 8,10 at byte 18 for 0x45 and 0x46.
			coding[16] = (byte) (packageNo & 0xFF);
			coding[20] = this.getFlaseAddChecksum(coding, 8, 12);
			break;
		case (byte) 0x45:
		case (byte) 0x46:
			coding[16] = (byte) (packageNo & 0xFF);
			coding[18] = this.getFlaseAddChecksum(coding, 8, 10);
			break;
		default:
			break;
		}

		return coding;
	}

	@Override
	public boolean returnIsFinish(byte[] returnCode) {
		boolean result = true;

		switch (returnCode[0]) {
		case (byte) 0xC4:
		case (byte) 0xC5:
		case (byte) 0xC6:
			// packageCount is cast to byte so the comparison uses the same signed byte form the
			// reply holds.
			result = (returnCode[16] == (byte) packageCount);
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public boolean sendCmdIsHeadPackage(byte[] sendCmdCode) {
		boolean result = true;

		switch (sendCmdCode[0]) {
		case 0x44:
		case 0x45:
		case 0x46:
			// For the multi-package words, only the frame carrying package number 1 counts as the
			// head.
			result = (sendCmdCode[16] == 1);
			break;
		default:
			break;
		}

		return result;
	}

	public Bj470MoneyCpuTransparentCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

}
