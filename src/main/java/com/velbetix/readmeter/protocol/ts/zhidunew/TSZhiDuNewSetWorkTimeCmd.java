/*
 * Builds and parses the concentrator work-period setting command. The constructor sets command
 * code 0xA091 on the package tool. coding() lays out a five-byte payload (change flag, two start
 * bytes, two end bytes) and lets the tool frame it. decoding() unpacks the reply and writes the
 * start and end times into the meter's first parameter map. The flag and both times must be set
 * before coding() for the request to carry them.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

/**
 * 集中器工作时段设置
 */

public class TSZhiDuNewSetWorkTimeCmd extends GatherMeterCmd {

    /**
     * Stays 0 unless setWorkTime() is called; only bit 0 is ever set.
     */
    private byte flag = 0; //集中器工作时段修改标志 0未修改 1修改
    private byte[] workTimeStart = new byte[2];// 设置集中器的工作时段起始时间
    private byte[] workTimeEnd = new byte[2];// 设置集中器的工作时段结束时段
    private TSZhiDuNewPackageTool packageTool;

    public TSZhiDuNewSetWorkTimeCmd(TSZhiDuNewPackageTool packageTool) {
        this.packageTool = packageTool;
        // The code is stored on the passed-in tool, so every later packing call through that tool
        // carries 0xA091.
        this.packageTool.setCmdCode(0xA091);
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // The payload order is flag at index 0, start at 1–2 and end at 3–4; both time arrays need
        // at least two bytes or indexing fails.
        byte[] result = new byte[5];
        result[0] = flag;
        result[1] = workTimeStart[0];
        result[2] = workTimeStart[1];
        result[3] = workTimeEnd[0];
        result[4] = workTimeEnd[1];
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            // If unpacking fails, the exception is printed and the meter is left untouched.
            readData = packageTool.unPacking(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        tsMeter.setCmdType(this.getCmdType().toString());
        tsMeter.setCmdType(this.getCmdType().toString());
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        // Reply bytes 2–3 hold the start and 4–5 the end; each byte becomes two hex characters, so
        // 0x08 and 0x30 give "08:30".
        para.put("WorkTimeStart", Conversion.HexByteToString(readData,2,1,"")+":"+Conversion.HexByteToString(readData,3,1,""));
        para.put("WorkTimeEnd", Conversion.HexByteToString(readData,4,1,"")+":"+Conversion.HexByteToString(readData,5,1,""));
    }

    public void setWorkTime() {
        // ORing keeps the flag at 1 however many times this is called.
        flag |= 0x01;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array reach coding().
     */
    public void setWorkTimeStart(byte[] workTimeStart) {
        this.workTimeStart = workTimeStart;
    }

    public void setWorkTimeEnd(byte[] workTimeEnd) {
        this.workTimeEnd = workTimeEnd;
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GatherWorkTime;
    }

}
