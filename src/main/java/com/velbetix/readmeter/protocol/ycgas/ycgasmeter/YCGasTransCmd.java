/*
 * Passes a prepared frame through and updates it on resend. It routes each reply by its first byte
 * to the decoding of the matching YCGas command: 0xB3 valve, 0xB4 price, 0xC4 meter read. Those
 * decoders are built with fixed address strings, which the shown decoding methods never read.
 */
package com.velbetix.readmeter.protocol.ycgas.ycgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;

public class YCGasTransCmd extends TransparentCommand {

	public YCGasTransCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

	/*
	 * 重新下发命令时重新生成表时钟；当命令为指示性气表结算时，将其转换为气表启动
	 */
	@Override
	public byte[] reCoding() throws SceException {
		// A missing frame yields an empty array instead of null.
		byte[] code = getCoding();
		if (null == code) {
			return new byte[0];
		}
		switch (code[0]) {
		// For a meter-read frame, the time at offset 10 is refreshed and the second-block checksum
		// at byte 20 is recomputed with the same arguments YCGasGatherMeterCmd uses.
		case 0x44:
			// 重新设置表时钟
			get6ByteDateTime(code, 10);
			code[20] = getFlaseAddChecksum(code, 8, 12);
			break;
		case 0x4A:
			// 表指示性结算时，转换为气表启动
			code[0] = 0x44;
			// Changing byte 0 alters the header, so the header checksum in byte 7 must be
			// recomputed.
			code[7] = getFlaseAddChecksum(code, 0, 7);
			break;
		default:
			break;
		}
		return code;
	}

	@Override
	public byte[] coding() throws SceException {
		// First send and resend go through the same path.
		return reCoding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		switch (readData[0]) {
		case (byte) 0xB3:
			try {
				YCGasControlValueCmd controlValueCmd = new YCGasControlValueCmd("1234", "1234");
				controlValueCmd.decoding(readData, meter);
			} catch (SceException e) {
				e.printStackTrace();
			}
			break;
		case (byte) 0xB4:
			try {
				YCGasChangePriceCmd changePriceCmd = new YCGasChangePriceCmd("1234", "1234");
				changePriceCmd.decoding(readData, meter);
			} catch (SceException e) {
				e.printStackTrace();
			}
			break;
		case (byte) 0xC4:
			try {
				// A fresh instance works here because the multi-package stitching in its decoding
				// keeps state on the meter, not on the command.
				YCGasGatherMeterCmd cmd = new YCGasGatherMeterCmd("1234", "1234");
				cmd.decoding(readData, meter);
			} catch (SceException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void setPackageCountByCmdHead(byte[] cmdCoding) {		
		// One package regardless of the frame header.
		packageCount = 1;
	}
}
