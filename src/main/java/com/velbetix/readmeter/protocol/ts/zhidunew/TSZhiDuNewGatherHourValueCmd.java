/*
 * Reads hourly usage for a 48-slot window. The request carries a six-byte date field. After
 * unpacking, the reply holds the meter time at bytes 2-7, a start time at bytes 8-10 read as
 * MMddHH, a pointer at byte 11, and 96 bytes of two-byte values from offset 12. decoding
 * recombines the values around the pointer and walks the slots one hour apart. Each value is
 * divided by 100, formatted to two decimals and keyed "MM-dd HH", and FFFF slots are skipped. A
 * parse failure is printed, and only MeterTime is stored.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TSZhiDuNewGatherHourValueCmd extends GatherMeterCmd {
    private TSZhiDuNewPackageTool packageTool;

    public TSZhiDuNewGatherHourValueCmd(TSZhiDuNewPackageTool packageTool){
        packageTool.setCmdCode(0xa044);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[6];
        TSZhiDuNewCmdTools.insertDateBCD(result, 0);
        return packageTool.packing(result);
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
        Map<String, String> hourValue = new HashMap<String, String>();
        tsMeter.setMeterTime(Conversion.HexByteToString(readData, 2, 6, ""));
        para.put("MeterTime", tsMeter.getMeterTime());

        String startTime = Conversion.HexByteToString(readData, 8, 3, "");
        Date time = null;
        SceException sce = new SceException(this);
        try {
            // The pattern has no year, so SimpleDateFormat puts the date in 1970; only month, day
            // and hour carry meaning, which matches the "MM-dd HH" keys.
            time = new SimpleDateFormat("MMddHH").parse(startTime);
            // The first slot is p - 49 hours from the header time, where p is byte 11: pointer 1
            // moves back 48 hours and pointer 48 moves back 1 hour.
            time.setHours(time.getHours() - 48 + readData[11] - 1);
            // Unlike the daily log, the offset here is p * 2 with no minus one, so pointer 1
            // starts at byte 2 and pointer 0 uses the data unchanged.
            int pos = readData[11] * 2;  //最后一次读到的小时序号 换算成指针移动的位数
            // 192/2 is 96 bytes from offset 12, covering bytes 12 to 107, which makes 48 two-byte
            // slots.
            byte[] data = ByteArrayTools.subBytes(readData, 12, 192/2);
            byte[] hValue = null;
            if(pos==0){
                hValue = ByteArrayTools.subBytes(data,0,data.length);
            }else {
                byte[] temp1 = ByteArrayTools.subBytes(data,  pos, data.length - pos);
                byte[] temp2 = ByteArrayTools.subBytes(data,  0, pos);
                hValue = ByteArrayTools.addBytes(temp2, temp1, temp1.length);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH");
            for(int i=0;i< (int)(hValue.length /2);i++) {
                float value = 0f;
				try {
					// Raw counts are scaled by 1/100, so 1234 becomes 12.34; if the conversion
					// throws, value stays 0 and the FFFF check below still decides whether it is
					// stored.
					value = Conversion.HexByteToIntReverse(hValue, i * 2, 2) / 100f;
				} catch (Exception e) {
					e.printStackTrace();
				}
                // Slots reading FFFF are left out of the map, but the hour still advances, so
                // later keys keep their positions.
                if(!Conversion.HexByteToString(hValue, i * 2, 2, "").equals("FFFF")){
                    hourValue.put(sdf.format(time), String.format("%.2f", value));
                }
                time.setHours(time.getHours()+1);
            }
            para.put("HourValue",hourValue);
            // After the loop, time is one hour past the last slot; stepping back makes
            // HourValueStartTime the last slot's hour, in the same way as the daily log.
            time.setHours(time.getHours()-1);
            para.put("HourValueStartTime",time);
        } catch (ParseException e) {
            e.printStackTrace();
            sce.setExMsg("小时用气量时间格式错误");
        }
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GatherHourValue;
    }
}
