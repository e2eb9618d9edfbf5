/*
 * Models a prepaid LoRa meter on top of BjMoney470CpuMeter, keeping its own copies of key,
 * recharge, emergency, offset and day-usage values behind overriding getters and setters.
 * getCommand is the main path: each call builds a fresh BJJELoRaCmdPackage from the barcode's
 * device number, attaches the concentrator package when one is set, stamps the current time, then
 * picks a BJJE command class by ECommandType. Values a command needs, such as the preset ladder
 * price, recharge value or new factory number, are read when the command is built, so they must be
 * set first. Reply decoding is left entirely to the parent.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEChangePriceCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJECheckTimeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherGroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterDayUseValueCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterLadderPriceTotalValueCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterMonthCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterPriceCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterStateAndMonthCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterStateCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJERechargeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJESetFactoryNumberCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJESetFrequencyPointCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJESetParametersCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEValveControlCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.text.SimpleDateFormat;
import java.util.Date;

@Analysis(name = "BJMoneyLoRaAnalysis")
@CmdControl(name = "BJJE470MeterCmdControl")
public class BjMoneyLoraCpuMeter extends BjMoney470CpuMeter {

    /**
     * Fixed so stored or transmitted serialized instances stay readable; changing it makes earlier
     * serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -5742076924133984889L;

    private String keyVer;   //表内本地密钥信息
    private String keyReference;//参考密钥号
    private int totalRechargeCount; //累计购电次数
    private float totalEmergencyMoney;  //应急补充金额
    private int totalEmergencyCount; //累计应急补充次数
    private int totalOffsetMoney; //累计补偿金额
    private int totalOffsetCount; //累计补偿次数
    private byte minFlowCount;  //最小流量计数
    private String meterNoFactory;
    private String insertCardDate;
    private byte rechargeStatus;
    private byte userCardSpare;
    private String backupSpace;
    //日使用量，标志年+流水号+日期
    private int dayCurSequenceNO;
    private String dayStartDate;
    //定价日期
    private String ladderPriceValuationDate;
    //时间模式：True BCD或BCD释
    private byte timeType;
    //设置生产编号状态	
    private byte setFactoryNoState;

    /**
     * Package-private, so code in this package can set it without the setter; when non-null,
     * getCommand routes commands through a concentrator, and when null they go to the meter
     * directly.
     */
    BJBasePackage conPackageTool;

    /**
     * Each accessor below overrides one declared higher up, so callers holding the parent type
     * read and write this class's own field rather than any value the parent keeps.
     */
    @Override
    public byte getSetFactoryNoState() {
        return setFactoryNoState;
    }

    @Override
    public void setSetFactoryNoState(byte setFactoryNoState) {
        this.setFactoryNoState = setFactoryNoState;
    }


    @Override
    public byte getTimeType() {
        return timeType;
    }

    @Override
    public void setTimeType(byte timeType) {
        this.timeType = timeType;
    }


    @Override
    public String getLadderPriceValuationDate() {
        return ladderPriceValuationDate;
    }

    @Override
    public void setLadderPriceValuationDate(String ladderPriceValuationDate) {
        this.ladderPriceValuationDate = ladderPriceValuationDate;
    }

    @Override
    public int getDayCurSequenceNO() {
        return dayCurSequenceNO;
    }

    @Override
    public void setDayCurSequenceNO(int dayCurSequenceNO) {
        this.dayCurSequenceNO = dayCurSequenceNO;
    }

    @Override
    public String getDayStartDate() {
        return dayStartDate;
    }

    @Override
    public void setDayStartDate(String dayStartDate) {
        this.dayStartDate = dayStartDate;
    }

    /**
     * Passes both values straight to the parent constructor; nothing here is initialised beyond
     * Java defaults.
     */
    public BjMoneyLoraCpuMeter(BarCode barCode, byte metertype) {
        super(barCode, metertype);
    }

    /**
     * No barcode is given here, yet getCommand reads the device number from getBarCode(), so a
     * meter built this way needs a barcode before any command is built.
     */
    public BjMoneyLoraCpuMeter(byte metertype) {
        super(metertype);
    }

    @Override
    public String getKeyVer() {
        return keyVer;
    }

    @Override
    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    @Override
    public String getKeyReference() {
        return keyReference;
    }

    @Override
    public void setKeyReference(String keyReference) {
        this.keyReference = keyReference;
    }

    @Override
    public int getTotalRechargeCount() {
        return totalRechargeCount;
    }

    @Override
    public void setTotalRechargeCount(int totalRechargeCount) {
        this.totalRechargeCount = totalRechargeCount;
    }

    @Override
    public float getTotalEmergencyMoney() {
        return totalEmergencyMoney;
    }

    @Override
    public void setTotalEmergencyMoney(float totalEmergencyMoney) {
        this.totalEmergencyMoney = totalEmergencyMoney;
    }

    @Override
    public int getTotalEmergencyCount() {
        return totalEmergencyCount;
    }

    @Override
    public void setTotalEmergencyCount(int totalEmergencyCount) {
        this.totalEmergencyCount = totalEmergencyCount;
    }

    @Override
    public int getTotalOffsetMoney() {
        return totalOffsetMoney;
    }

    @Override
    public void setTotalOffsetMoney(int totalOffsetMoney) {
        this.totalOffsetMoney = totalOffsetMoney;
    }

    @Override
    public int getTotalOffsetCount() {
        return totalOffsetCount;
    }

    @Override
    public void setTotalOffsetCount(int totalOffsetCount) {
        this.totalOffsetCount = totalOffsetCount;
    }

    @Override
    public byte getMinFlowCount() {
        return minFlowCount;
    }

    @Override
    public void setMinFlowCount(byte minFlowCount) {
        this.minFlowCount = minFlowCount;
    }

    @Override
    public String getMeterNoFactory() {
        return meterNoFactory;
    }

    @Override
    public void setMeterNoFactory(String meterNoFactory) {
        this.meterNoFactory = meterNoFactory;
    }

    @Override
    public String getInsertCardDate() {
        return insertCardDate;
    }

    @Override
    public void setInsertCardDate(String insertCardDate) {
        this.insertCardDate = insertCardDate;
    }

    @Override
    public byte getRechargeStatus() {
        return rechargeStatus;
    }

    @Override
    public void setRechargeStatus(byte rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    @Override
    public byte getUserCardSpare() {
        return userCardSpare;
    }

    @Override
    public void setUserCardSpare(byte userCardSpare) {
        this.userCardSpare = userCardSpare;
    }

    @Override
    public String getBackupSpace() {
        return backupSpace;
    }

    @Override
    public void setBackupSpace(String backupSpace) {
        this.backupSpace = backupSpace;
    }

    /**
     * Returns the current local time as fourteen digits: four for the year, then two each for
     * month, day, hour, minute and second, with no separators.
     */
    @Override
    public String getNowTimeStr() {
        String date = "";
        Date d = new Date();
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
        date = sd.format(d.getTime());
        return date;

    }

    @Override
    public BJBasePackage getConPackageTool() {
        return conPackageTool;
    }

    @Override
    public void setConPackageTool(BJBasePackage conPackageTool) {
        this.conPackageTool = conPackageTool;
    }

    /**
     * Builds one command object per call; nothing is cached, so two calls for the same type give
     * two independent commands with their own packages and timestamps.
     */
    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd = null;
        // The package carries the addressing and timing that every command below wraps its payload
        // in, which is why it is fully set up before the switch.
        BJJELoRaCmdPackage packageTool;
        packageTool = new BJJELoRaCmdPackage(
                getBarCode().getDeviceNo());
        if (conPackageTool != null) {//集中器
            packageTool.setConcentartorCmdPackage(conPackageTool);
        } else {
            packageTool.setConcentartorCmdPackage(null);
        }
        // The time is taken when the command is built, not when it is sent, so a command held back
        // before sending carries the earlier build time.
        packageTool.setDateTime(getNowTimeStr());
        // Any type not listed, including GetTime and SetProductNo, falls to default and returns
        // null, so callers must check for null before sending.
        switch (type) {
            case GatherMeter:
                cmd = new BJJEGatherMeterCmd(packageTool);
                break;
            case GatherMeterMonth:
                cmd = new BJJEGatherMeterMonthCmd(packageTool);
                break;
            case GatherMeterState:
                cmd = new BJJEGatherMeterStateCmd(packageTool);
                break;
            case ChangePrice:
                // The price is read from the meter now, so setting a new preset price after this
                // call does not change the command already built.
                cmd = new BJJEChangePriceCmd(packageTool, getPresetLadderPrice());
                break;
            case CheckTime:
                cmd = new BJJECheckTimeCmd(packageTool);
                break;
            case GatherMeterCode:
                cmd = new BJJEGatherMeterCodeCmd(packageTool);
                break;
            case GatherLadderUseValue:
                cmd = new BJJEGatherMeterLadderPriceTotalValueCmd(packageTool);
                break;
            case GatherPriceCmd:
                cmd = new BJJEGatherMeterPriceCmd(packageTool);
                break;
            case GatherMeterAndMonthValue:
                cmd = new BJJEGatherMeterStateAndMonthCmd(packageTool);
                break;
            case RechargeCmd:
                // As with ChangePrice, the recharge value is captured at build time and must be
                // set on the meter beforehand.
                cmd = new BJJERechargeCmd(packageTool, getRechargeValue());
                break;
            case SetVendorMeterNO:
                // Takes the new factory number held on the meter; set it first, or the command
                // carries whatever value is currently stored.
                cmd = new BJJESetFactoryNumberCmd(packageTool, getNewFactoryNo());
                break;

            case SetFrequencyPoint:
                cmd = new BJJESetFrequencyPointCmd(packageTool);
                break;

            case ControlValve:
                cmd = new BJJEValveControlCmd(packageTool);
                break;

            case GatherMeterDay:
                cmd = new BJJEGatherMeterDayUseValueCmd(packageTool);
                break;

            case GroupCmd:
                // The group command also gets the meter type, so the meter type must be correct
                // before a group read is built.
                cmd = new BJJEGatherGroupCmd(packageTool, getMeterType());
                break;

            case SetMeterParameters:
                cmd = new BJJESetParametersCmd(packageTool);
                break;
            default:
                break;
        }
        return cmd;
    }

    /**
     * Reports money, not volume: the total used is the inherited total-used-money value, and
     * setTotalUsed writes to that same value.
     */
    @Override
    public float getTotalUsed() {
        return getTotalUsedMoney();
    }

    @Override
    public void setTotalUsed(float totalUsed) {
        setTotalUsedMoney(totalUsed);
    }

    /**
     * Adds no reply codes of its own; the parent alone decides which command a reply belongs to.
     */
    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType cmd = super.getCmdTypeByReturnCode(returnCode);
        return cmd;
    }

}
