/*
 * Requests and parses a collector's historical monthly gas usage. reCoding sends a default 9-byte
 * command with code 0xD144, packed under control word 0x01. decoding unpacks the reply and reads
 * the common real-time fields. It then works out the first of the twelve stored months from the
 * reply timestamp and the settlement day, rotates the 24-byte usage block to match, and stores
 * each month under a yyyyMM key in the meter's first parameters map. Three price-change dates with
 * their totals come last.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.meter.LoRaIcCardGasMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * LoRa LoRaBase抄收集器读历史数据
 *
 * 小端格式
 * 控制字：0x01
 */
public class LoRaGatherHistoryCmd extends LoRaBaseGatherMeterCmd {
    public LoRaGatherHistoryCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool)
    {
        super(packageTool, cmdDataTool);
    }

    @Override
    public byte[] reCoding() throws SceException {
        // createDefaultCmd relies on the cmdLen and cmdCode set by initCmd.
        byte[] resultData = this.cmdDataTool.createDefaultCmd(this.cmdLen, this.cmdCode);
        resultData = packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        readData = packageTool.unpacking(readData);

        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return ;
        }

        // Any other meter class throws ClassCastException here.
        HMPulseZhiDuMeter lMeter = (HMPulseZhiDuMeter) meter;
        lMeter.setCmdType("GetTime");//命令标志
        lMeter.setSecMeterType(readData[3]);
        //解析公共实时信息
        cmdDataTool.decodingCommon(readData,lMeter);
        // BCD month of the reply timestamp, 1 to 12, which also serves as the rotation offset for
        // the usage block.
        int pos = Conversion.BCDToIntDec(readData[7]); //当前时间月份
        //解析历史12个月数据，并键值对存储
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

        Date date = null;
        try {
            // Six bytes from index 5 rendered as hex digits form yyyyMMddHHmm; if parsing fails,
            // the current time is used instead.
            date = sdf.parse(Conversion.HexByteToString(readData,5,6,""));//月结时间年月日时分
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        // Only IC-card meters take the settlement day from index 53; other meters keep whatever
        // day they already hold.
        if(lMeter instanceof LoRaIcCardGasMeter) {
            lMeter.setMonthStaticDay(Conversion.BCDToIntDec(readData[53]));
            lMeter.parameters.get(0).put("MonthStatisDate",lMeter.getMonthStaticDay());
        }

        int statisDay = lMeter.getMonthStaticDay();//获取结算日

        // On or after the settlement day the series starts at the same month one year earlier;
        // before it, the series starts one month earlier still. Example: timestamp 2024-05-10 with
        // settlement day 15 gives 11 > 15 false, so pos becomes 4 and the start is 2023-04.
        if (date.getDate() + 1 > statisDay) {//已过结算日则从去年同月开始，否则再往前推一个月
            date.setYear(date.getYear() - 1);
        } else {
            pos = pos -1;
            date.setYear(date.getYear() - 1);
            // Date is lenient, so month -1 rolls into December of the prior year.
            date.setMonth(date.getMonth() - 1);
        }
        //截取历史12个月的用气量（2字节为一组）
        byte[] monthValue = ByteArrayTools.subBytes(readData, 11, 24);

        // Splits the block at pos*2 bytes and recombines both parts through addBytes, so the
        // values line up with the start month; a pos of 0 leaves the order as received.
        if(pos > 0){
            //根据当前月份重新排列数据域
            byte[] temp1 = ByteArrayTools.subBytes(monthValue, 0, pos*2);
            byte[] temp2 = ByteArrayTools.subBytes(monthValue, pos*2, monthValue.length-pos*2);
            monthValue = ByteArrayTools.addBytes(temp1, temp2, temp2.length);
        }

        //从月初开始按月循环存储
        date.setDate(1);
        // The day was set to 1 just above so that adding months never overflows, e.g. 31 January
        // plus one month would otherwise roll into March.
        String monthValueStr = "";
        for (int i=0;i<12;i++)
        {
            // Each month is two bytes read reversed; 0xFFFF (65535) means no reading and is stored
            // as 0.
            int currValue = Conversion.HexByteToIntReverse(monthValue, i * 2, 2);
            currValue = currValue>=65535?0:currValue;//无效值表示无抄表记录，置为0
            lMeter.parameters.get(0).put(Conversion.FormatTime(sdf.format(date), "yyyyMMddHHmm", "yyyyMM"), String.valueOf(currValue));
            monthValueStr += "[" + Conversion.FormatTime(sdf.format(date), "yyyyMMddHHmm", "yyyyMM") + ":" + currValue + "] ";
            date.setMonth(date.getMonth() + 1); //日期加一个月，继续循环存储
        }
        // Leaves date on the last month stored.
        date.setMonth(date.getMonth() - 1); //回退最后一次多加的一个月
        lMeter.parameters.get(0).put("MonthValue",monthValueStr);

        //加入解析梯度气价变更日期以及当月累计流量值
        lMeter.setChangePriceTime1(Conversion.BCDToString(readData,35,3));
        // Three change records of six bytes each start at indices 35, 41 and 47: a three-byte BCD
        // date followed by a three-byte reversed total.
        lMeter.parameters.get(0).put("ChangePriceTime1",lMeter.getChangePriceTime1());
        lMeter.setChangePriceTotalValue1(Conversion.HexByteToIntReverse(readData,38,3));
        lMeter.parameters.get(0).put("ChangePriceTotalValue1",lMeter.getChangePriceTotalValue1());

        lMeter.setChangePriceTime2(Conversion.BCDToString(readData,41,3));
        lMeter.parameters.get(0).put("ChangePriceTime2",lMeter.getChangePriceTime2());
        lMeter.setChangePriceTotalValue2(Conversion.HexByteToIntReverse(readData,44,3));
        lMeter.parameters.get(0).put("ChangePriceTotalValue2",lMeter.getChangePriceTotalValue2());

        lMeter.setChangePriceTime3(Conversion.BCDToString(readData,47,3));
        lMeter.parameters.get(0).put("ChangePriceTime3",lMeter.getChangePriceTime3());
        lMeter.setChangePriceTotalValue3(Conversion.HexByteToIntReverse(readData,50,3));
        lMeter.parameters.get(0).put("ChangePriceTotalValue3",lMeter.getChangePriceTotalValue3());

    }

    @Override
    public void initCmd() {
        // Nine-byte request body; control word 0x01 is applied to its frame by packageTool.
        this.cmdLen = 9;       //指令长度
        this.cmdCode = 0xD144;  //指令码
        this.packageTool.setControlCode((byte) 0x01);

    }
}
