/*
 * Builds the read request for a LoRa prepaid gas meter and decodes its reply into an
 * HMPulseZhiDuMeter. reCoding writes the command code, a single-meter marker and the write time.
 * It then adds a flag byte and values for the statistics day, the month day and the reset total,
 * and frames the result with packing. decoding unwraps the reply and stops if readyDecoding
 * rejects it. It then lets decodingCommon fill shared fields and derives the valve state from the
 * logic status. Finally it reads meter and read times, battery, volume, money, recharge history,
 * three valve-close records and the version at fixed offsets. initCmd must run first, because it
 * sets the length 20, the code 0x900F and the control code 0x01 used by packing.
 */
package com.velbetix.readmeter.protocol.loranew.lwgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;
import com.velbetix.readmeter.protocol.loranew.LoRaGatherMeterCmd;

/**
 * LoRa 金额表抄表命令
 *
 */
public class LWLoRaMoneyGatherMeterCmd extends LoRaGatherMeterCmd {
    public LWLoRaMoneyGatherMeterCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    @Override
    public byte[] reCoding() throws SceException {
        byte[] resultData = new byte[this.cmdLen];
        resultData[0] = this.getCmdCodeFirByte();
        resultData[1] = this.getCmdCodeSecByte();
        //操作表类型 数据单元标识 ：  01 	单块表（与数据单元表数量为1个时所匹配）
        resultData[2] = 0x01;
        //写表时间
        this.cmdDataTool.setDateTimeCommand(resultData, 3);

        /*** 写表其他内容 ***/
        byte staticSetSign = 0;
        // Each setting owns one bit: bit0 for the statistics date, bit1 for the total and bit2 for
        // the month date. For example, a date and a month date with no total give 0x05. Because
        // the byte starts at 0, the clearing branches only keep their bit at 0.
        if(this.isSetStaticDate())
            staticSetSign |= 0x01;
        else
            staticSetSign &= 0xFE;

        // 累计用量标志 bit1 1H------从新设定          0口-----维持原来设定
        if(this.isSetStaticTotalValue())
            staticSetSign |= 0x02;
        else
            staticSetSign &= 0xFD;
        if (this.isSetMonthStaticDate()) {
            staticSetSign |= 0x04;
        } else {
            staticSetSign &= 0xFB;
        }
        resultData[9] = staticSetSign;

        // The month statistics day is one BCD byte, so 15 is sent as 0x15.
        resultData[10] = Conversion.intDecToBCD(getMonthStaticDate());  //月配置日期
        // The statistics date fills two BCD bytes, 11 and 12.
        Conversion.intDecToBCD(getStaticDate(), resultData, 11, 2);
        // The total is sent low byte first, so 0x1234 becomes 0x34 then 0x12. Bits above 16 are
        // dropped.
        resultData[13] = (byte) (getStaticTotalValue() & 0xFF);         //累计用量低字节
        resultData[14] = (byte) ((getStaticTotalValue() >> 8) & 0xFF);  //累计用量高字节

        // Bytes 15 to 19 are padded with zeros up to the 20-byte length.
        for (int i = 0; i < 5; i++) {
            resultData[15 + i] = 0x00;
        }

        resultData = this.packageTool.packing(resultData);//封装
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return this.reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // The reply is unwrapped before readyDecoding, so every offset below is relative to the
        // payload.
        readData = this.packageTool.unpacking(readData);
        if (!this.cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }
        if (null == readData) {
            return;
        }
        HMPulseZhiDuMeter lMeter = (HMPulseZhiDuMeter) meter;
        // Byte 3 is the meter subtype; it is checked again below to decide whether byte 34 is
        // read.
        lMeter.setSecMeterType(readData[3]);
        // 将表类型 保存到表对象中

        lMeter.setCmdType("GatherMeter");
        // The valve check below reads getLogicStatus after this shared decoding step.
        cmdDataTool.decodingCommon(readData, lMeter);

        //状态字低两位为10时阀门关闭，否则为开启
        String status = byteToBit(lMeter.getLogicStatus());
        // Characters 6 to 8 are bits 1 and 0. Status 0x02 gives "00000010" and means closed, while
        // 0x03 gives "11" and means open.
        if (status.substring(6, 8).equals("10")) {
            lMeter.setValve(EValveStatus.off);
        } else {
            lMeter.setValve(EValveStatus.on);
        }

        //读表时间
        String year0 = Conversion.BCDToString(readData, 5, 2);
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
        //抄表时间
        String year = Conversion.BCDToString(readData, 11, 2);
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

        //电池电压
        lMeter.setBatteryValue(Conversion.HexByteToInt(readData, 16, 1) / 10f);
        sb.append(":00:00");
        lMeter.setNonceDateTime(sb.toString());
        //结算日、读表日
        int statisMonth = Conversion.BCDToIntDec(readData[17]);
        int statisDay = Conversion.BCDToIntDec(readData[18]);
        lMeter.setStatisDate(statisMonth + "月" + statisDay + "日");
        //月结算日
        lMeter.setMonthStaticDay(Conversion.BCDToIntDec(readData[19]));

        lMeter.setStaticTotalValue(Conversion.HexByteToIntReverse(readData, 20, 2));
        // 单价
        lMeter.setPrice(Conversion.HexByteToIntReverse(readData, 22, 2) / 100f);
        // Raw volume is in hundredths, so 250000 becomes 2500.00.
        double value = Conversion.HexByteToIntReverse(readData, 24, 3) / 100.0;  //总用气量
        lMeter.setTotalUsedValue((float) value);
        lMeter.setTotalUesdValue(value);

        // Total used money is a four-byte value in hundredths.
        lMeter.setTotalUsedMoney(Conversion.HexByteToIntReverse(readData, 27, 4) / 100f);

        lMeter.setSpare(Conversion.HexByteToIntReverse(readData, 31, 3) / 100f); //剩余金额

        // Meters of subtype 0x52 skip byte 34, so their usage type is left unset.
        if (readData[3] != (byte) 0x52) {
            lMeter.setUseGasType(readData[34]); //行业类型
        }

        //透支金额
        lMeter.setOverdraftLimit(Conversion.HexByteToIntReverse(readData, 35, 2) / 100f);
        //报警点金额
        lMeter.setAlarmPointValue(Conversion.HexByteToIntReverse(readData, 37, 2) / 100f);
        //上次金额充值，本次累计充值，充值次数，累计充值
        lMeter.setLastRechargeByIC(Conversion.HexByteToIntReverse(readData, 39, 3) / 100f);
        // Each recharge amount is a three-byte value in hundredths, while the recharge count below
        // is unscaled.
        lMeter.setLastRechargeByNet(Conversion.HexByteToIntReverse(readData, 42, 3) / 100f);
        lMeter.setRechargeTimesByNet(Conversion.HexByteToIntReverse(readData, 45, 2));
        lMeter.setTotalRechargeValueByNet(Conversion.HexByteToIntReverse(readData, 47, 3) / 100f);

        //关阀记录
        lMeter.setCloseVavleTime1("20" + Conversion.BCDToString(readData, 50, 3));
        lMeter.setCloseVavleReson1(readData[53]);
        // Each close record is a 3-byte BCD date with a "20" prefix plus one reason byte, at
        // offsets 50, 54 and 58.
        lMeter.setCloseVavleTime2("20" + Conversion.BCDToString(readData, 54, 3));
        lMeter.setCloseVavleReson2(readData[57]);
        lMeter.setCloseVavleTime3("20" + Conversion.BCDToString(readData, 58, 3));
        lMeter.setCloseVavleReson3(readData[61]);
        //表版本
        lMeter.setMeterVer(Conversion.HexByteToIntReverse(readData, 62, 2));

        // Only a reply of exactly 65 bytes carries the flip count in its last byte.
        if (readData.length == 65) {
            lMeter.setFlipCountAfterChange(readData[64]);
        }
    }

    @Override
    public void initCmd() {
        this.cmdLen = 20;
        this.cmdCode = 0x900F;
        this.packageTool.setControlCode((byte) 0x01);
    }

    //字节转成二进制
    public static String byteToBit(byte b) {
        // Bits are printed most significant first, so 0x05 gives "00000101". Masking with 1
        // discards sign extension, so 0x80 gives "10000000".
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }
}
