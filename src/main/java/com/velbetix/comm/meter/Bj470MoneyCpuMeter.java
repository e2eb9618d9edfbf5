/*
 * Models the BJ4.70 prepaid CPU-card water meter, keeping the card, recharge, credit, alarm and
 * valve counters read from it alongside the tiered-price state inherited from SCTieredPrice.
 * getCommand turns a requested ECommandType into one of the Bj470MoneyCpu command objects, each
 * built from the meter's current device number and note number. getCmdTypeByReturnCode goes the
 * other way, mapping a reply's first byte back to a command type. Usage is kept as money:
 * getTotalUsed and setTotalUsed go through the parent's used-money pair. The fields are plain
 * state that callers fill and read through the accessors, and no method here derives one field
 * from another.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu.Bj470MoneyCpuChangePriceCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu.Bj470MoneyCpuControlValveCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu.Bj470MoneyCpuGatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu.Bj470MoneyCpuGatherMeterDayCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu.Bj470MoneyCpuGatherMeterMonthCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu.Bj470MoneyCpuRechargeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu.Bj470MoneyCpuTransparentCmd;

/**
 * 模块名称：BJ4.70-预付费CPU卡 水表
 *
 */
public class Bj470MoneyCpuMeter extends SCTieredPrice {

    /**
     * Fixed so that the serialized form of this class keeps the same identity when fields or
     * methods are added or removed.
     */
    private static final long serialVersionUID = -5742076924133984889L;

    /**
     * Hands the bar code to the parent; getDeviceNo and getNoteNo, which getCommand passes to
     * every command, are inherited.
     */
    public Bj470MoneyCpuMeter(BarCode barCode) {
        super(barCode);
    } // 构造方法

    /**
     * Leaves the bar code to the parent's no-argument constructor; all fields start at 0 or null
     * until set.
     */
    public Bj470MoneyCpuMeter() {
    }

    /**
     * 密钥版本号
     */
    private String keyVer;
    /**
     * 密钥参考号
     */
    private String keyReference;
    /**
     * 累计购水金额
     */
    private float totalRechargeMoney;
    /**
     * 购水次数
     */
    private int totalRechargeCount;
    /**
     * 累计赊水金额
     */
    private float totalEmergencyMoney;
    /**
     * 累计赊水次数
     */
    private int totalEmergencyCount;
    /**
     * 累计透支金额
     */
    private int totalOffsetMoney;
    /**
     * 累计透支次数
     */
    private int totalOffsetCount;
    /**
     * 当前水表的工作状态
     */
    private byte workStatus;
    /**
     * 磁攻击次数
     */
    private byte interfenernceCount;
    /**
     * 读卡故障次数
     */
    private byte readCardErrCount;
    /**
     * 低电压报警次数
     */
    private byte lowBatteryCount;
    /**
     * 过表底报警次数
     */
    private byte maxFlowCount;
    /**
     * 低表底报警次数
     */
    private byte minFlowCount;
    /**
     * 开阀次数
     */
    private byte openValveCount;
    /**
     * 关阀次数
     */
    private byte closeValveCount;
    /**
     * 出厂表号
     */
    private String meterNoFactory;
    /**
     * 插卡日期
     */
    private String insertCardDate;
    /**
     * 充值状态 1:允许充值 0:禁止充值
     */
    private byte rechargeStatus;
    /**
     * 用户卡备用
     */
    private byte userCardSpare;
    /**
     * 保留
     */
    private String backupSpace;

    public String getKeyVer() {
        return keyVer;
    }

    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    public String getKeyReference() {
        return keyReference;
    }

    public void setKeyReference(String keyReference) {
        this.keyReference = keyReference;
    }

    /**
     * Reads the same field as getTotalRechargeMoney, so either reader returns the value written by
     * either setter.
     */
    public float totalRechargeMoney() {
        return totalRechargeMoney;
    }

    /**
     * Writes the same field as setTotalRechargeMoney; the parameter name differs, but the stored
     * value is the one the getter returns.
     */
    public void totalRechargeMoney(float totalBuyMoney) {
        this.totalRechargeMoney = totalBuyMoney;
    }

    public int getTotalRechargeCount() {
        return totalRechargeCount;
    }

    public void setTotalRechargeCount(int totalRechargeCount) {
        this.totalRechargeCount = totalRechargeCount;
    }

    public float getTotalEmergencyMoney() {
        return totalEmergencyMoney;
    }

    public void setTotalEmergencyMoney(float totalEmergencyMoney) {
        this.totalEmergencyMoney = totalEmergencyMoney;
    }

    public int getTotalEmergencyCount() {
        return totalEmergencyCount;
    }

    public void setTotalEmergencyCount(int totalEmergencyCount) {
        this.totalEmergencyCount = totalEmergencyCount;
    }

    public int getTotalOffsetMoney() {
        return totalOffsetMoney;
    }

    public void setTotalOffsetMoney(int totalOffsetMoney) {
        this.totalOffsetMoney = totalOffsetMoney;
    }

    public int getTotalOffsetCount() {
        return totalOffsetCount;
    }

    public void setTotalOffsetCount(int totalOffsetCount) {
        this.totalOffsetCount = totalOffsetCount;
    }

    /**
     * Overridden to keep the work status in this class's own byte field rather than in the parent
     * implementation.
     */
    @Override
    public byte getWorkStatus() {
        return workStatus;
    }

