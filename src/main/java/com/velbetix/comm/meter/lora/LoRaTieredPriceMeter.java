/*
 * Holds the state of a LoRa tiered-price meter as read back from the device, and builds the LoRa
 * commands sent to it. getCommand wraps the barcode's device number and the meter type in a new
 * LoRaSinglePackage, then picks a command class by type. getCmdTypeByReturnCode maps a reply back
 * to a command type by reply length or command code. getMonthValue turns the stored monthly
 * readings into yyyy-MM billing periods, based on today and the month settlement day.
 * getFlipDateByMonthValue walks those periods in order to find where the reading dropped. Most
 * other members only store and return values.
 */
package com.velbetix.comm.meter.lora;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.ISCTieredPrice;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.LoRaControlValveCmd;
import com.velbetix.readmeter.protocol.lora.LoRaElectricalSynchronousCmd;
import com.velbetix.readmeter.protocol.lora.LoRaGatherChangePriceCmd;
import com.velbetix.readmeter.protocol.lora.LoRaGatherHistoryCmd;
import com.velbetix.readmeter.protocol.lora.LoRaGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.LoRaGatherPriceCmd;
import com.velbetix.readmeter.protocol.lora.LoRaGroupCmd;
import com.velbetix.readmeter.protocol.lora.LoRaRechargeCmd;
import com.velbetix.readmeter.protocol.lora.LoRaSetMeterParametersCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaBaseCmdDataTool;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * LoRa模式阶梯价格表
 */
@Analysis(name = "LoRaTieredMeterAnalysis")
@CmdControl(name = "LoRaMeterCmdContorl")
public class LoRaTieredPriceMeter extends LoRaBaseMeter implements ISCTieredPrice {
    //日期时间
    private byte meterTimeSeconds = 0;
    private byte meterTimeMinute = 0 ;
    private byte meterTimeHour = 0;
    private byte meterTimeDay = 0;
    private byte meterTimeMonth = 0;
    private int meterTimeYear = 0;
    //月结算日
    private int monthStaticDay = 0;
    //结算日抄表信息
    private int staticTotalValue = 0;//结算日总用气量
    //当前状态
    private int useGasType;//用气类型
    private float overdraftLimit;//透支值
    private float alarmPointValue;//警戒点设置值
    private float lastRechargeByIC;//IC卡最后购气量
    private float lastRechargeByNet;//网上购气上次充值量
    private int rechargeTimesByNet;//网上购气充值次数
    private double totalRechargeValueByNet;//网上购气累计充值
    //关阀原因
    private String closeVavleTime1;
    private byte closeVavleReson1;
    private String closeVavleTime2;
    private byte closeVavleReson2;
    private String closeVavleTime3;
    private byte closeVavleReson3;
    //每月表底
    private float[] monthTotalValue = new float[12];
    //换阶梯时间
    private String changePriceTime1;
    private int changePriceTotalValue1;
    private String changePriceTime2;
    private int changePriceTotalValue2;
    private String changePriceTime3;
    private int changePriceTotalValue3;

    private byte rechargeState;
    private byte changePriceState;
    private String belongToUserID;
    //设置位
    private byte setBitZone;
    //开始使用时间
    private String workStartTime = "";
    //结束时间
    private String workEndTime = "";

    //换阶梯参数
    //换阶梯前表底
    private float baseValueBeforeChange;
    //换阶梯后表底
    private float baseValueAfterChange;
    //换阶梯后翻转次数
    private int flipCountAfterChange;

    private byte secMeterType;//对于物联网燃气表
    private byte insideWeakUpTime;//物联网内置休眠时间
    private byte insideSpreadingFactor;//物联网内置扩频因子
    private String statisDate; // 换阶梯后第一次抄表时，当前抄表日

    public String getStatisDate() {
        return statisDate;
    }

    public void setStatisDate(String statisDate) {
        this.statisDate = statisDate;
    }

    public byte getInsideWeakUpTime() {
        return insideWeakUpTime;
    }

    public void setInsideWeakUpTime(byte insideWeakUpTime) {
        this.insideWeakUpTime = insideWeakUpTime;
    }

