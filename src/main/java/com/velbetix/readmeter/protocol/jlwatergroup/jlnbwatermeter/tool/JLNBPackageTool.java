/*
 * Frames and unframes the meter's binary packets. packing wraps a data area in start bytes 0xff
 * 0x13, the command code held by the base class, the first four barcode bytes, a one-byte sum
 * checksum and end byte 0xBB. unPacking checks only that checksum and returns the bytes between
 * offset 7 and the checksum. isEffectiveData separately checks the command flag, length byte, end
 * byte and barcode.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.tool;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Conversion;

/**
 * 水表通讯
 */
public class JLNBPackageTool extends BasePackageTool
{
	private static final byte[] sendCodeStart = {(byte)0xff,(byte)0x13};

	/*包结束符*/
	private static final byte codeEnd = (byte)0xBB;

	private byte[] barcode;

	/**
	 * Nine framing bytes: two start bytes, one command byte, four barcode bytes, the checksum and
	 * the end byte.
	 */
	private int iPackageLen = 9;

	public JLNBPackageTool(BarCode barCode)
	{
		// The device number is parsed as hex, so its length sets barcode's length; packing needs
		// at least 4 bytes, and isEffectiveData compares all of them.
		barcode = Conversion.HexStringToByte(barCode.getDeviceNo());
	}

	/**
	 * 封包
	 * @param data
	 * @return
	 */
	public byte[] packing(byte[] data)  {
		// Example: 2 data bytes give an 11-byte frame, with data at offsets 7 and 8, the checksum
		// at 9 and the end byte at 10.
		byte[] sendStr = new byte[data.length + iPackageLen];
		sendStr[0] = sendCodeStart[0];
		sendStr[1] = sendCodeStart[1];
		sendStr[2] = getCmdCode();
		sendStr[3] = barcode[0];
		sendStr[4] = barcode[1];
		sendStr[5] = barcode[2];
		sendStr[6] = barcode[3];

		for (int i = 0; i < data.length; i++)
		{
			sendStr[7 + i] = data[i];
		}
		byte[] beforeCheckNumData = new byte[sendStr.length - 2];
		for (int x = 0; x < beforeCheckNumData.length ; x++) {
			beforeCheckNumData[x] = sendStr[x];
		}
		byte checkNum = getCheckNum(beforeCheckNumData);
		sendStr[sendStr.length - 2] = checkNum;
		sendStr[sendStr.length - 1] = codeEnd;
		return sendStr;
	}

	public byte[] unPacking(byte[] recData) throws SceException {
		if (recData == null || recData.length < iPackageLen) {
			SceException sce = new SceException(this);
			sce.setExMsg("数据丢失");
			throw sce;
		}
		// A frame of exactly 9 bytes yields an empty data area.
		byte[] dataArea = new byte[recData.length - iPackageLen];
		byte[] dateBeforCheckNum = new byte[recData.length - 2];
		for (int i = 0;i < dateBeforCheckNum.length; i++) {
			dateBeforCheckNum[i] = recData[i];
		}

		byte checkNum = getCheckNum(dateBeforCheckNum);

		if (checkNum != recData[recData.length - 2]) {
			SceException sce = new SceException(this);
			sce.setExMsg("校验和错误");
			throw sce;
		}

		for (int x = 0;x < dataArea.length;x++) {
			dataArea[x] = recData[x + 7];
		}

		return dataArea;
	}

	public boolean isEffectiveData(byte[] recData) throws SceException {
		if (recData == null || recData.length < 11){
			SceException sce = new SceException(this);
			sce.setExMsg("数据丢失");
			throw sce;
		}
		if ((recData[7] & 0x80) != 0x80){
			SceException sce = new SceException(this);
			sce.setExMsg("命令码错误");
			throw sce;
		}
		// Offset 8 must equal the frame length minus the 9 framing bytes.
		if (((byte)(recData[8] & 0xff)) != (recData.length - iPackageLen)){
			SceException sce = new SceException(this);
			sce.setExMsg("数据长度错误");
			throw sce;
		}
		if (recData[recData.length - 1] != codeEnd) {
			SceException sce = new SceException(this);
			sce.setExMsg("结束符错误");
			throw sce;
		}
		for (int i = 0;i < barcode.length ;i++ ){
			if (barcode[i] != recData[i + 3]) {
				SceException sce = new SceException(this);
				sce.setExMsg("条码号不一致");
				throw sce;
			}
		}

		return true;
	}

	/**
	 * Byte addition wraps, leaving the sum modulo 256; for example, 0xff + 0x13 = 0x112 keeps
	 * 0x12.
	 */
	public static byte getCheckNum(byte[] data) {
		byte checkNum = 0;
		for (int i = 0;i < data.length;i++) {
			checkNum = (byte)(checkNum + data[i]);
		}

		return (byte) (checkNum & 0xff);
	}
}