    @Override
    public void setWorkStatus(byte workStatus) {
        this.workStatus = workStatus;
    }

    /**
     * The byte counters here are signed, so a count above 127 reads back negative unless the
     * caller masks it with 0xFF.
     */
    public byte getInterfenernceCount() {
        return interfenernceCount;
    }

    public void setInterfenernceCount(byte interfenernceCount) {
        this.interfenernceCount = interfenernceCount;
    }

    public byte getReadCardErrCount() {
        return readCardErrCount;
    }

    public void setReadCardErrCount(byte readCardErrCount) {
        this.readCardErrCount = readCardErrCount;
    }

    public byte getLowBatteryCount() {
        return lowBatteryCount;
    }

    public void setLowBatteryCount(byte lowBatteryCount) {
        this.lowBatteryCount = lowBatteryCount;
    }

    public byte getMaxFlowCount() {
        return maxFlowCount;
    }

    public void setMaxFlowCount(byte maxFlowCount) {
        this.maxFlowCount = maxFlowCount;
    }

    public byte getMinFlowCount() {
        return minFlowCount;
    }

    public void setMinFlowCount(byte minFlowCount) {
        this.minFlowCount = minFlowCount;
    }

    public byte getOpenValveCount() {
        return openValveCount;
    }

    public void setOpenValveCount(byte openValveCount) {
        this.openValveCount = openValveCount;
    }

    /**
     * Overrides the parent accessor with this class's field, which keeps it in step with the
     * unprefixed totalRechargeMoney pair.
     */
    @Override
    public float getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    @Override
    public void setTotalRechargeMoney(float totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    public byte getCloseValveCount() {
        return closeValveCount;
    }

    public void setCloseValveCount(byte closeValveCount) {
        this.closeValveCount = closeValveCount;
    }

    public String getMeterNoFactory() {
        return meterNoFactory;
    }

    public void setMeterNoFactory(String meterNoFactory) {
        this.meterNoFactory = meterNoFactory;
    }

    public String getInsertCardDate() {
        return insertCardDate;
    }

    public void setInsertCardDate(String insertCardDate) {
        this.insertCardDate = insertCardDate;
    }

    public byte getRechargeStatus() {
        return rechargeStatus;
    }

    public void setRechargeStatus(byte rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    public byte getUserCardSpare() {
        return userCardSpare;
    }

    public void setUserCardSpare(byte userCardSpare) {
        this.userCardSpare = userCardSpare;
    }

    public String getBackupSpace() {
        return backupSpace;
    }

    public void setBackupSpace(String backupSpace) {
        this.backupSpace = backupSpace;
    }

    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        // Any type without a case below, for example GroupCmd, falls to default and leaves this
        // null, so callers must check the result.
        BaseCommand cmd = null;
        switch (type) {
            case ChangePrice:
                // Device number and note number are read at call time, so they must be set before
                // a command is requested; a later change does not reach commands already built.
                cmd = new Bj470MoneyCpuChangePriceCmd(
                        this.getDeviceNo(), this.getNoteNo());
                break;
            case ControlValve:
                cmd = new Bj470MoneyCpuControlValveCmd(
                        this.getDeviceNo(), this.getNoteNo());
                break;
            case GatherMeter:
                cmd = new Bj470MoneyCpuGatherMeterCmd(
                        this.getDeviceNo(), this.getNoteNo());
                break;
            case GatherMeterDay:
                cmd = new Bj470MoneyCpuGatherMeterDayCmd(
                        this.getDeviceNo(), this.getNoteNo());
                break;
            case GatherMeterMonth:
                cmd = new Bj470MoneyCpuGatherMeterMonthCmd(
                        this.getDeviceNo(), this.getNoteNo());
                break;
            case RechargeCmd:
                cmd = new Bj470MoneyCpuRechargeCmd(
                        this.getDeviceNo(), this.getNoteNo());
                break;
            case TransparentCmd:
                cmd = new Bj470MoneyCpuTransparentCmd(
                        this.getDeviceNo(), this.getNoteNo());
                break;
            default:
                break;
        }
        return cmd;
    }

    @Override
    public float getTotalUsed() {
        // The generic total-used value is the money total, so a meter reporting 12.5 in used money
        // reports 12.5 here too.
        return this.getTotalUsedMoney();
    }

    @Override
    public void setTotalUsed(float totalUsed) {
        // Writes through the used-money setter, so the two setters cannot hold different values.
        this.setTotalUsedMoney(totalUsed);
    }

    /**
     * The day and month read codes 0xC5 and 0xC6 are checked before the parent, whose own
     * mappings of those codes would otherwise win. Only the first byte is read here; a null or
     * empty reply goes to the parent, which throws.
     */
    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
            throws SceException {
        ECommandType result;
        if (null != returnCode && returnCode.length > 0) {
            switch (returnCode[0]) {
                case (byte) 0xC5:
                    return ECommandType.GatherMeterDay;
                case (byte) 0xC6:
                    return ECommandType.GatherMeterMonth;
                default:
                    break;
            }
        }
        // Reached for every code other than 0xC5 and 0xC6, including a null or empty reply.
        result = super.getCmdTypeByReturnCode(returnCode);
        return result;
    }

    @Override
    public byte getCommandCode() {
        // Every command for this meter shares the code 0x00, whatever its type.
        return 0x00;
    }
}
