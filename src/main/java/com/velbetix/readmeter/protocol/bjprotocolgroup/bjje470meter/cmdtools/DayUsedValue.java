/*
 * Holds one day's usage under a yyyyMMdd date string. The date is fixed when the object is built,
 * and only the amount can be replaced later.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools;

import java.io.Serializable;

/**
 * 一天的用量: 日期(yyyyMMdd) 与用量
 */
public class DayUsedValue implements Serializable {

	/**
	 * A fixed version id, so stored objects still read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String date;
	private float usedValue;

	public DayUsedValue(String date, float usedValue) {
		this.date = date;
		this.usedValue = usedValue;
	}

	public String getDate() {
		return date;
	}

	public float getUsedValue() {
		return usedValue;
	}

	public void setUsedValue(float usedValue) {
		this.usedValue = usedValue;
	}
}
