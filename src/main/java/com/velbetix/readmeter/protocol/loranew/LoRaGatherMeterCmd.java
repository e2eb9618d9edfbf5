/*
 * Builds and parses one LoRa gather-meter exchange for HMPulseZhiDuMeter meters. initCmd fixes a
 * 20-byte payload and the package control code. reCoding fills that payload with the command code,
 * a date/time and the three optional statistic settings held in this object's fields, then hands
 * it to the LoRaSinglePackage for framing. decoding unpacks a reply and lets LoRaCmdDataTool check
 * it and fill the common fields. It then reads fixed byte offsets into meter properties and copies
 * each one into the first map of the meter's parameter list. The value setters also raise the
 * matching flag, so calling them before reCoding decides which settings the frame marks as
 * present.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.Map;

public class LoRaGatherMeterCmd extends LoRaBaseGatherMeterCmd {

    public LoRaGatherMeterCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    /**
     * Flags that decide bits 0, 1 and 2 of byte 9 in reCoding; each is raised by its value setter
     * and otherwise stays false.
     */
    private boolean isSetStaticDate = false;
    private boolean isSetStaticTotalValue = false;
    private boolean isSetMonthStaticDate = false;

    /**
     * Values written into bytes 10, 11-12 and 13-14 of the frame whether or not their flag is set,
     * so the defaults are sent when no setter was called.
     */
    private int monthStaticDate = 1;
    private int staticDate = 101;
    private int staticTotalValue = 0;

    @Override
    public byte[] reCoding() throws SceException {
        // cmdLen comes from initCmd (20); a shorter length would make the writes up to index 19
        // throw ArrayIndexOutOfBoundsException.
        byte[] resultData = new byte[cmdLen];
        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();
        resultData[2] = 0x01;
        // The date/time written from offset 3 is followed by the setting flags at byte 9.
        cmdDataTool.setDateTimeCommand(resultData, 3);
        // Each flag sets its own bit: if only setStaticTotalValue was called the byte is 0x02, and
        // with all three called it is 0x07.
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
        // Month statistic day goes in as one BCD byte, and the statistic date as two BCD bytes at
        // 11-12.
        resultData[10] = Conversion.intDecToBCD(getMonthStaticDate());
        Conversion.intDecToBCD(getStaticDate(),resultData,11,2);
        // Statistic total value is written as two bytes, low byte first: 300 (0x012C) becomes 0x2C
        // then 0x01, and bits above 16 are dropped.
        resultData[13] = (byte)(getStaticTotalValue() & 0xFF);
        resultData[14] = (byte)((getStaticTotalValue() >> 8) & 0xFF);
        // Bytes 15-19 stay zero, filling the payload to its 20-byte length.
        for(int i = 0; i < 5;i++) {
            resultData[15+i] = 0;
        }
        // packing wraps the payload in a frame, using the control code set in initCmd.
        resultData =  packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        // There is no separate first-send form, so coding and reCoding produce the same frame.
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // Unpacking first makes every offset below count from the start of the payload; if
        // readyDecoding rejects the reply, decoding stops there.
        readData = packageTool.unpacking(readData);
        if (!cmdDataTool.readyDecoding(readData, meter, this)) { return; }
        if(null == readData) { return; }
        // The meter must be an HMPulseZhiDuMeter, or the cast throws ClassCastException. Byte 3 is
        // kept as the secondary meter type and later selects between layouts.
        HMPulseZhiDuMeter lMeter = (HMPulseZhiDuMeter) meter;
        lMeter.setSecMeterType(readData[3]);
        lMeter.setCmdType("GatherMeter");

        cmdDataTool.decodingCommon(readData,lMeter);

        //集中器返回表阀门状态
        String status =  byteToBit(lMeter.getLogicStatus());
        // byteToBit lists bits most significant first, so characters 6-7 are bits 1 and 0. Only
        // bit 1 set with bit 0 clear (e.g. status 0x02) marks the valve closed; every other
        // pattern, such as 0x03 or 0x00, marks it open.
        if(status.substring(6,8).equals("10"))
        {
            lMeter.setValve(EValveStatus.off);
            ((Map) lMeter.getParameters().get(0)).put("ValveStatus", "阀关");
        }
        else
        {
            lMeter.setValve(EValveStatus.on);
            ((Map) lMeter.getParameters().get(0)).put("ValveStatus", "阀开");
        }
        //表返回的时间
        String year0 = Conversion.BCDToString(readData,5,2);
        String month0 = Conversion.BCDToString(readData[7]);
        String day0 = Conversion.BCDToString(readData[8]);
        String hour0 = Conversion.BCDToString(readData[9]);
        String minite0 = Conversion.BCDToString(readData[10]);
        StringBuffer sb0 = new StringBuffer(year0);
        sb0.append("-");
        sb0.append(month0);
        sb0.append("-");
        sb0.append(day0);
        sb0.append(" ");
        sb0.append(hour0);
        sb0.append(":");
        sb0.append(minite0);
        sb0.append(":00");
        lMeter.setMeterTime(sb0.toString());
        ((Map) lMeter.getParameters().get(0)).put("MeterTime",sb0.toString());

        //表当前时间
        String year = Conversion.BCDToString(readData,11,2);
        String month = Conversion.BCDToString(readData[13]);
        String day = Conversion.BCDToString(readData[14]);
        String hour = Conversion.BCDToString(readData[15]);
        StringBuffer sb = new StringBuffer(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);
        sb.append(" ");
        sb.append(hour);
        // For secondary types 0x52, 0xCA and 0xCE, byte 16 holds a battery value in tenths instead
        // of minutes: raw 36 becomes 3.6, and the time is padded with :00:00.
        if(((readData[3] & 0xFF) != 0x52) && ((readData[3] & 0xFF) != 0xCA) && ((readData[3] & 0xFF) != 0xCE)){
            String minute =  Conversion.BCDToString(readData[16]);
            sb.append(":");
            sb.append(minute);
        } else {
            lMeter.setBatteryValue(((float)Conversion.HexByteToInt(readData, 16, 1)) / 10);
            ((Map) lMeter.getParameters().get(0)).put("BatteryPow", lMeter.getBatteryValue());
            sb.append(":00:00");
        }
        lMeter.setNonceDateTime(sb.toString());
        ((Map) lMeter.getParameters().get(0)).put("NonceDateTime",sb.toString());

        // Statistic month and day are BCD bytes 17-18, stored as text in the form month月day日.
        int statisMonth = Conversion.BCDToIntDec(readData[17]);
        int statisDay = Conversion.BCDToIntDec(readData[18]);
        lMeter.setStatisDate(statisMonth + "月" + statisDay + "日");
        ((Map) lMeter.getParameters().get(0)).put("StatisDate",lMeter.getStatisDate());

        lMeter.setMonthStaticDay(Conversion.BCDToIntDec(readData[19]));
        ((Map) lMeter.getParameters().get(0)).put("MonthStaticDate",lMeter.getMonthStaticDay());

        // From here on, multi-byte values are read with HexByteToIntReverse, and money and volume
        // fields are divided by 100, so a raw 123456 becomes 1234.56.
        lMeter.setStaticTotalValue(Conversion.HexByteToIntReverse(readData, 20, 2));
        ((Map) lMeter.getParameters().get(0)).put("StatisUsedValue",lMeter.getStaticTotalValue());

        lMeter.setPrice((float)Conversion.HexByteToIntReverse(readData, 22, 2) / 100);
        ((Map) lMeter.getParameters().get(0)).put("Price", lMeter.getPrice());

        // The total is stored both as a float and as a double through the two setters.
        double value = Conversion.HexByteToIntReverse(readData,24,3) / 100.0;
        lMeter.setTotalUsedValue((float) value);
        lMeter.setTotalUesdValue(value);
        ((Map) lMeter.getParameters().get(0)).put("TotalUsedValue",lMeter.getTotalUsedValue());

        lMeter.setTotalUsedMoney((float) Conversion.HexByteToIntReverse(readData, 27, 4) / 100);
        ((Map) lMeter.getParameters().get(0)).put("TotalUsedMoney",lMeter.getTotalUsedMoney());

        lMeter.setSpare((float)Conversion.HexByteToIntReverse(readData,31,3)/100);
        ((Map) lMeter.getParameters().get(0)).put("SpareMoney", lMeter.getSpare());

        // Byte 34 is the gas-use type except for secondary type 0x52, where it is skipped; every
        // later field is read from the same fixed offset for all types.
        if(readData[3] != 0x52) {
            lMeter.setUseGasType(readData[34] & 0xFF);
            ((Map) lMeter.getParameters().get(0)).put("UseGasType", lMeter.getUseGasType());
        }

        lMeter.setOverdraftLimit((float)Conversion.HexByteToIntReverse(readData,35,2) / 100);
        ((Map) lMeter.getParameters().get(0)).put("OverdraftLimit", lMeter.getOverdraftLimit());

        lMeter.setAlarmPointValue((float)Conversion.HexByteToIntReverse(readData,37,2) / 100);
        ((Map) lMeter.getParameters().get(0)).put("AlarmPointValue", lMeter.getAlarmPointValue());

        lMeter.setLastRechargeByIC((float)Conversion.HexByteToIntReverse(readData,39,3) / 100);
        ((Map) lMeter.getParameters().get(0)).put("LastRechargeByIC", lMeter.getLastRechargeByIC());

        lMeter.setLastRechargeByNet((float)Conversion.HexByteToIntReverse(readData,42,3) / 100);
        ((Map) lMeter.getParameters().get(0)).put("LastRechargeByNet", lMeter.getLastRechargeByNet());

        lMeter.setRechargeTimesByNet(Conversion.HexByteToIntReverse(readData,45,2));
        ((Map) lMeter.getParameters().get(0)).put("RechargeCount", lMeter.getRechargeTimesByNet());

        lMeter.setTotalRechargeValueByNet((float)Conversion.HexByteToIntReverse(readData,47,3) / 100);
        ((Map) lMeter.getParameters().get(0)).put("RechargeTotalValue",lMeter.getTotalRechargeValueByNet());

        // Each of the three close-valve records is three BCD bytes prefixed with "20", followed by
        // one reason byte that getCloseValveReason turns into text.
        lMeter.setCloseVavleTime1("20" + Conversion.BCDToString(readData, 50,3));
        ((Map) lMeter.getParameters().get(0)).put("CloseVavleTime1", lMeter.getCloseVavleTime1());

        lMeter.setCloseVavleReson1(readData[53]);
        ((Map) lMeter.getParameters().get(0)).put("CloseVavleReson1", getCloseValveReason(lMeter.getCloseVavleReson1()));

        lMeter.setCloseVavleTime2("20" + Conversion.BCDToString(readData, 54,3));
        ((Map) lMeter.getParameters().get(0)).put("CloseVavleTime2", lMeter.getCloseVavleTime2());

        lMeter.setCloseVavleReson2(readData[57]);
        ((Map) lMeter.getParameters().get(0)).put("CloseVavleReson2", getCloseValveReason(lMeter.getCloseVavleReson2()));

        lMeter.setCloseVavleTime3("20" + Conversion.BCDToString(readData, 58,3));
        ((Map) lMeter.getParameters().get(0)).put("CloseVavleTime3", lMeter.getCloseVavleTime3());

        lMeter.setCloseVavleReson3(readData[61]);
        ((Map) lMeter.getParameters().get(0)).put("CloseVavleReson3", getCloseValveReason(lMeter.getCloseVavleReson3()));

        // Reading up to byte 63 needs at least 64 payload bytes; a shorter reply throws
        // ArrayIndexOutOfBoundsException.
        lMeter.setMeterVer(Conversion.HexByteToIntReverse(readData, 62,2));
        ((Map) lMeter.getParameters().get(0)).put("MeterVersion", lMeter.getMeterVer());

        // The flip count is only read from 65-byte replies; any other length leaves it unset.
        if(readData.length == 65) {
            lMeter.setFlipCountAfterChange(readData[64]);
            ((Map) lMeter.getParameters().get(0)).put("TurnTimes", lMeter.getFlipCountAfterChange());
        }
    }

    public boolean isSetStaticDate() {
        return isSetStaticDate;
    }

    public void setSetStaticDate(boolean setStaticDate) {
        isSetStaticDate = setStaticDate;
    }

    public boolean isSetStaticTotalValue() {
        return isSetStaticTotalValue;
    }

    public void setSetStaticTotalValue(boolean setStaticTotalValue) {
        isSetStaticTotalValue = setStaticTotalValue;
    }

    public boolean isSetMonthStaticDate() {
        return isSetMonthStaticDate;
    }

    public void setSetMonthStaticDate(boolean setMonthStaticDate) {
        isSetMonthStaticDate = setMonthStaticDate;
    }

    public int getMonthStaticDate() {
        return monthStaticDate;
    }

    /**
     * Storing a value also raises its flag so reCoding marks the setting, and the flag stays
     * raised until setSetMonthStaticDate(false) is called; the other two value setters work the
     * same way.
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
        // The 20-byte length matches the offsets reCoding writes, and the control code is set on
        // the package tool that packing uses.
        cmdLen = 20;
        cmdCode = 0x900F;
        packageTool.setControlCode((byte) 0x01);
    }


    /**
     * Each bit is masked after shifting, so negative bytes still give 0 or 1 digits; for example
     * (byte)0x82 yields "10000010".
     */
    public static String byteToBit(byte b) {
        return ""   + (byte)((b >> 7) & 0x1) + (byte)((b >> 6) & 0x1)
                + (byte)((b >> 5) & 0x1) + (byte)((b >> 4) & 0x1)
                + (byte)((b >> 3) & 0x1) + (byte)((b >> 2) & 0x1)
                + (byte)((b >> 1) & 0x1) + (byte)((b >> 0) & 0x1);
    }

    /**
     * Only the single-bit values 0x01, 0x02, 0x04, 0x08 and 0x10 match; zero, combined bits or any
     * other value give an empty string. Each label ends with a space.
     */
    public String getCloseValveReason(byte flag)
    {
        String reason = "";
        if(flag == 0x01)
        {
            reason = "欠压关阀 ";
        }
        else if(flag == 0x02)
        {
            reason = "程序复位关阀 ";
        }
        else if(flag == 0x04)
        {
            reason = "磁干扰关阀 ";
        }
        else if(flag == 0x08)
        {
            reason = "远程关阀 ";
        }
        else if(flag == 0x10)
        {
            reason = "非法卡关阀 ";
        }
        return  reason;
    }
}
