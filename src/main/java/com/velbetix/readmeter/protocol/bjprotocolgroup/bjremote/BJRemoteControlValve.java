/*
 * Sends a single-frame valve open or close command and reads back the result code. keyA and keyB
 * must both be set, with at least 6 bytes each, before coding() is called. Their combination and
 * the valve action form the 7-byte data field, which BJRemoteCmdHelper wraps with control code
 * 0x14 and function code 0x41.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BJRemoteValveMeter;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.ECmdStatus;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;

public class BJRemoteControlValve extends ControlValveCmd {
	private BJRemoteCmdHelper cmdHelper;
	private byte[] keyA;
	private byte[] keyB;

	public BJRemoteControlValve(String deviceNo, String noteNo)
			throws SceException {
		super(deviceNo, noteNo);
		this.packageNo = 0;
		// 控阀命令
		this.cmdHelper = new BJRemoteCmdHelper(deviceNo, noteNo, (byte) 0x14,
				(byte) 0x41);

		this.packageCount = 1;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return this.coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] dataField = new byte[7];

		for (int i = 0; i < 6; i++) {
			// Each key byte is the inverse of the XOR of the two keys. For example, 0x0F and 0x03
			// give XOR 0x0C, and inverted that is 0xF3.
			dataField[i] = (byte) ~(keyA[i] ^ keyB[i]);
		}

		// Only an off movement writes 0x55. Every other movement writes 0xAA.
		if (this.getValveMovement() == EValveMovement.off) {
			// 关阀
			dataField[6] = 0x55;
		} else {
			// 开阀
			dataField[6] = (byte) 0xAA;
		}

		byte[] result = cmdHelper.createCmdCode(dataField);
		Log.i("BJRemoteControlValve_coding", result);

		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if (null == meter) {
			return;
		}

		if (!(meter instanceof BJRemoteValveMeter)) {
			return;
		}

		// Index 19 holds the result, so at least 20 bytes are needed.
		if (readData == null || readData.length < 20) {
			return;
		}

		BJRemoteValveMeter bjMeter = (BJRemoteValveMeter) meter;

		this.cmdHelper.getMeterTimeFromData(readData, bjMeter);

		// A result of 0, 1 or 2 maps to success, check-code error or key error. Any other value
		// leaves the command status as it was.
		switch (readData[19]) {
		case 0:
			bjMeter.setCmdStatus(ECmdStatus.success);
			break;
		case 1:
			bjMeter.setCmdStatus(ECmdStatus.checkCodeErr);
			break;
		case 2:
			bjMeter.setCmdStatus(ECmdStatus.keyErr);
			break;
		}
	}

	/**
	 * @return keyA
	 */
	public byte[] getKeyA() {
		return keyA;
	}

	/**
	 * @param keyA
	 *            设置 keyA
	 */
	public void setKeyA(byte[] keyA) {
		this.keyA = keyA;
	}

	/**
	 * @return keyB
	 */
	public byte[] getKeyB() {
		return keyB;
	}

	/**
	 * @param keyB
	 *            设置 keyB
	 */
	public void setKeyB(byte[] keyB) {
		this.keyB = keyB;
	}

}