    public byte getInsideSpreadingFactor() {
        return insideSpreadingFactor;
    }

    public void setInsideSpreadingFactor(byte insideSpreadingFactor) {
        this.insideSpreadingFactor = insideSpreadingFactor;
    }

    public byte getSecMeterType() {
        return secMeterType;
    }

    public void setSecMeterType(byte secMeterType) {
        this.secMeterType = secMeterType;
    }

    public int getFlipCountAfterChange() {
        return flipCountAfterChange;
    }

    public void setFlipCountAfterChange(int flipCountAfterChange) {
        this.flipCountAfterChange = flipCountAfterChange;
    }

    public float getBaseValueBeforeChange() {
        return baseValueBeforeChange;
    }

    public void setBaseValueBeforeChange(float baseValueBeforeChange) {
        this.baseValueBeforeChange = baseValueBeforeChange;
    }

    public float getBaseValueAfterChange() {
        return baseValueAfterChange;
    }

    public void setBaseValueAfterChange(float baseValueAfterChange) {
        this.baseValueAfterChange = baseValueAfterChange;
    }

    public String getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(String workStartTime) {
        this.workStartTime = workStartTime;
    }

    public String getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(String workEndTime) {
        this.workEndTime = workEndTime;
    }

    public byte getSetBitZone() {
        return setBitZone;
    }

    public void setSetBitZone(byte setBitZone) {
        this.setBitZone = setBitZone;
    }

    public String getBelongToUserID() {
        return belongToUserID;
    }

    public void setBelongToUserID(String belongToUserID) {
        this.belongToUserID = belongToUserID;
    }

    public byte getChangePriceState() {
        return changePriceState;
    }

    public void setChangePriceState(byte changePriceState) {
        this.changePriceState = changePriceState;
    }

    public byte getRechargeState() {
        return rechargeState;
    }

    public void setRechargeState(byte rechargeState) {
        this.rechargeState = rechargeState;
    }

    @Override
    public String getPriceStartDate() {
        return priceStartDate;
    }

    @Override
    public void setPriceStartDate(String startDate) {
        this.priceStartDate = startDate;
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

    //MeterTime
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

    @Override
    public float getTotalUsed() {
        return totalUsedValue;
    }

    @Override
    public void setTotalUsed(float totalUsed) {
        this.totalUsedValue = totalUsed;
    }

    /**
     * The fields below back the ISCTieredPrice accessors above. This class only stores and returns
     * them, with no checks or conversion.
     */
    private String nonceDateTime;
    //阶梯价格
    private LadderPrice ladderPrice;
    //预置阶梯价格
    private LadderPrice presetLadderPrice;
    //调价日期
    private String priceStartDate;
    //价格版本号
    private byte priceVer;
    //预置调价日期
    private String presetPriceStartDate;
    //预置价格
    private float presetPrice;
    //预置价格版本号
    private byte presetPriceVer;
    //换价格时表总量
    private int totalUsedOnChangePrice;
    //充值余额
    private int spareOnChangePrice;

    public LoRaTieredPriceMeter() {

    }

    /**
     * Sets the inherited barCode and the meter type that getCommand later uses to address packets.
     * The no-argument constructor leaves barCode null.
     */
    public LoRaTieredPriceMeter(BarCode barCode,byte meterType){
        this.barCode = barCode;
        setMeterType(meterType);
    }
    /**
     * @description:根据命令类型获得命令对象
     */
    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        // Builds a fresh command for the given type on each call. A new LoRaSinglePackage and a
        // new LoRaBaseCmdDataTool are created every time, so commands share neither.
        BaseCommand cmd = null;
        if(null == barCode){
            // If there is no barcode yet, a BarCode14LoRa of fourteen zeros is created and kept in
            // the field. Later calls reuse it until setProductionNo or the two-argument
            // constructor supplies another.
            barCode = new BarCode14LoRa("00000000000000");
        }
        //通过地址生成表数据包
        String code = barCode.getDeviceNo();
        // The device number and getMeterType() are read once here. A string and a byte are handed
        // over, so changing the barcode or meter type afterwards does not alter a command already
        // built.
        LoRaSinglePackage loRaPackage = new LoRaSinglePackage(code,getMeterType());
        //生成命令工具
        LoRaCmdDataTool cmdTool = new LoRaBaseCmdDataTool();

        // Each handled type maps to exactly one LoRa command class. Note that GetTime builds the
        // history-gathering command.
        switch (type){
            case GatherMeter://抄表
                cmd = new LoRaGatherMeterCmd(loRaPackage,cmdTool);
                break;
            case ControlValve://开关阀
                cmd = new LoRaControlValveCmd(loRaPackage,cmdTool);
                break;
            case GatherPriceCmd://抄价格
                cmd = new LoRaGatherPriceCmd(loRaPackage, cmdTool);
                break;
            case GetTime://抄历史记录
                cmd = new LoRaGatherHistoryCmd(loRaPackage,cmdTool);
                break;
            case RechargeCmd://充值
                cmd = new LoRaRechargeCmd(loRaPackage,cmdTool);
                break;
            case ChangePrice://换价格
                cmd = new LoRaGatherChangePriceCmd(loRaPackage,cmdTool);
                break;
            case SetMeterParameters: //仪表参数设置
                cmd = new LoRaSetMeterParametersCmd(loRaPackage, cmdTool);
                break;
            case ElectricalSynchronous: //校时
                cmd = new LoRaElectricalSynchronousCmd(loRaPackage, cmdTool);
                break;
            case GroupCmd: //组网
                cmd = new LoRaGroupCmd(loRaPackage, cmdTool);
                break;
            // Any other type leaves cmd null, and null is returned. This includes OutTime and
            // SetWeakUpTimeAndSpreadingFactorCmd, both of which getCmdTypeByReturnCode can return.
            default:break;
        }
        return cmd;
    }

