/*
 * Writes a new 9-byte factory number to the meter under command code 0x13 and function code 0x32,
 * and stores the number echoed in the reply on the meter. The constructor passes the hex string to
 * setFactoryNo, and coding later sends the stored bytes as the first nine payload bytes,
 * zero-filling the rest.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

/**
 * 设置出厂编号
 */
public class BJJESetFactoryNumberCmd extends GatherMeterCmd {

	public byte[] getFactoryNo() {
		return factoryNo;
	}

	/**
	 * 设置新的出厂编号，参数为十六进制字符串
	 * @param newFactoryNo
	 */
	public void setFactoryNo(String newFactoryNo) {
		// A null string leaves the previous number in place, which is nine zero bytes right after
		// construction.
		if (newFactoryNo != null) {
			byte[] factoryNo = Conversion.HexStringToByte(newFactoryNo);
			// 不足9字节时高位补0, 数值不变
			if (factoryNo.length < 9) {
				// For a string that yields two bytes, the copy offset is 9 - 2 = 7, so they land
				// at indices 7 and 8 after seven zeros.
				byte[] padded = new byte[9];
				System.arraycopy(factoryNo, 0, padded, 9 - factoryNo.length, factoryNo.length);
				factoryNo = padded;
			}
			for (int i = 0; i < this.factoryNo.length; i++) {
				this.factoryNo[i] = factoryNo[i];
			}
			this.factoryNo = factoryNo;
		}
	}

	private BJJELoRaCmdPackage packageTool;
	/**
	 * Initialised before the constructor body runs, so the setFactoryNo call in the constructor
	 * copies into a 9-byte array.
	 */
	private byte[] factoryNo = new byte[9];

	public BJJESetFactoryNumberCmd(BJJELoRaCmdPackage packageTool, String newFactoryNo) {
		super();
		this.packageTool = packageTool;
		this.packageTool.setCmdCode((byte) 0x13);
		this.packageTool.setFunctionCode((byte) 0x32);
		this.packageNo = 0;
		this.packageCount = 1;
		setFactoryNo(newFactoryNo);
	}

	@Override
	public byte[] reCoding() throws SceException {

		return coding();
	}

	@Override
	public byte[] coding() throws SceException {

		byte[] result;
		result = new byte[41];

		// Only the first nine bytes are sent, whatever the stored array's length.
		for (int i = 0; i < 9; i++) {
			result[i] = factoryNo[i];
		}

		for (int i = 9; i < result.length; i++) {
			result[i] = 0;
		}

		result = packageTool.packing(result);

		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {

		if(!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}
		
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;

		readData = packageTool.unpacking(readData);

		// The reply's first nine bytes become a hex string with no separator; shorter replies are
		// ignored.
		if (readData == null || readData.length < 9) {
			return;
		}
		bjMeter.setNewFactoryNo(Conversion.HexByteToString(readData, 0, 9, ""));

	}

	

}
