/*
 * Extends the meter state with tiered-pricing values: current and preset ladder prices, price
 * versions and start dates, totals captured at a price change, usage tables, pending settings and
 * the meter clock split into six numeric parts. The accessors marked @Override fulfil
 * ISCTieredPrice, so code that sees only that interface reads and writes these same fields.
 * getStrMeterTime is the one method with logic: it joins the six clock parts into a formatted text
 * timestamp, or gives null when the clock is not filled in.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class SCTieredPrice extends SCMeter implements ISCTieredPrice {
    private static final long serialVersionUID = -250265611418684054L;
    private String nonceDateTime;
    private LadderPrice ladderPrice;
    private String priceStartDate;
    private byte priceVer;
    private String presetPriceStartDate;
    private float presetPrice;
    private byte presetPriceVer;
    private int totalUsedOnChangePrice;//改变累计用量
    private int spareOnChangePrice;//改变备用量
    /**
     * The six clock parts default to 0, which getStrMeterTime treats as not yet read.
     */
    private byte meterTimeSeconds = 0;//表具系统时间:秒
    private byte meterTimeMinute = 0;//表具系统时间:分
    private byte meterTimeHour = 0;//表具系统时间:时
    private byte meterTimeDay = 0;//表具系统时间:日
    private byte meterTimeMonth = 0;//表具系统时间:月
    private int meterTimeYear = 0;//表具系统时间:年

    private String startDateOnPriceVerChange;//费率切换时间
    private float ladderTotalUseValue;//阶梯设置总量
    private float totalMoneyOnChangePrice;//改变累计用金额
    private byte changePriceState;//改价方案状态字

    private float totalRechargeMoney;
    /**
     * Twelve slots are allocated up front, but setTotalMonthUsedVolume accepts an array of any
     * length and the getter returns the stored array itself, not a copy.
     */
    private int[] totalMonthUsedVolume = new int[12];//月用量
    /**
     * Sixty slots by default; the same no-copy setter and getter rules as the monthly table apply.
     */
    private int[] totalDayUsedVolume = new int[60];//日用量

    private byte setValveState;//设置阀门状态
    private byte setfrequencyPoint;//设置采集频度
    private LadderPrice presetLadderPrice;//预置阶梯单价
    private byte[] rechargeValue;//充值金额
    private String newFactoryNo;//新的表身号
    private byte workStatus;

    public String getNewFactoryNo() {
        return newFactoryNo;
    }

    public void setNewFactoryNo(String newFactoryNo) {
        this.newFactoryNo = newFactoryNo;
    }

    /**
     * Null until setRechargeValue runs, since the field has no initializer; the stored array is
     * shared, not copied.
     */
    public byte[] getRechargeValue() {
        return rechargeValue;
    }

    public void setRechargeValue(byte[] rechargeValue) {
        this.rechargeValue = rechargeValue;
    }

    /**
     * Like ladderPrice, this stays null until set, so callers reading a fresh instance must check
     * for null.
     */
    public LadderPrice getPresetLadderPrice() {
        return presetLadderPrice;
    }

    public void setPresetLadderPrice(LadderPrice presetLadderPrice) {
        this.presetLadderPrice = presetLadderPrice;
    }

    public byte getSetfrequencyPoint() {
        return setfrequencyPoint;
    }

    public void setSetfrequencyPoint(byte setfrequencyPoint) {
        this.setfrequencyPoint = setfrequencyPoint;
    }

    public byte getSetValveState() {
        return setValveState;
    }

    public void setSetValveState(byte setValveState) {
        this.setValveState = setValveState;
    }

    public int[] getTotalMonthUsedVolume() {
        return totalMonthUsedVolume;
    }

    public void setTotalMonthUsedVolume(int[] totalMonthUsedVolume) {
        this.totalMonthUsedVolume = totalMonthUsedVolume;
    }

    public int[] getTotalDayUsedVolume() {
        return totalDayUsedVolume;
    }

    public void setTotalDayUsedVolume(int[] totalDayUsedVolume) {
        this.totalDayUsedVolume = totalDayUsedVolume;
    }

    public byte getChangePriceState() {
        return changePriceState;
    }

    public void setChangePriceState(byte changePriceState) {
        this.changePriceState = changePriceState;
    }

    public float getTotalMoneyOnChangePrice() {
        return totalMoneyOnChangePrice;
    }

    public void setTotalMoneyOnChangePrice(float totalMoneyOnChangePrice) {
        this.totalMoneyOnChangePrice = totalMoneyOnChangePrice;
    }

    public String getStartDateOnPriceVerChange() {
        return startDateOnPriceVerChange;
    }

    public void setStartDateOnPriceVerChange(String startDateOnPriceVerChange) {
        this.startDateOnPriceVerChange = startDateOnPriceVerChange;
    }

    public float getLadderTotalUseValue() {
        return ladderTotalUseValue;
    }

    public void setLadderTotalUseValue(float ladderTotalUseValue) {
        this.ladderTotalUseValue = ladderTotalUseValue;
    }

    /**
     * Passes the bar code up to SCMeter, which stores it in the inherited barCode field.
     */
    public SCTieredPrice(BarCode barcod) {
        super(barcod);
    }

    public SCTieredPrice() {
    }

    @Override
    public String getPriceStartDate() {
        return priceStartDate;
    }

    @Override
    public void setPriceStartDate(String priceStartDate) {
        this.priceStartDate = priceStartDate;
    }

    @Override
    public byte getPriceVer() {
        return priceVer;
    }

    @Override
    public void setPriceVer(byte priceVer) {
        this.priceVer = priceVer;
    }

    @Override
    public String getPresetPriceStartDate() {
        return presetPriceStartDate;
    }

    @Override
    public void setPresetPriceStartDate(String presetPriceStartDate) {
        this.presetPriceStartDate = presetPriceStartDate;
    }

    @Override
    public float getPresetPrice() {
        return presetPrice;
    }

    @Override
    public void setPresetPrice(float presetPrice) {
        this.presetPrice = presetPrice;
    }

    @Override
    public byte getPresetPriceVer() {
        return presetPriceVer;
    }

    @Override
    public void setPresetPriceVer(byte presetPriceVer) {
        this.presetPriceVer = presetPriceVer;
    }

    @Override
    public int getTotalUsedOnChangePrice() {
        return totalUsedOnChangePrice;
    }

    @Override
    public void setTotalUsedOnChangePrice(int totalUsedOnChangePrice) {
        this.totalUsedOnChangePrice = totalUsedOnChangePrice;
    }

    @Override
    public int getSpareOnChangePrice() {
        return spareOnChangePrice;
    }

    @Override
    public void setSpareOnChangePrice(int spareOnChangePrice) {
        this.spareOnChangePrice = spareOnChangePrice;
    }

    @Override
    public String getNonceDateTime() {
        return nonceDateTime;
    }

    @Override
    public void setNonceDateTime(String nonceDateTime) {
        this.nonceDateTime = nonceDateTime;
    }

    @Override
    public LadderPrice getLadderPrice() {
        return ladderPrice;
    }

    @Override
    public void setLadderPrice(LadderPrice ladderPrice) {
        this.ladderPrice = ladderPrice;
    }

    @Override
    public byte getMeterTimeSeconds() {
        return meterTimeSeconds;
    }

    @Override
    public void setMeterTimeSeconds(byte meterTimeSeconds) {
        this.meterTimeSeconds = meterTimeSeconds;
    }

    @Override
    public byte getMeterTimeHour() {
        return meterTimeHour;
    }

    @Override
    public void setMeterTimeHour(byte meterTimeHour) {
        this.meterTimeHour = meterTimeHour;
    }

    @Override
    public byte getMeterTimeMinute() {
        return meterTimeMinute;
    }

    @Override
    public void setMeterTimeMinute(byte meterTimeMinute) {
        this.meterTimeMinute = meterTimeMinute;
    }

    @Override
    public byte getMeterTimeDay() {
        return meterTimeDay;
    }

    @Override
    public void setMeterTimeDay(byte meterTimeDay) {
        this.meterTimeDay = meterTimeDay;
    }

    @Override
    public byte getMeterTimeMonth() {
        return meterTimeMonth;
    }

    @Override
    public void setMeterTimeMonth(byte meterTimeMonth) {
        this.meterTimeMonth = meterTimeMonth;
    }

    @Override
    public int getMeterTimeYear() {
        return meterTimeYear;
    }

    @Override
    public void setMeterTimeYear(int meterTimeYear) {
        this.meterTimeYear = meterTimeYear;
    }

    public byte getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(byte workStatus) {
        this.workStatus = workStatus;
    }

    public float getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public void setTotalRechargeMoney(float totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    public String getStrMeterTime() {
        String date = null;
        // Every part must be non-zero, so an hour, minute or second of 0 also makes the method
        // return null, not only an unread clock.
        if (getMeterTimeYear() != 0 && getMeterTimeMonth() != 0
                && getMeterTimeDay() != 0 && getMeterTimeHour() != 0
                && getMeterTimeMinute() != 0 && getMeterTimeSeconds() != 0) {
            // A new formatter per call means no SimpleDateFormat instance, which is not
            // thread-safe, is shared between threads.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Calendar cal = Calendar.getInstance();
                // clear() wipes the current time that getInstance fills in, so fields not set
                // below, such as milliseconds, end up zero instead of leaking in.
                cal.clear();
                // Calendar months count from 0, hence the minus one: a stored month of 1 becomes
                // Calendar.JANUARY. The calendar is lenient by default, so out-of-range parts roll
                // over instead of failing; a month of 13 lands in January of the next year, and a
                // minute of 60 adds one hour.
                cal.set(getMeterTimeYear(), getMeterTimeMonth() - 1, getMeterTimeDay(),
                        getMeterTimeHour(), getMeterTimeMinute(), getMeterTimeSeconds());
                // Output has the form yyyy-MM-dd HH:mm:ss, with 24-hour time and two-digit
                // padding, so hour 9 prints as 09.
                date = sf.format(cal.getTime());
            } catch (Exception e) {
                // Any failure while building or formatting turns into a null result, the same
                // value the method gives for an incomplete clock, so callers cannot tell the two
                // cases apart.
                date = null;
            }
            return date;
        }
        return null;
    }
}
