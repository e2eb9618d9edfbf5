/*
 * Sends a recharge amount to the meter under command code 0x16 and function code 0x61 in a single
 * package, and records the meter's recharge status from the reply. coding places the four amount
 * bytes first, inserts the constant from BJJECmdTools at offset 4, computes a MAC over the amount
 * and that constant, inserts it at offset 12 and zeroes the payload from byte 21 before framing.
 * The amount comes from the two-argument constructor or from setRechargeValue.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.readmeter.protocol.basecommad.RechargeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJERechargeCmd extends RechargeCmd{

	public byte[] getRechargeValue() {
		return rechargeValue;
	}

	/**
	 * Stores the array by reference; coding reads its first four bytes, so it must hold at least
	 * four.
	 */
	public void setRechargeValue(byte[] rechargeValue) {
		this.rechargeValue = rechargeValue;
		
	}

	public byte[] getConsMAC() {
		return consMAC;
	}

	public void setConsMAC(byte[] consMAC) {
		this.consMAC = consMAC;
	}

	public byte[] getMAC() {
		return MAC;
	}

	public void setMAC(byte[] mAC) {
		MAC = mAC;
	}

	private BJJELoRaCmdPackage packageTool;
	private byte[] rechargeValue = new byte[4];
	private byte[] consMAC = new byte[8];
	private byte[] MAC = new byte[4];
	
	/**
	 * Copies only the first four bytes of the given array, which must hold at least four.
	 */
	public BJJERechargeCmd(BJJELoRaCmdPackage packageTool,byte[] rechargeValue) {
		super();
		this.packageTool = packageTool;
		// Both codes are written onto the passed tool, so they remain set on it after
		// construction.
		this.packageTool.setCmdCode((byte) 0x16);
		this.packageTool.setFunctionCode((byte) 0x61);
		this.packageNo = 0;
		this.packageCount = 1;
		for(int i = 0;i < this.rechargeValue.length;i++) {
			this.rechargeValue[i] = 0;
		}
		this.rechargeValue[0] = rechargeValue[0];
		this.rechargeValue[1] = rechargeValue[1];
		this.rechargeValue[2] = rechargeValue[2];
		this.rechargeValue[3] = rechargeValue[3];
		
	}
	
	/**
	 * Leaves the amount as four zero bytes until setRechargeValue is called.
	 */
	public BJJERechargeCmd(BJJELoRaCmdPackage packageTool) {
		super();
		this.packageTool = packageTool;
		this.packageTool.setCmdCode((byte) 0x16);
		this.packageTool.setFunctionCode((byte) 0x61);
		this.packageNo = 0;
		this.packageCount = 1;
	}
	
	
	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[41];
		byte[] constant;
		byte[] mac;
		
		result[0] = rechargeValue[0];
		result[1] = rechargeValue[1];
		result[2] = rechargeValue[2];
		result[3] = rechargeValue[3];
		
		constant = BJJECmdTools.getMacConstant();
		result = BJJECmdTools.insertBytes(constant, result, 4);
		
		// The MAC input is the four amount bytes just written, combined with the same constant
		// that was inserted at offset 4.
		mac = BJJECmdTools.getMAC(new byte[] {result[0],result[1],result[2],result[3]}, constant);
		
		
		result = BJJECmdTools.insertBytes(mac, result, 12);
		for(int i = 21;i < result.length;i++) {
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
		
		if (readData == null || readData.length < 1) {
			return;
		}
		// The reply's first byte is taken as the recharge status; nothing else in the reply is
		// read.
		bjMeter.setRechargeStatus(readData[0]);
	
		
	}
	
	
}
