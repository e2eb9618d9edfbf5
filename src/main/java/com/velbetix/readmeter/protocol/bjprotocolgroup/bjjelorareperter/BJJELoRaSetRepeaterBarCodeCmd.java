/*
 * Builds and decodes a LoRa frame that sets a repeater's bar code. The constructor stores command
 * code 0x34 both here and on the shared package tool. coding() makes a 6-byte payload and hands it
 * to that tool for framing. decoding() unwraps the reply with the same tool and writes either
 * failure details or the confirmed bar code onto a BjLoRaMoneyConcentrator.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjelorareperter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.BjLoRaMoneyConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentartorCmdPackage;

/**
 * 设置LoRa中继器地址
 * 
 */
public class BJJELoRaSetRepeaterBarCodeCmd extends GatherMeterCmd {
	private BJJELoRaConcentartorCmdPackage packageTool;
	private byte cmdCode;
	private byte zoneBit;
	private String barCode;

	public BJJELoRaSetRepeaterBarCodeCmd(
			BJJELoRaConcentartorCmdPackage packageTool, BarCode setBarCode) {
		this.packageTool = packageTool;
		// 命令码
		this.cmdCode = 0x34;
		// 表类
		this.zoneBit = 0x10;
		// The package tool is shared, so setting its command code here affects every later
		// packing() call made through that same tool.
		this.packageTool.setCmdCode(this.cmdCode);
		// 表条码
		this.barCode = setBarCode.getCode();
	}

	public byte getCmdCode() {
		return this.cmdCode;
	}

	public byte getZoneBit() {
		return this.zoneBit;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return this.coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// The payload is the command code, the zone byte, then the last four bar-code bytes in
		// their original order. The bar code must therefore hold at least 8 hex digits, or the
		// indexes below go below zero.
		byte[] sendData = new byte[6];
		sendData[0] = this.cmdCode;
		sendData[1] = this.zoneBit;

		// 条码最后4个字节
		byte[] temp = Conversion.HexStringToByte(this.barCode);
		sendData[2] = temp[temp.length - 4];
		sendData[4] = temp[temp.length - 2];
		sendData[3] = temp[temp.length - 3];
		sendData[5] = temp[temp.length - 1];

		return this.packageTool.packing(sendData);
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// Replies for any other meter type are ignored.
		if (null == meter || !(meter instanceof BjLoRaMoneyConcentrator)) {
			return;
		}
		readData = this.packageTool.unpacking(readData);
		if (readData == null || readData.length < 6) {
			return;
		}

		BjLoRaMoneyConcentrator iConcentrator = (BjLoRaMoneyConcentrator) meter;
		// A reply starting with 0xC1 carries failure details and needs at least 12 bytes. Any
		// other first byte is read as the new bar code, taken from bytes 2 to 5 as 8 hex digits.
		if (readData[0] == (byte) 0xC1) {
			if (readData.length < 12) {
				return;
			}
			iConcentrator.setFailZoneBit1(readData[2]);
			iConcentrator.setFailZoneBit2(readData[3]);

			iConcentrator.setFailEquipmentBarCode(Conversion.HexByteToString(
					readData, 4, 4, ""));

			iConcentrator.setNullMeterNo(Conversion.HexByteToString(readData, 8,
					4, ""));
		} else {
			iConcentrator.setBarCode(new BarCode8(Conversion.HexByteToString(
					readData, 2, 4, "")));
		}
	}
}
