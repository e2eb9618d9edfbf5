/*
 * Reads the meter's daily usage log with an empty-body request. The reply holds a header date, a
 * pointer byte at 11 and eleven three-byte readings from offset 12. decoding recombines the
 * readings around the slot the pointer names, then turns each pair of adjacent readings into one
 * day's usage, keyed by a yyyyMMdd date. A pointer of 0xFF means the parameters are left unset;
 * the meter time is set on the meter but is not put into the parameter map.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TSZhiDuNewGatherDayValue extends GatherMeterCmd {
    private TSZhiDuNewPackageTool packageTool;

    public TSZhiDuNewGatherDayValue(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xa045);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(new byte[0]);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            readData = packageTool.unPacking(readData);
        } catch (SceException e1) {
            e1.printStackTrace();
            return;
        }
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        tsMeter.setCmdType(getCmdType().toString());
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        tsMeter.setMeterTime(Conversion.HexByteToString(readData, 2, 6, ""));

        // The three date bytes print as yyMMdd hex digits, and the "20" prefix makes an
        // eight-digit yyyyMMdd string; for example, bytes 24 03 15 give 20240315.
        String time = "20" + Conversion.HexByteToString(readData, 8, 3, "");
        Map<String, String> dayValue = new HashMap<String, String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // A pointer byte of 0xFF returns before anything is put into the parameter map, so
        // DayValue and DayValueStartDate keep whatever they held.
        if (readData[11] == (byte) 0xff) {
            return;
        } else {
            // The pointer counts slots from 1, so pointer p gives byte offset (p - 1) * 3; pointer
            // 1 gives 0 and the data is used as is, while pointer 4 gives 9.
            int pos = (readData[11] - 1) * 3;
            // Eleven three-byte slots are taken from offset 12, covering bytes 12 to 44, and
            // eleven readings yield ten daily differences.
            byte[] data = ByteArrayTools.subBytes(readData,  12, 11 * 3);
            byte[] dValue = null;
            if (pos == 0) {
                dValue = ByteArrayTools.subBytes(data, 0, data.length);
            } else {
                byte[] temp1 = ByteArrayTools.subBytes(data,  pos, data.length - pos);
                byte[] temp2 = ByteArrayTools.subBytes(data,  0, pos);
                dValue = ByteArrayTools.addBytes(temp2, temp1, temp1.length);
            }

            Date date = null;
            SceException sce = new SceException(this);
            try {
                date = sdf.parse(time);
                // The first day is the header date shifted by p - 11 days: pointer 1 moves it back
                // 10 days and pointer 4 moves it back 7.
                date.setDate(date.getDate() - 10 + readData[11] - 1);
            } catch (ParseException e) {
                e.printStackTrace();
                sce.setExMsg("日用量日期格式错误");
                return;
            }
            for (int i = 0; i < 10; i++) {
                int lastValue = 0;
                int nowValue = 0;

                String lastValueStr = Conversion.HexByteToString(dValue, (i + 1) * 3, 3, "");
                String newValueStr = Conversion.HexByteToString(dValue, i * 3, 3, "");
                // A reading with an F digit counts as empty, so that day gets no entry, but the
                // date still advances below and later days keep their places.
                if (!lastValueStr.contains("F") && !newValueStr.contains("F")) {
                    try {
                        lastValue = Integer.valueOf(lastValueStr);
                        nowValue = Integer.valueOf(newValueStr);
                        // Usage is the reading in slot i+1 minus the reading in slot i; for
                        // example, 001230 and 001245 give 1245 - 1230 = 15.
                        dayValue.put(sdf.format(date), (lastValue - nowValue) + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                date.setDate(date.getDate() + 1);
            }

            date.setDate(date.getDate() - 1); //date是日用量最后一天的下一天,退回到日用量最后一天
            // DayValueStartDate is stored as a Date object, while the DayValue keys are yyyyMMdd
            // strings.
            para.put("DayValueStartDate", date);
            para.put("DayValue", dayValue);
        }
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GatherMeterDay;
    }
}
