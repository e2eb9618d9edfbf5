/*
 * Holds the values read from one meter model as plain fields and chooses the protocol command for
 * a requested operation. getCommand passes the meter itself to each command it builds, so the
 * valve and gather commands work against this object and its fields. The fields cover totals,
 * event counters, the card-insert date, key identifiers and usage history. That history is kept in
 * a twelve-slot monthly array and a sixty-slot daily array, with their sequence and cycle
 * counters. Every field changes only through its setter; no method here computes, converts or
 * validates a value.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu.BJ470ValueControlValueCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu.BJ470ValueGatherMeterCmd01;

/**
 * The class is concrete, so chooseDataLink, abstract in BaseMeter, is inherited through SCMeter
 * because it is not overridden here.
 */
public class BJ470ValueCPUMeter extends SCMeter {

    private static final long serialVersionUID = 6628197485897412349L;


    /**
     * barCode is dereferenced right after it is passed up, so a null barCode throws
     * NullPointerException here; vendorMeterNO starts as the bar code's getCode() value.
     */
    public BJ470ValueCPUMeter(BarCode barCode) {
        super(barCode);
        this.setVendorMeterNO(barCode.getCode());
    }

    /**
     * Leaves barCode and vendorMeterNO null, so getDeviceNo and getNoteNo fall back to parsing
     * productionNo.
     */
    public BJ470ValueCPUMeter() {
        super();
    }

    /**
     * Reads this class's own totalUsed field rather than the inherited totalUsedValue, so
     * getTotalUsedValue() keeps a separate value.
     */
    @Override
    public float getTotalUsed() {
        return totalUsed;
    }

    /**
     * Writes only the local totalUsed; totalUsedValue in BaseMeter is left as it was.
     */
    @Override
    public void setTotalUsed(float totalUsed) {
        this.totalUsed = totalUsed;

    }

    //  抄表时间(表计时间)
    private String insideTime;

    @Override
    public BaseCommand getCommand(ECommandType ect) throws SceException {

        BaseCommand cmd = null;

        switch (ect) {
            case ControlValve:
                // The command receives this meter rather than device and note numbers, so it can
                // use every getter and setter of this meter.
                cmd = new BJ470ValueControlValueCmd(this);
                break;
            case GatherMeter:
                cmd = new BJ470ValueGatherMeterCmd01(this);
                break;
            default:
                Log.i("470bj getCommand", "没有对应的命令字符");
                break;
        }

        return cmd;
    }

    // 累计金额
    private float totalUsed;

    // 状态字
    private int workStatusWord;

    //磁干扰次数
    private int magneticInterferenceTimes;


    // 读卡错误
    private int readCardErrorTimes;

    // 欠压次数
    private int lowVoltageTimes;

    // 大流次数
    private int highFlowTimes;

    // 小流次数
    private int superSmallFlowTimes;

    // 开阀门次数
    private int openValveTimes;

    // 关阀门次数
    private int closeValveTime;

    // 最近一次插卡时间
    private String insertCardDate;

    // 备用
    private int backup;

    // 校验和
    private int checkSum;

    public int getWorkStatusWord() {
        return workStatusWord;
    }

    public void setWorkStatusWord(int workStatusWord) {
        this.workStatusWord = workStatusWord;
    }

    public int getMagneticInterferenceTimes() {
        return magneticInterferenceTimes;
    }

    public void setMagneticInterferenceTimes(int magneticInterferenceTimes) {
        this.magneticInterferenceTimes = magneticInterferenceTimes;
    }

    public int getReadCardErrorTimes() {
        return readCardErrorTimes;
    }

    public void setReadCardErrorTimes(int readCardErrorTimes) {
        this.readCardErrorTimes = readCardErrorTimes;
    }

    public int getLowVoltageTimes() {
        return lowVoltageTimes;
    }

    public void setLowVoltageTimes(int lowVoltageTimes) {
        this.lowVoltageTimes = lowVoltageTimes;
    }

    public int getHighFlowTimes() {
        return highFlowTimes;
    }

    public void setHighFlowTimes(int highFlowTimes) {
        this.highFlowTimes = highFlowTimes;
    }

    public int getSuperSmallFlowTimes() {
        return superSmallFlowTimes;
    }

    public void setSuperSmallFlowTimes(int superSmallFlowTimes) {
        this.superSmallFlowTimes = superSmallFlowTimes;
    }

    public int getOpenValveTimes() {
        return openValveTimes;
    }

    public void setOpenValveTimes(int openValveTimes) {
        this.openValveTimes = openValveTimes;
    }

    /**
     * The getter and setter keep the singular Time spelling of the field, but the value is a count
     * of valve closings, like openValveTimes.
     */
    public int getCloseValveTime() {
        return closeValveTime;
    }

    public void setCloseValveTime(int closeValveTime) {
        this.closeValveTime = closeValveTime;
    }

    /**
     * The date is kept as a String in whatever format the writer stored; no parsing happens here.
     */
    public String getInsertCardDate() {
        return insertCardDate;
    }

    public void setInsertCardDate(String insertCardDate) {
        this.insertCardDate = insertCardDate;
    }

    public int getBackup() {
        return backup;
    }

    public void setBackup(int backup) {
        this.backup = backup;
    }

    public int getCheckSum() {
        return checkSum;
    }

    /**
     * Stores the value as given; nothing in this class recomputes it from the other fields or
     * compares it with them.
     */
    public void setCheckSum(int checkSum) {
        this.checkSum = checkSum;
    }

    /**
     * 表出厂编号
     */
    private String vendorMeterNO;

    /**
     * 累计应急购气量
     */
    private int totalEmergencyPurchaseVolume;

