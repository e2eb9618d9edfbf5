/*
 * Reads a meter's full status record and can also push static-data settings in the same request.
 * The request carries the command code, a fixed 1, the current date-time and a flag byte. The flag
 * byte tells the meter which of the static date, the static total and the monthly settlement day
 * to apply. Each value setter also raises its flag, and in this class flags stay raised for later
 * codings. decoding takes the meter's first parameter map, descrambles and unpacks the reply and
 * checks preconditions. It then writes status, clock, prices, totals, recharge and valve-closing
 * history onto the meter, and copies several of these into that map.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.Map;

/**
 * 描述：LoRa智能水表通信指令字----采集表数据<br>
 */
public class JLLoRaWaterGatherMeterCmd extends LoRaBaseGatherMeterCmd {

    public JLLoRaWaterGatherMeterCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    /**
     * 是否设置静止数据时,是否更新静止参数
     */
    private boolean isSetStaticDate = false;
    /**
     * 是否设置静止用水量
     */
    private boolean isSetStaticTotalValue = false;
    /**
     * 是否设置静止月结时间
     */
    private boolean isSetMonthStaticDate = false;

    /**
     * 静止被的月结时间
     */
    private int monthStaticDate = 1;
    /**
     * 静止日期,几月几日<br> 101表示1月1日,810表示8月10日,以此类推
     */
    private int staticDate = 101;
    /**
     * 静止用水量
     */
    private int staticTotalValue = 0;