    @Override
    public void setProductionNo(String productionNo) {
        // The superclass setter runs first. Then the barcode is rebuilt from the same string, so
        // the next getCommand addresses the new production number.
        super.setProductionNo(productionNo);
        barCode = new BarCode14LoRa(productionNo);
    }

    @Override
    public byte getCommandCode() {
        // Always returns 0. Reply types are decided by the command code in getCmdTypeByReturnCode
        // instead.
        return 0;
    }


    public int getMonthStaticDay() {
        return monthStaticDay;
    }

    public void setMonthStaticDay(int monthStaticDay) {
        this.monthStaticDay = monthStaticDay;
    }

    public int getStaticTotalValue() {
        return staticTotalValue;
    }

    public void setStaticTotalValue(int staticTotalValue) {
        this.staticTotalValue = staticTotalValue;
    }

    public int getUseGasType() {
        return useGasType;
    }

    public void setUseGasType(int useGasType) {
        this.useGasType = useGasType;
    }

    public float getOverdraftLimit() {
        return overdraftLimit;
    }

    public void setOverdraftLimit(float overdraftLimit) {
        this.overdraftLimit = overdraftLimit;
    }

    public float getAlarmPointValue() {
        return alarmPointValue;
    }

    public void setAlarmPointValue(float alarmPointValue) {
        this.alarmPointValue = alarmPointValue;
    }

    public float getLastRechargeByIC() {
        return lastRechargeByIC;
    }

    public void setLastRechargeByIC(float lastRechargeByIC) {
        this.lastRechargeByIC = lastRechargeByIC;
    }

    public float getLastRechargeByNet() {
        return lastRechargeByNet;
    }

    public void setLastRechargeByNet(float lastRechargeByNet) {
        this.lastRechargeByNet = lastRechargeByNet;
    }

    public int getRechargeTimesByNet() {
        return rechargeTimesByNet;
    }

    public void setRechargeTimesByNet(int rechargeTimesByNet) {
        this.rechargeTimesByNet = rechargeTimesByNet;
    }

    public double getTotalRechargeValueByNet() {
        return totalRechargeValueByNet;
    }

    public void setTotalRechargeValueByNet(double totalRechargeValueByNet) {
        this.totalRechargeValueByNet = totalRechargeValueByNet;
    }

    public String getCloseVavleTime1() {
        return closeVavleTime1;
    }

    public void setCloseVavleTime1(String closeVavleTime1) {
        this.closeVavleTime1 = closeVavleTime1;
    }