    /**
     * 累计购气量
     **/
    private int totalPurchaseVolume;


    /**
     * 月统计起始日期
     */
    private String monthStartDate;

    /**
     * 日统计起始日期
     **/
    private String dayStartDate;


    /**
     * 月标识当前序号
     */
    private int monthCurSequenceNO;

    /**
     * 月标识当前序号周期次数
     **/
    private int monthCurCycleTime;

    /**
     * 日标识当前序号
     */
    private int dayCurSequenceNO;

    /**
     * 日标识当前序号周期次数
     **/
    private int dayCurCycleTime;


    /*月用量   12*/
    private int[] totalMonthUsedVolume = new int[12];


    /*日用量   60*/
    private int[] totalDayUsedVolume = new int[60];


    /**
     * (备用)
     **/
    private int monthBackup;

    /**
     * (备用)
     **/
    private int dayBackup;


    /**
     * 月校验和
     **/
    private int monthCheckSum;


    /**
     * 日校验和
     **/
    private int dayCheckSum;


    /**
     * 密钥版本号
     **/
    private String keyVersionNO;

    /**
     * 密钥索引编号
     **/
    private String keyIndexNO;


    public String getVendorMeterNO() {
        return vendorMeterNO;
    }

    /**
     * Overwrites the value copied from barCode.getCode() in the bar-code constructor.
     */
    public void setVendorMeterNO(String vendorMeterNO) {
        this.vendorMeterNO = vendorMeterNO;
    }

    public int getTotalEmergencyPurchaseVolume() {
        return totalEmergencyPurchaseVolume;
    }

    public void setTotalEmergencyPurchaseVolume(int totalEmergencyPurchaseVolume) {
        this.totalEmergencyPurchaseVolume = totalEmergencyPurchaseVolume;
    }

    public int getTotalPurchaseVolume() {
        return totalPurchaseVolume;
    }

    public void setTotalPurchaseVolume(int totalPurchaseVolume) {
        this.totalPurchaseVolume = totalPurchaseVolume;
    }

    public String getMonthStartDate() {
        return monthStartDate;
    }

    public void setMonthStartDate(String monthStartDate) {
        this.monthStartDate = monthStartDate;
    }

    public String getDayStartDate() {
        return dayStartDate;
    }

    public void setDayStartDate(String dayStartDate) {
        this.dayStartDate = dayStartDate;
    }

    public int getMonthCurSequenceNO() {
        return monthCurSequenceNO;
    }

    public void setMonthCurSequenceNO(int monthCurSequenceNO) {
        this.monthCurSequenceNO = monthCurSequenceNO;
    }

    public int getMonthCurCycleTime() {
        return monthCurCycleTime;
    }

    public void setMonthCurCycleTime(int monthCurCycleTime) {
        this.monthCurCycleTime = monthCurCycleTime;
    }

    public int getDayCurSequenceNO() {
        return dayCurSequenceNO;
    }

    public void setDayCurSequenceNO(int dayCurSequenceNO) {
        this.dayCurSequenceNO = dayCurSequenceNO;
    }

    public int getDayCurCycleTime() {
        return dayCurCycleTime;
    }

    public void setDayCurCycleTime(int dayCurCycleTime) {
        this.dayCurCycleTime = dayCurCycleTime;
    }

    /**
     * Returns the live array, not a copy, so callers writing into it change this meter's monthly
     * history directly; it has twelve slots unless replaced.
     */
    public int[] getTotalMonthUsedVolume() {
        return totalMonthUsedVolume;
    }

    /**
     * Replaces the array reference with no length check, so after this call the monthly array may
     * hold any number of entries or be null.
     */
    public void setTotalMonthUsedVolume(int[] totalMonthUsedVolume) {
        this.totalMonthUsedVolume = totalMonthUsedVolume;
    }

    /**
     * The same live-array rule as the monthly getter applies, with sixty daily slots by default.
     */
    public int[] getTotalDayUsedVolume() {
        return totalDayUsedVolume;
    }

    /**
     * Like setTotalMonthUsedVolume, this accepts an array of any length, or null.
     */
    public void setTotalDayUsedVolume(int[] totalDayUsedVolume) {
        this.totalDayUsedVolume = totalDayUsedVolume;
    }

    public int getMonthBackup() {
        return monthBackup;
    }

    public void setMonthBackup(int monthBackup) {
        this.monthBackup = monthBackup;
    }

    public int getDayBackup() {
        return dayBackup;
    }

    public void setDayBackup(int dayBackup) {
        this.dayBackup = dayBackup;
    }

    public int getMonthCheckSum() {
        return monthCheckSum;
    }

    public void setMonthCheckSum(int monthCheckSum) {
        this.monthCheckSum = monthCheckSum;
    }

    public int getDayCheckSum() {
        return dayCheckSum;
    }

    public void setDayCheckSum(int dayCheckSum) {
        this.dayCheckSum = dayCheckSum;
    }

    public String getKeyVersionNO() {
        return keyVersionNO;
    }

    public void setKeyVersionNO(String keyVersionNO) {
        this.keyVersionNO = keyVersionNO;
    }

    public String getKeyIndexNO() {
        return keyIndexNO;
    }

    public void setKeyIndexNO(String keyIndexNO) {
        this.keyIndexNO = keyIndexNO;
    }

    /**
     * insideTime holds the meter's own clock reading as a String and is set only through
     * setInsideTime.
     */
    public String getInsideTime() {
        return insideTime;
    }

    public void setInsideTime(String insideTime) {
        this.insideTime = insideTime;
    }

    /**
     * Returns a fixed 0 on every call; the command code is not taken from any field of this meter.
     */
    @Override
    public byte getCommandCode() {
        return 0;
    }


}
