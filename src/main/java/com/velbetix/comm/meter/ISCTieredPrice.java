package com.velbetix.comm.meter;

import com.velbetix.readmeter.protocol.basecommad.LadderPrice;

/**
 * 计费信息查询
 */
public interface ISCTieredPrice  {
	/**
	 * @return 价格生效日期
	 */
	public String getPriceStartDate();
	public void setPriceStartDate(String priceStartDate);
	/**
	 * @return 价格版本号
	 */
	public byte getPriceVer();
	/**
	 * Price versions are single bytes, so they range over at most 256 values.
	 */
	public void setPriceVer(byte priceVer);
	/**
	 * @return 预置单价生效时间
	 */
	public String getPresetPriceStartDate();
	public void setPresetPriceStartDate(String presetPriceStartDate);
	/**
	 * @return 预置单价
	 */
	public float getPresetPrice();
	public void setPresetPrice(float presetPrice);
	/**
	 * @return 表本地预置单价版本号
	 */
	public byte getPresetPriceVer();
	public void setPresetPriceVer(byte presetPriceVer);
	/**
	 * @return 截至预置价格生效之前表累计用气量
	 */
	public int getTotalUsedOnChangePrice();
	/**
	 * Together with setSpareOnChangePrice, records the meter's totals as they stood just before
	 * the preset price takes effect.
	 */
	public void setTotalUsedOnChangePrice(int totalUsedOnChangePrice);
	/**
	 * @return 截至预置价格生效之前表剩余金额
	 */
	public int getSpareOnChangePrice();
	public void setSpareOnChangePrice(int spareOnChangePrice);
	/**
	 * @return 本次随机数对应时间
	 */
	public String getNonceDateTime();
	public void setNonceDateTime(String nonceDateTime);
	/**
	 * @return 阶梯价格对象
	 */
	public LadderPrice getLadderPrice();
	public void setLadderPrice(LadderPrice ladderPrice);
	/**
	 * @return 表端时钟 秒
	 */
	public byte getMeterTimeSeconds();
	public void setMeterTimeSeconds(byte seconds);
	/**
	 * @return 表端时钟 时
	 */
	public byte getMeterTimeHour();
	public void setMeterTimeHour(byte hour);
	/**
	 * @return 表端时钟 分
	 */
	public byte getMeterTimeMinute();
	public void setMeterTimeMinute(byte minute);
	/**
	 * @return 表端时钟 日
	 */
	public byte getMeterTimeDay();
	public void setMeterTimeDay(byte day);
	/**
	 * @return 表端时钟 月
	 */
	public byte getMeterTimeMonth();
	public void setMeterTimeMonth(byte month);
	/**
	 * @return 表端时钟 年
	 */
	public int getMeterTimeYear();
	/**
	 * The year is an int while the other clock parts are single bytes; a byte only reaches 127,
	 * too small for a full year.
	 */
	public void setMeterTimeYear(int year);
}
