/*
 * Base state for a concentrator-type device built on SCMeter. It holds the barcodes of the
 * concentrator and of up to two repeater levels, the meter being targeted, a three-byte read-meter
 * frequency, a replacement barcode, a packet count and a task number. Subclasses turn this state
 * into protocol commands, with creatLink giving the ordered route of barcodes and getCmdName the
 * commands they offer. Setting the concentrator barcode also sets the device's own barcode, so the
 * two stay equal unless setBarCode is called later.
 */
package com.velbetix.comm.concentrator;

import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SCMeter;
import com.velbetix.comm.meter.barcode.BarCode;

import java.util.List;

public abstract class BaseConcentrator extends SCMeter {

	private static final long serialVersionUID = -6496410409889405136L;
	/**
	 * Command names; the subclasses shown return only CMDSETFREQUENCY from getCmdName.
	 */
	public static final String CMDSETFREQUENCY = "设置频点";
	public static final String READHISTORY = "读历史数据";
	public static final String GATHERTIME = "读取时间";
	public static final String CHECKTIME = "校时";
	public static final String SETIP = "设置IP";
	public static final String SETPORT = "设置端口";
	public static final String SETBARCODE= "设置条码号";
	public static final String SETFREQUENCY = "设置频率";
	public static final String SETWEAKUPTIME = "设置唤醒时间";
	public static final String SETGROUPTIME = "设置群抄时间";
	/**
	 * Route addresses, which subclasses place into creatLink in this order with the concentrator
	 * first.
	 */
	private BarCode concentratorBarCode;
	private BarCode repeaterFirstLevelBarCode;
	private BarCode repeaterSecondLevelBarCode;
	private BaseMeter targetMeter;
	/**
	 * Starts as three zero bytes: high, middle and low, in that order. The per-byte accessors
	 * index into whichever array is current.
	 */
	private byte[] readMeterFrequency = new byte[3];
	private BarCode newBarCode;
	private int validPackageNum;
	/**
	 * Left null until set; the LoRa subclass then falls back to nine zeros.
	 */
	private String taskNo;

	public BarCode getNewBarCode() {
		return newBarCode;
	}

	public void setNewBarCode(BarCode newBarCode) {
		this.newBarCode = newBarCode;
	}

	public BaseMeter getTargetMeter() {
		return targetMeter;
	}

	/**
	 * Returns the route of barcodes a command travels, concentrator first, then the repeater
	 * levels.
	 */
	public abstract List<BarCode> creatLink();

	public abstract String[] getCmdName();

	public String getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}

	public BarCode getConcentratorBarCode() {
		return concentratorBarCode;
	}

	/**
	 * Also copies the barcode into the inherited device barcode, which the 470 classes use to
	 * address their command packages.
	 */
	public void setConcentratorBarCode(BarCode concentratorBarCode) {
		this.concentratorBarCode = concentratorBarCode;
		setBarCode(concentratorBarCode);
	}

	public void setTargetMeter(BaseMeter targetMeter) {
		this.targetMeter = targetMeter;
	}

	public BarCode getRepeaterFirstLevelBarCode() {
		return repeaterFirstLevelBarCode;
	}

	public void setRepeaterFirstLevelBarCode(BarCode repeaterFirstLevelBarCode) {
		this.repeaterFirstLevelBarCode = repeaterFirstLevelBarCode;
	}

	public BarCode getRepeaterSecondLevelBarCode() {
		return repeaterSecondLevelBarCode;
	}

	public void setRepeaterSecondLevelBarCode(BarCode repeaterSecondLevelBarCode) {
		this.repeaterSecondLevelBarCode = repeaterSecondLevelBarCode;
	}

	/**
	 * Keeps the given array itself, not a copy. An array shorter than three bytes makes the byte
	 * accessors throw ArrayIndexOutOfBoundsException.
	 */
	public void setReadMeterFrequency(byte[] readMeterFrequency) {
		this.readMeterFrequency = readMeterFrequency;
	}

	public byte getHighFrequencyBit() {
		return readMeterFrequency[0];
	}

	public void setHighFrequencyBit(byte bit) {
		this.readMeterFrequency[0] = bit;
	}

	public byte getMidFrequencyBit() {
		return readMeterFrequency[1];
	}

	public void setMidFrequencyBit(byte bit) {
		this.readMeterFrequency[1] = bit;
	}

	public byte getLowFrequencyBit() {
		return readMeterFrequency[2];
	}

	public void setLowFrequencyBit(byte bit) {
		this.readMeterFrequency[2] = bit;
	}

	/**
	 * Returns the live array, so changes made by the caller alter this object's frequency.
	 */
	public byte[] getReadMeterFrequency() {
		return readMeterFrequency;
	}

	public int getValidPackageNum() {
		return validPackageNum;
	}

	public void setValidPackageNum(int validPackageNum) {
		this.validPackageNum = validPackageNum;
	}

}