    public byte getCloseVavleReson1() {
        return closeVavleReson1;
    }

    public void setCloseVavleReson1(byte closeVavleReson1) {
        this.closeVavleReson1 = closeVavleReson1;
    }

    public String getCloseVavleTime2() {
        return closeVavleTime2;
    }

    public void setCloseVavleTime2(String closeVavleTime2) {
        this.closeVavleTime2 = closeVavleTime2;
    }

    public byte getCloseVavleReson2() {
        return closeVavleReson2;
    }

    public void setCloseVavleReson2(byte closeVavleReson2) {
        this.closeVavleReson2 = closeVavleReson2;
    }

    public String getCloseVavleTime3() {
        return closeVavleTime3;
    }

    public void setCloseVavleTime3(String closeVavleTime3) {
        this.closeVavleTime3 = closeVavleTime3;
    }

    public byte getCloseVavleReson3() {
        return closeVavleReson3;
    }

    public void setCloseVavleReson3(byte closeVavleReson3) {
        this.closeVavleReson3 = closeVavleReson3;
    }

    public float getMonthTotalValue(int month) {
        // Only indices 0 to 11 are read. Any other index returns 0 instead of throwing, including
        // index 12 of a 13-value array, which holds the backup reading.
        if(month < 12 && month >= 0) {
            return monthTotalValue[month] ;
        }else {
            return 0;
        }
    }

    /**
     * 根据表中 月表底转换为日期-表底 集合
     * @return 返回Map集合类型，键为结算账期（yyyy-MM）字符串日期，值为表底；
     * OverrideDate为覆写日期，BackUpValue为备份表底（仅13个月表底时）；
     * 月表底个数不为12或13时返回null
     */
    public Map<String,Object> getMonthValue(){
        // Walks the twelve monthly readings starting from January of the current year and keys
        // each by yyyy-MM. Months at or after the current one, except the current month once today
        // is past the settlement day, are shifted back one year. The keys therefore form twelve
        // consecutive periods, ending at the current month if today is past the settlement day and
        // at the previous month otherwise. OverrideDate holds the first-of-month Date of the
        // oldest period.
        Map<String ,Object > result = new HashMap<>();

        Date date = new Date();
        Date valueDate = null;
        try {
            // Parses January of the current year. On ParseException the stack trace is printed and
            // valueDate stays null.
            valueDate = new SimpleDateFormat("yyyy-MM").parse(new SimpleDateFormat("yyyy").format(date) + "-01");
        }catch (ParseException e){
            e.printStackTrace();
        }
        Calendar rightNow = Calendar.getInstance();//以当年一月一号赋值
        // The cursor starts on the first of a month, so every month or year step lands on a
        // first-of-month and no day-of-month clamping occurs.
        rightNow.setTime(valueDate);

        // Date.getDate() and getMonth() use the default time zone. getMonth() is zero-based, so
        // adding 1 gives a month from 1 to 12.
        int day = date.getDate(); // 今天的日
        int month = date.getMonth() + 1; // 今天的月

        // Only 12 or 13 readings are accepted. With 13, index 12 goes to BackUpValue and is given
        // no period.
        if(monthTotalValue.length == 13){
            float backup = monthTotalValue[12];
            // BackUpValue is stored as a boxed Float, which getFlipDateByMonthValue casts back.
            result.put("BackUpValue",backup);
            for(int i =0; i<12; i++){
                float temp = monthTotalValue[i];

                if(i + 1 >= month) {//当前账期逻辑
                    if(i+1 == month) {
                        // Example with month 5, settlement day 15 and current year Y. If today is
                        // the 20th, index 4 goes to Y-05 and the cursor moves to (Y-1)-06, which
                        // becomes OverrideDate, so indices 5 to 11 become (Y-1)-06 to (Y-1)-12. If
                        // today is the 10th, index 4 goes to (Y-1)-05 and OverrideDate is
                        // (Y-1)-05.
                        if (day > getMonthStaticDay()) {//当前抄表日大于结算日
                            valueDate = rightNow.getTime();
                            result.put(new SimpleDateFormat("yyyy-MM").format(valueDate), temp);
                            rightNow.add(Calendar.MONTH, 1);// 表底日期转为下月一号
                            // After the current month's entry, the cursor becomes next month of
                            // last year. That is the oldest period and the place where the later
                            // indices continue.
                            rightNow.add(Calendar.YEAR, -1);//减一年转换为 当前结算账期
                            valueDate = rightNow.getTime();
                            result.put("OverrideDate", valueDate);
                            // continue skips the month step at the end of the loop, because the
                            // cursor has already moved.
                            continue;
                        } else {// 当前抄表日小于等于结算日
                            // Moving the current month back a year makes this index and the
                            // remaining ones continue as last year's months.
                            rightNow.add(Calendar.YEAR, -1);//日期减一年
                            valueDate = rightNow.getTime();
                            result.put("OverrideDate", valueDate);
                        }
                    }
                }
                valueDate = rightNow.getTime();
                result.put(new SimpleDateFormat("yyyy-MM").format(valueDate), temp);
                // The cursor advances one month after each normal period. Going from December to
                // January, Calendar rolls the year over.
                rightNow.add(Calendar.MONTH,1);
            }
        }else if(monthTotalValue.length == 12){
            for(int i =0; i<12; i++){
                float temp = monthTotalValue[i];
                if(i+1 == month) {
                    // Same rule as the 13-value loop. Adding the year before the month gives the
                    // same first-of-month date as the other order. If monthStaticDay is left at 0,
                    // the first branch is always taken.
                    if (day > this.getMonthStaticDay()) {//当前抄表日大于结算日
                        valueDate = rightNow.getTime();
                        result.put(new SimpleDateFormat("yyyy-MM").format(valueDate), temp);
                        rightNow.add(Calendar.YEAR, -1);// 日期减一年
                        rightNow.add(Calendar.MONTH, 1);//日期下移一个月转换为 当前结算账期
                        valueDate = rightNow.getTime();
                        result.put("OverrideDate", valueDate);
                        continue;
                    } else {// 当前抄表日小于等于结算日
                        rightNow.add(Calendar.YEAR, -1);//日期减一年
                        valueDate = rightNow.getTime();
                        result.put("OverrideDate", valueDate);
                    }
                }
                valueDate = rightNow.getTime();
                result.put(new SimpleDateFormat("yyyy-MM").format(valueDate), temp);
                rightNow.add(Calendar.MONTH,1);
            }
        }else{
            // Any other array length returns null instead of a map.
            result = null;
        }
        return result;

    }

