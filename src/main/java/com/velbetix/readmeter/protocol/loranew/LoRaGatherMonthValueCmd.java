/*
 * Requests and decodes the twelve monthly usage values stored in a LoRa meter. reCoding sends a
 * short frame holding the command code, a 0x01 byte and the current date/time. decoding unpacks
 * the reply and fills the common fields through LoRaCmdDataTool. It then uses the reply timestamp
 * and the meter's monthly statistic day to work out which month the table starts at. Each month is
 * written into the first parameter map under a yyyyMM key, and all twelve are also joined into one
 * MonthValue string.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.meter.LoRaIcCardGasMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LoRaGatherMonthValueCmd extends LoRaBaseGatherMeterCmd {

    public LoRaGatherMonthValueCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    @Override
    public void initCmd() {
        cmdLen = 9;
        cmdCode = 0xA046;
        packageTool.setControlCode((byte) 0x01);
    }

    @Override
    public byte[] reCoding() throws SceException {
        // cmdLen of 9 from initCmd holds the two command-code bytes, the 0x01 byte and the
        // date/time written from offset 3.
        byte[] resultData = new byte[cmdLen];
        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();
        resultData[2] = 0x01;
        cmdDataTool.setDateTimeCommand(resultData, 3);
        resultData =  packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        readData = packageTool.unpacking(readData);
        if (!cmdDataTool.readyDecoding(readData, meter, this)) { return; }
        if(null == readData) { return; }

        HMPulseZhiDuMeter hmMeter = (HMPulseZhiDuMeter)meter;
        hmMeter.setCmdType("GatherMeter");
        cmdDataTool.decodingCommon(readData,hmMeter);

        // Byte 7 is the month digits of the yyyyMMddHHmm timestamp in bytes 5-10, and it gives the
        // number of 3-byte entries at which the table is split.
        int pos = Conversion.BCDToIntDec(readData[7]);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = null;
        try {
            // The six bytes are rendered as hex text, which shows their BCD digits; text that does
            // not parse falls back to the current time.
            date = sdf.parse(Conversion.HexByteToString(readData, 5, 6, ""));
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        // IC-card gas meters carry the statistic day at byte 53; other meters keep the day already
        // stored on them.
        if(hmMeter instanceof LoRaIcCardGasMeter) {
            hmMeter.setMonthStaticDay(Conversion.BCDToIntDec(readData[53]));
            ((Map) hmMeter.getParameters().get(0)).put("MonthStatisDate", hmMeter.getMonthStaticDay());
        }
        int statisDay = hmMeter.getMonthStaticDay();
        // getDate is the day of month, and setYear/setMonth normalize out-of-range values.
        // Example: for a reply dated 2024-05-10 with statistic day 1, 11 > 1, so the start becomes
        // 2023-05 with pos 5; with statistic day 15 it becomes 2023-04 with pos 4.
        if((date.getDate() + 1) > statisDay) {
            date.setYear(date.getYear() - 1);
        } else {
            pos = pos - 1;
            date.setYear(date.getYear() - 1);
            date.setMonth(date.getMonth() - 1);
        }
        // Bytes 11-46 hold 12 entries of 3 bytes each.
        byte[] monthValue =  ByteArrayTools.subBytes(readData, 11,36);
        if (pos > 0) {
            // The table is split after pos entries and the two parts are recombined with addBytes;
            // a pos of 0 or less leaves the table as received.
            byte[] temp1 = ByteArrayTools.subBytes(monthValue, 0, pos * 3);
            byte[] temp2 = ByteArrayTools.subBytes(monthValue, pos * 3,monthValue.length - pos * 3);
            monthValue = ByteArrayTools.addBytes(temp1,temp2, temp2.length);
        }
        // Setting the day to 1 keeps each one-month step from rolling over, as 31 January plus one
        // month otherwise would.
        date.setDate(1);
        float lastValue = (float)Conversion.HexByteReverseToInt(readData, 47, 3) / 100;
        String monthValueStr = "";
        // Each entry divided by 100 becomes a two-decimal string under its yyyyMM key (raw 1234
        // gives "12.34" under 202305), and each later key is one month further on.
        for(int i = 0; i < 12; ++i) {
            float currValue = (float) Conversion.HexByteToIntReverse(monthValue, i * 3,3) / 100;
            ((Map) hmMeter.getParameters().get(0)).put(Conversion.FormatTime(sdf.format(date), "yyyyMMddHHmm", "yyyyMM"), String.format("%.2f",currValue));
            monthValueStr += "[" + Conversion.FormatTime(sdf.format(date), "yyyyMMddHHmm", "yyyyMM") + ":" + String.format("%.2f",currValue) + "] ";
            lastValue = currValue;
            date.setMonth(date.getMonth() + 1);
        }
        date.setMonth(date.getMonth() - 1);
        ((Map) hmMeter.getParameters().get(0)).put("MonthValue", monthValueStr);

        // 52-byte replies add a flip count at byte 50 and a statistic day at byte 51, which
        // replaces the day read from byte 53 or kept on the meter.
        if(readData.length == 52) {
            hmMeter.setFlipCountAfterChange(readData[50]);
            hmMeter.setMonthStaticDay(Conversion.BCDToIntDec(readData[51]));
            ((Map) hmMeter.getParameters().get(0)).put("FlipCountAfter", hmMeter.getFlipCountAfterChange());
            ((Map) hmMeter.getParameters().get(0)).put("MonthStatisDate", hmMeter.getMonthStaticDay());
        }
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GatherMeterMonth;
    }

}
