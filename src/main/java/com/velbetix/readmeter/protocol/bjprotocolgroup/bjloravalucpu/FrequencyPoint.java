/*
 * A plain serializable bean for one frequency-point record: id, channel number, frequency, its hex
 * form and a type. It also defines string constants for a store name, for each field's key, and
 * for two type values.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjloravalucpu;

import java.io.Serializable;

/**
 * @overview 频点信息对象
 */
public class FrequencyPoint implements Serializable {

	/**
	 * Key strings, one for the store name and one for each property below.
	 */
	public static final String DBNAME = "FrequecyInfo";
	public static final String ID = "ID";
	public static final String CHANNALNO = "ChannalNO";
	public static final String FREQUENCY = "Frequency";
	public static final String FREQUENCYHEX = "FrequencyHex";
	public static final String FREQUENCYTYPE = "Type";

	/**
	 * Two predefined values that the type property can be compared against.
	 */
	public static final String FREQUENCYTYPE470 = "4432";

	public static final String FREQUENCYTYPELORA = "LORA";

	/** id 主键 */
	private int id;

	private String channalNo;

	private String frequency;

	private String frequencyHex;

	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChannalNo() {
		return channalNo;
	}

	public void setChannalNo(String channalNo) {
		this.channalNo = channalNo;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getFrequencyHex() {
		return frequencyHex;
	}

	public void setFrequencyHex(String frequencyHex) {
		this.frequencyHex = frequencyHex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