    public void setMonthTotalValue(float[] totalValue) {
        // Stores the given array itself. Its length, 12 or 13, decides how getMonthValue reads it,
        // while getMonthTotalValue reads only the first twelve.
        this.monthTotalValue = totalValue;
    }

    public String getFlipDateByMonthValue(){
        // Finds the first period whose reading is lower than the one before it. The walk starts at
        // OverrideDate, and the first period is compared with BackUpValue. Both keys must be
        // present, and getMonthValue only supplies them for a 13-value array. Example: backup 900
        // followed by 950, 990 and 20 returns the third period. If there is no drop, the oldest
        // period is returned.
        String result = "";
        Map<String ,Object > map = getMonthValue();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

        // OverrideDate is a Date, not a yyyy-MM string, so it is formatted before serving as the
        // default result.
        Date d = (Date) map.get("OverrideDate");
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(d);
        result = sdf.format(d);
        float value ;
        float lastValue = (Float) map.get("BackUpValue");
        for(int i = 0; i< 12; i++){
            // Stepping one month at a time from OverrideDate, twelve times, visits exactly the
            // twelve keys getMonthValue produced, because those keys are consecutive months.
            value = (Float) map.get(sdf.format(rightNow.getTime()));
            if(value < lastValue){
                result = sdf.format(rightNow.getTime());
                break;
            }
            rightNow.add(Calendar.MONTH,1);
            // Each period is compared with the period just before it, not with the backup value.
            lastValue = value;
        }

        return result;
    }


    /**
     * 换阶梯时间1
     * 换阶梯时表底1
     * 换阶梯时间2
     * 换阶梯时表底2
     * 换阶梯时间3
     * 换阶梯时表底3
     */