    /**
     * 再次编码的byte数组<br> 需要操作字段staticDate, staticTotalValue, <br> monthStaticDate,
     * isSetStaticDate,isSetStaticTotalValue <br>
     * isSetMonthStaticDate
     */
    @Override
    public byte[] reCoding() throws SceException {
        // The frame is built by hand rather than with createDefaultCmd. Bytes 0–1 hold 0x90 and
        // 0x0F from cmdCode, byte 2 is 1 and the date-time starts at byte 3. cmdLen 0x14 gives
        // indices 0 to 19.
        byte[] resultData = new byte[cmdLen];
        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();
        resultData[2] = 1;
        //设置时间
        cmdDataTool.setDateTimeCommand(resultData, 3);

        // Bit 0 marks the static date, bit 1 the static total and bit 2 the monthly settlement
        // day. If only setStaticDate and setStaticTotalValue were called, the byte becomes 0x03.
        byte staticSetSign = 0;
        if (isSetStaticDate()) {
            staticSetSign |= 0x01;
        } else {
            staticSetSign &= 0xFE;
        }

        if (isSetStaticTotalValue()) {
            staticSetSign |= 0x02;
        } else {
            staticSetSign &= 0xFD;
        }

        if (isSetMonthStaticDate()) {
            staticSetSign |= 0x04;
        } else {
            staticSetSign &= 0xFB;
        }

        resultData[9] = staticSetSign;
        resultData[10] = Conversion.intDecToBCD(getMonthStaticDate());//每月结算参数

        // The static date is sent as four BCD digits in bytes 11–12, so a month-times-100-plus-day
        // value such as 810 fits. The static total is sent the same way in bytes 13–14, which
        // holds at most 9999.
        Conversion.intDecToBCD(getStaticDate(), resultData, 11, 2);

        Conversion.intDecToBCD(getStaticTotalValue(), resultData, 13, 2);

        //剩余字节设置为0x00
        for (int i = 0; i < 5; i++) {
            resultData[15 + i] = 0;
        }

        //打包,然后加密，并返回
        resultData = packageTool.packing(resultData);

        String str = Conversion.HexByteToString(resultData, resultData.length, " ");
        //加密
        JLLoRaWaterMeterCmdTool.scretData(resultData);
        str = Conversion.HexByteToString(resultData, resultData.length, " ");
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // The parameter map is fetched before any check. The meter must therefore be a
        // JLLoRaWaterMeter with at least one parameter entry even when the reply is later
        // rejected. MeterStatus, MeterTime and MonthStatisDate are written into this same map.
        Map<String, Object> para = (Map) ((JLLoRaWaterMeter) meter).getParameters().get(0);

        //解密
        JLLoRaWaterMeterCmdTool.scretData(readData);
        //解包
        readData = packageTool.unpacking(readData);
        if (null == readData) {
            return;
        }
        //校验前置条件
        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }

        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter) meter;
        lMeter.setCmdType("GatherMeter");

        lMeter.setSecMeterType(readData[3]);
        lMeter.setLogicStatus(readData[4]);
        //<editor-fold defaultstate="collapsed" desc="逻辑状态">
        String strState = Conversion.byteToBit(lMeter.getLogicStatus());
        String state = "";
        // The status text is built from character positions 5, 4, 2 and 0 of the logic status's
        // bit string, appended in that order. When none are "1", the map receives an empty string.
        if (strState.substring(5, 6).equals("1")) {//欠压
            state += "欠压 ";
        }
        if (strState.substring(4, 5).equals("1")) {//干簧坏
            state += "干簧坏  ";
        }
        if (strState.substring(2, 3).equals("1")) {//超量程
            state += "超量程 ";
        }
        if (strState.substring(0, 1).equals("1")) {//磁干扰
            state += "磁干扰";
        }
        para.put("MeterStatus", state);
        //</editor-fold>
        lMeter.setMeterTime(cmdDataTool.decodingDateTime(readData, 5));
        para.put("MeterTime", lMeter.getMeterTime());
        LadderPrice ladderPrice = new LadderPrice();
        //梯度结算日,日
        ladderPrice.setStatisticsDay(Conversion.BCDToIntDec(readData[18]));//梯度结算日
        //梯度结算日月
        ladderPrice.setStatisticsMonth(Conversion.BCDToIntDec(readData[17]));
        lMeter.setLadderPrice(ladderPrice);

        //每月结算参数---RealUse标志位
        lMeter.setByteStatisticsDay(readData[19]);
        para.put("MonthStatisDate", lMeter.getByteStatisticsDay());

        //唤醒时间
        lMeter.setWeakUpTime(readData[20]);

        //单价
        lMeter.setPrice((float) Conversion.HexByteToIntReverse(readData, 22, 2) / 100f);

        //总用水
        lMeter.setTotalUsedValue((float) Conversion.HexByteToIntReverse(readData, 24, 3) / 100f);

        //总用金额
        lMeter.setTotalUsedMoney((float) Conversion.HexByteToIntReverse(readData, 27, 4) / 100f);

        //梯度当前月用水量
        lMeter.setCurrMonthValue((float) Conversion.HexByteToIntReverse(readData, 31, 3) / 100f);

        //变位次数
        lMeter.setFlipCount(Conversion.HexByteToInt(readData, 34, 1));

        //透支金额
        lMeter.setOverdraftLimit((float) Conversion.HexByteToIntReverse(readData, 35, 2) / 100f);

        //报警金额
        lMeter.setAlarmPointValue((float) Conversion.HexByteToIntReverse(readData, 37, 2) / 100f);

        //最后一次表端IC缴费金额
        lMeter.setLastRechargeByIC((float) Conversion.HexByteToIntReverse(readData, 39, 3) / 100f);
        //最后一次网络缴费金额
        lMeter.setLastRechargeByNet((float) Conversion.HexByteToIntReverse(readData, 42, 3) / 100f);
        //网络缴费次数
        lMeter.setRechargeTimesByNet(Conversion.HexByteToIntReverse(readData, 45, 2));
        //网络充值总金额
        lMeter.setTotalRechargeValueByNet(Conversion.HexByteToIntReverse(readData, 47, 3) / 100f);

        //第一次关阀时间
        lMeter.setCloseVavleTime1(Conversion.BCDToString(readData, 50, 3));
        //第一次关阀动作
        lMeter.setCloseVavleReson1(readData[53]);

        //第二次关阀时间
        lMeter.setCloseVavleTime2(Conversion.BCDToString(readData, 54, 3));
        //第二次关阀动作
        lMeter.setCloseVavleReson2(readData[57]);

        //第三次关阀时间
        lMeter.setCloseVavleTime3(Conversion.BCDToString(readData, 58, 3));
        //第三次关阀动作
        lMeter.setCloseVavleReson3(readData[61]);

        //表软件版本号
        lMeter.setMeterVer(Conversion.HexByteToInt(readData, 62, 2));
    }

    public boolean isSetStaticDate() {
        return isSetStaticDate;
    }

    public void setSetStaticDate(boolean isSetStaticDate) {
        this.isSetStaticDate = isSetStaticDate;
    }

    public boolean isSetStaticTotalValue() {
        return isSetStaticTotalValue;
    }

    public void setSetStaticTotalValue(boolean isSetStaticTotalValue) {
        this.isSetStaticTotalValue = isSetStaticTotalValue;
    }

    public boolean isSetMonthStaticDate() {
        return isSetMonthStaticDate;
    }

    public void setSetMonthStaticDate(boolean isSetMonthStaticDate) {
        this.isSetMonthStaticDate = isSetMonthStaticDate;
    }

    public int getMonthStaticDate() {
        return monthStaticDate;
    }

    /**
     * Setting the value also raises its flag, so the next reCoding tells the meter to apply it.
     * setStaticDate and setStaticTotalValue do the same for their own flags.
     */
    public void setMonthStaticDate(int monthStaticDate) {
        this.monthStaticDate = monthStaticDate;
        setSetMonthStaticDate(true);
    }

    public int getStaticDate() {
        return staticDate;
    }

    public void setStaticDate(int staticDate) {
        this.staticDate = staticDate;
        setSetStaticDate(true);
    }

    public int getStaticTotalValue() {
        return staticTotalValue;
    }

    public void setStaticTotalValue(int staticTotalValue) {
        this.staticTotalValue = staticTotalValue;
        setSetStaticTotalValue(true);
    }

    @Override
    public void initCmd() {
        // The 20-byte length matches the indices reCoding fills. Control code 1 is set on the
        // package tool used for packing.
        cmdLen = 0x14;//命令字节长度
        this.cmdCode = 0x900F;//编码
        packageTool.setControlCode((byte) 1);
    }
}
