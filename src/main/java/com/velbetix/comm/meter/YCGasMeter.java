/*
 * Holds the readings, counters, recharge progress and price data of one gas meter of this kind,
 * and translates between command types and protocol command objects. Either constructor fills a
 * per-instance list of the command types the meter offers. getCommand builds an outgoing command:
 * the valve, gather and price commands get the meter itself, while the vendor-number and
 * transparent commands get only the device and node numbers. getCmdTypeByReturnCode works the
 * other way for replies, choosing a command type from the reply's first byte. The remaining
 * methods are plain accessors over the fields.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.ycgas.ycgasmeter.YCGasChangePriceCmd;
import com.velbetix.readmeter.protocol.ycgas.ycgasmeter.YCGasControlValueCmd;
import com.velbetix.readmeter.protocol.ycgas.ycgasmeter.YCGasGatherMeterCmd;
import com.velbetix.readmeter.protocol.ycgas.ycgasmeter.YCGasSetVendorMeterNOCmd;
import com.velbetix.readmeter.protocol.ycgas.ycgasmeter.YCGasTransCmd;

import java.util.ArrayList;
import java.util.List;

public class YCGasMeter extends SCMeter {

    private static final long serialVersionUID = -7796555241356396908L;

    private byte bitZone;               // 时区时段
    private int buyCount; // 购气次数
    private float cumlativeAmountOfEmergency;  // 紧急赠送累计金额
    private int buyGasTimesOfEmergencyCard;       // 紧急卡购气次数
    private float cumlativeAmountOfsupplement; // 补差累计金额
    private float cumlativeAmountOfremain;      // 余额累计金额

    private int magneticInterferenceTimes; // 磁干扰累计次数
    private int illegalCardTimes;               // 非法卡累计次数
    private int undervoltageTimes;           // 欠压累计次数
    private int highFlowLimitTimes;       // 计量阀过流关阀次数
    private int lowFlowLimitTimes;          // 流速限制关阀次数
    private int openValveTimes;                  // 开阀累计次数
    private int closeValveTimes;                 // 关阀累计次数
    private String vendorMeterNO;                // 厂商表号
    private String startDate;                    // 启用日期
    private String presetStartDate;                 // 预置启用日期


    private float cumlativeVolumeOfModifingPrice; // 改价前气量
    private float remainAmountOfModifingPrice; // 改价余额
    private String currentDate;                  // 当前日期
    private int statisticalCycle;              // 计费结算周期

    /**
     * Stored by reference: setPriceVer keeps the caller's array, so later changes the caller makes
     * to that array show through getPriceVer.
     */
    private byte[] priceVer;


    //预置阶梯价格表
    private LadderPrice priceSheet;

    private String presetPriceVersionNO;// 预置阶梯价格版本号（可选）

    /**
     * Kept apart from the device and node numbers that getDeviceNo and getNoteNo return;
     * getCommand uses those inherited numbers, not these fields.
     */
    private String deviceNO;
    private String nodeNO;

    private int meterIndex;

    private byte rechargeProcessInfo; //当前充值进度
    private float persetBuyValue;     //当前充值金额
    private float rechargeValue;      //当前用户充值金额
    private int rechargeCount;             //充值次数
    private float rechargeTotalValue; //充值总共的气量

    private String packgeNO;          // 模块号

    public String getPackgeNO() {
        return packgeNO;
    }

    public void setPackgeNO(String packgeNO) {
        this.packgeNO = packgeNO;
    }

    /**
     * Reports command code 0 for every instance of this meter.
     */
    @Override
    public byte getCommandCode() {
        return 0;
    }

    /**
     * Command types offered for this meter, filled once per instance by intiCmdType. GatherMeter
     * is absent from the list although getCommand can build it, and getCmdTypeByReturnCode can
     * return RechargeCmd even though it is not listed.
     */
    private List<ECommandType> commandType = new ArrayList<ECommandType>();

    public float getRechargeTotalValue() {
        return rechargeTotalValue;
    }

    public void setRechargeTotalValue(float rechargeTotalValue) {
        this.rechargeTotalValue = rechargeTotalValue;
    }

    public float getRechargeValue() {
        return rechargeValue;
    }

    public void setRechargeValue(float rechargeValue) {
        this.rechargeValue = rechargeValue;
    }

    public int getRechargeCount() {
        return rechargeCount;
    }

    public void setRechargeCount(int rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public float getPersetBuyValue() {
        return persetBuyValue;
    }

    public void setPersetBuyValue(float persetBuyValue) {
        this.persetBuyValue = persetBuyValue;
    }

    public byte getRechargeProcessInfo() {
        return rechargeProcessInfo;
    }

    public void setRechargeProcessInfo(byte rechargeProcessInfo) {
        this.rechargeProcessInfo = rechargeProcessInfo;
    }

    public int getMeterIndex() {
        return meterIndex;
    }

    public void setMeterIndex(int meterIndex) {
        this.meterIndex = meterIndex;
    }

    /**
     * Stores the bar code in the inherited field before registering the command types, so both are
     * in place when the constructor returns.
     */
    public YCGasMeter(BarCode barCode) {
        this.barCode = barCode;
        intiCmdType();
    }

    /**
     * Registers the command types but sets no bar code.
     */
    public YCGasMeter() {
        intiCmdType();
    }

    /**
     * Appends to the list instead of replacing it, so it must run only once per instance; a second
     * call would list each of the four types twice.
     */
    private void intiCmdType() {
        commandType.add(ECommandType.ControlValve);
        commandType.add(ECommandType.ChangePrice);
        commandType.add(ECommandType.TransparentCmd);
        commandType.add(ECommandType.SetVendorMeterNO);

    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes what this meter
     * reports from then on.
     */
    public List<ECommandType> getCommandType() {
        return commandType;
    }

    public byte[] getPriceVer()
    {
        return priceVer;
    }

    public void setPriceVer(byte[] priceVer)
    {
        this.priceVer = priceVer;

    }

    @Override
    public float getTotalUsed() {
        return 0f;
    }

    @Override
    public void setTotalUsed(float totalUsed) {

    }

    /**
     * Creates a new command object on every call; nothing is cached between calls.
     */
    @Override
    public BaseCommand getCommand(ECommandType ecmdType) throws SceException {
        // Stays null for any type without a case, such as RechargeCmd or OutTime, so callers must
        // check the result before use.
        BaseCommand cmd = null;
        switch (ecmdType) {
            case ControlValve:
                // Receives the meter itself, so the command can reach all of the meter's fields
                // through its getters.
                cmd = new YCGasControlValueCmd(this);//获得控阀命令
                break;
            case GatherMeter:
                cmd = new YCGasGatherMeterCmd(this);//获得采集表具信息命令
                break;
            case ChangePrice:
                cmd = new YCGasChangePriceCmd(this);//获得改价命令
                break;
            case SetVendorMeterNO:
                // Unlike the three cases above, this command gets only the two numbers and not the
                // meter, and both numbers are read at the moment the command is built.
                cmd = new YCGasSetVendorMeterNOCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            case TransparentCmd:
                cmd = new YCGasTransCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            default:
                break;
        }
        return cmd;
    }

    /**
     * Looks only at returnCode[0]; the rest of the reply is not examined here. Example: a reply
     * whose first byte is 0xB4 yields ChangePrice. An empty array throws
     * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType result = null;
        switch (returnCode[0]) {
            case (byte) 0xB3://控阀命令结果
                result = ECommandType.ControlValve;
                break;
            case (byte) 0xC4://采集表具命令结果
                result = ECommandType.GatherMeter;
                break;
            case (byte) 0xB4://改价命令结果
                result = ECommandType.ChangePrice;
                break;
            case (byte) 0xBE://设置厂商表号命令结果
                result = ECommandType.SetVendorMeterNO;
                break;
            // Recognised here even though getCommand has no case that builds this type.
            case (byte) 0xBF://补卡和补气命令响应
                result = ECommandType.RechargeCmd;
                break;
            // Every unmatched first byte falls here, so the method never returns null; the initial
            // null in result is always overwritten.
            default:
                result = ECommandType.OutTime;
                break;
        }
        return result;
    }

    /**
     * Passes straight through to the parent. It does not read this class's deviceNO field, whose
     * getter differs only in letter case.
     */
    @Override
    public String getDeviceNo() {
        return super.getDeviceNo();
    }

    public String getPresetPriceVersionNO() {
        return presetPriceVersionNO;
    }

    public void setPresetPriceVersionNO(String presetPriceVersionNO) {
        this.presetPriceVersionNO = presetPriceVersionNO;
    }

    /**
     * Returns the stored table itself, not a copy, so changes made through it alter this meter's
     * price sheet.
     */
    public LadderPrice getPriceSheet() {
        return priceSheet;
    }
    

    public void setPriceSheet(LadderPrice priceSheet) {
        this.priceSheet = priceSheet;
    }

    public int getStatisticalCycle() {
        return statisticalCycle;
    }

    public void setStatisticalCycle(int statisticalCycle) {
        this.statisticalCycle = statisticalCycle;
    }


    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public byte getBitZone() {
        return bitZone;
    }

    public void setBitZone(byte bitZone) {
        this.bitZone = bitZone;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public float getCumlativeAmountOfEmergency() {
        return cumlativeAmountOfEmergency;
    }

    public void setCumlativeAmountOfEmergency(float cumlativeAmountOfEmergency) {
        this.cumlativeAmountOfEmergency = cumlativeAmountOfEmergency;
    }

    public float getCumlativeAmountOfsupplement() {
        return cumlativeAmountOfsupplement;
    }

    public void setCumlativeAmountOfsupplement(float cumlativeAmountOfsupplement) {
        this.cumlativeAmountOfsupplement = cumlativeAmountOfsupplement;
    }

    public float getCumlativeAmountOfremain() {
        return cumlativeAmountOfremain;
    }

    public void setCumlativeAmountOfremain(float cumlativeAmountOfremain) {
        this.cumlativeAmountOfremain = cumlativeAmountOfremain;
    }

    public int getMagneticInterferenceTimes() {
        return magneticInterferenceTimes;
    }

    public void setMagneticInterferenceTimes(int magneticInterferenceTimes) {
        this.magneticInterferenceTimes = magneticInterferenceTimes;
    }

    public int getIllegalCardTimes() {
        return illegalCardTimes;
    }

    public void setIllegalCardTimes(int illegalCardTimes) {
        this.illegalCardTimes = illegalCardTimes;
    }

    public int getUndervoltageTimes() {
        return undervoltageTimes;
    }

    public void setUndervoltageTimes(int undervoltageTimes) {
        this.undervoltageTimes = undervoltageTimes;
    }

    public int getHighFlowLimitTimes() {
        return highFlowLimitTimes;
    }

    public void setHighFlowLimitTimes(int highFlowLimitTimes) {
        this.highFlowLimitTimes = highFlowLimitTimes;
    }

    public int getLowFlowLimitTimes() {
        return lowFlowLimitTimes;
    }

    public void setLowFlowLimitTimes(int lowFlowLimitTimes) {
        this.lowFlowLimitTimes = lowFlowLimitTimes;
    }

    public int getOpenValveTimes() {
        return openValveTimes;
    }

    public void setOpenValveTimes(int openValveTimes) {
        this.openValveTimes = openValveTimes;
    }

    public int getCloseValveTimes() {
        return closeValveTimes;
    }

    public void setCloseValveTimes(int closeValveTimes) {
        this.closeValveTimes = closeValveTimes;
    }


    public String getVendorMeterNO() {
        return vendorMeterNO;
    }

    public void setVendorMeterNO(String vendorMeterNO) {
        this.vendorMeterNO = vendorMeterNO;
    }

    public int getBuyGasTimesOfEmergencyCard() {
        return buyGasTimesOfEmergencyCard;
    }

    public void setBuyGasTimesOfEmergencyCard(int buyGasTimesOfEmergencyCard) {
        this.buyGasTimesOfEmergencyCard = buyGasTimesOfEmergencyCard;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getPresetStartDate() {
        return presetStartDate;
    }

    public void setPresetStartDate(String presetStartDate) {
        this.presetStartDate = presetStartDate;
    }

    public float getCumlativeVolumeOfModifingPrice() {
        return cumlativeVolumeOfModifingPrice;
    }

    public void setCumlativeVolumeOfModifingPrice(float cumlativeVolumeOfModifingPrice) {
        this.cumlativeVolumeOfModifingPrice = cumlativeVolumeOfModifingPrice;
    }

    public float getRemainAmountOfModifingPrice() {
        return remainAmountOfModifingPrice;
    }

    public void setRemainAmountOfModifingPrice(float remainAmountOfModifingPrice) {
        this.remainAmountOfModifingPrice = remainAmountOfModifingPrice;
    }

    /**
     * Returns the local field set by setDeviceNO. This is not the value that getDeviceNo takes
     * from the parent, and it is not what getCommand passes to commands.
     */
    public String getDeviceNO() {
        return deviceNO;
    }

    public void setDeviceNO(String deviceNO) {
        this.deviceNO = deviceNO;
    }

    /**
     * Returns the local field set by setNodeNO; getCommand passes the parent's getNoteNo value
     * instead.
     */
    public String getNodeNO() {
        return nodeNO;
    }

    public void setNodeNO(String nodeNO) {
        this.nodeNO = nodeNO;
    }
}