    public String getChangePriceTime1() {
        return changePriceTime1;
    }

    public void setChangePriceTime1(String changePriceTime) {
        this.changePriceTime1 = changePriceTime;
    }

    public int getChangePriceTotalValue1() {
        return changePriceTotalValue1;
    }

    public void setChangePriceTotalValue1(int changePriceTotalValue) {
        this.changePriceTotalValue1 = changePriceTotalValue;
    }

    public String getChangePriceTime2() {
        return changePriceTime2;
    }

    public void setChangePriceTime2(String changePriceTime) {
        this.changePriceTime2 = changePriceTime;
    }

    public int getChangePriceTotalValue2() {
        return changePriceTotalValue2;
    }

    public void setChangePriceTotalValue2(int changePriceTotalValue) {
        this.changePriceTotalValue2 = changePriceTotalValue;
    }

    public String getChangePriceTime3() {
        return changePriceTime3;
    }

    public void setChangePriceTime3(String changePriceTime) {
        this.changePriceTime3 = changePriceTime;
    }

    public int getChangePriceTotalValue3() {
        return changePriceTotalValue3;
    }

    public void setChangePriceTotalValue3(int changePriceTotalValue) {
        this.changePriceTotalValue3 = changePriceTotalValue;
    }

    public LadderPrice getPresetLadderPrice() {
        return presetLadderPrice;
    }

    public void setPresetLadderPrice(LadderPrice presetLadderPrice) {
        this.presetLadderPrice = presetLadderPrice;
    }

    /**
     * 根据返回报文获取命令类型，报文长度为20时为组网
     * @param returnCode 返回报文
     * @return 命令类型
     * @throws SceException 返回报文为空时
     */
    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        // A null or empty reply raises SceException with a message. Otherwise the type comes from
        // the reply length or the command code.
        if(null == returnCode){
            SceException scEx = new SceException(this);
            scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode参数为空");
            throw scEx;
        }
        if(returnCode.length <= 0){
            SceException scEx = new SceException(this);
            scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode长度小于等于0");
            throw scEx;
        }
        Log.i("return code:",String.valueOf(returnCode[0]));
        // A 20-byte reply is taken as the GroupCmd reply before any command code is read. The
        // length test must therefore stay ahead of the read at index 11.
        if(returnCode.length == 20){
            return ECommandType.GroupCmd;
        }
        // The command code comes from Conversion.HexByteToInt with start 11 and length 2, and is
        // compared with the 16-bit values below.
        int cmdCode = Conversion.HexByteToInt(returnCode,11,2);

        switch (cmdCode){
            case 0x900F: return ECommandType.GatherMeter;
            case 0xA017: return ECommandType.ControlValve;
            case 0x8102: return ECommandType.GatherPriceCmd;
            case 0xD144: return ECommandType.GetTime;
            case 0xA045: return ECommandType.RechargeCmd;
            case 0xA010: return ECommandType.ChangePrice;
            case 0xA044: return ECommandType.SetMeterParameters;
            case 0xA016: return ECommandType.ElectricalSynchronous;
            case 0xA021: return ECommandType.SetWeakUpTimeAndSpreadingFactorCmd;
            // Any unrecognized code is reported as OutTime rather than raising an error.
            default:
                return ECommandType.OutTime;
        }
    }

    public String getCloseValveReason(byte flag){
        //Bit0： 欠压关阀  Bit1： 程序复位关阀 Bit2： 磁干扰关阀 Bit3：远程关阀   Bit4：非法卡关阀
        String reason = "";
        // Matches the flag against single bits only: each of 0x01 to 0x10 gives one reason. A flag
        // with several bits set, or with none, returns an empty string.
        if(flag == 0x01 ){
            reason = "欠压关阀 ";
        }else if(flag == 0x02){
            reason = "程序复位关阀 ";
        }else if(flag == 0x04){
            reason = "磁干扰关阀 ";
        }
        else if(flag == 0x08){
            reason = "远程关阀 ";
        }
        else if(flag == 0x10){
            reason = "非法卡关阀 ";
        }
        return reason;
    }

}
