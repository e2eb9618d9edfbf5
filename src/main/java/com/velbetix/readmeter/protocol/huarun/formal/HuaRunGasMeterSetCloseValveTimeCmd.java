/*
 * Builds the 0xa01a request that sets a timed valve close time and count, and copies the meter's
 * echoed values into the meter's first parameter map. Callers fill the time and count through the
 * two setters, which also raise bits in flag. coding then lays out flag, the three time bytes and
 * the two count bytes, and hands them to the shared package tool for framing. decoding unframes
 * the reply with the same tool. The constructor writes this command's code onto that tool before
 * anything is packed.
 */
package com.velbetix.readmeter.protocol.huarun.formal;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeterFormal;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

//设置阀门定时关闭时间及次数指令（0xa01a）
public class HuaRunGasMeterSetCloseValveTimeCmd extends GatherMeterCmd {
    /**
     * Frames outgoing payloads and strips framing from replies; it carries the command code set in
     * the constructor.
     */
    private TSZhiDuNewPackageTool packageTool;

    /**
     * Bit 0 marks the close time as set and bit 1 the close count; each setter sets its bit, so
     * calling the same setter again keeps it set.
     */
    private byte flag = 0;
    private byte[] closeTime = new byte[3];//阀门定时关闭时间
    private byte[] closeCount = new byte[2];//阀门定时关闭次数

    /**
     * The code is stored on the passed tool itself, so a tool passed in here leaves with 0xa01a as
     * its command code.
     */
    public HuaRunGasMeterSetCloseValveTimeCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xa01a);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Payload order is flag, time low to high byte, then count low to high byte; a field whose
        // setter was never called goes out as zeros with its flag bit clear.
        byte[] result = new byte[7];
        result[0] = flag;
        result[1] = closeTime[0];
        result[2] = closeTime[1];
        result[3] = closeTime[2];
        result[4] = closeCount[0];
        result[5] = closeCount[1];

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            // From here on offsets refer to the unframed payload, not the raw bytes received.
            readData = this.packageTool.unPacking(readData);
        } catch (SceException e) {
            // A framing failure is only printed; the method returns without touching the meter, so
            // the caller gets no exception and no values.
            e.printStackTrace();
            return;
        }

        // The cast throws ClassCastException if a different meter type is passed.
        HuaRunGasMeterFormal hrMeter = (HuaRunGasMeterFormal)meter;
        hrMeter.setCmdType(this.getCmdType().toString());

        // The meter's parameter list must already hold a Map at index 0, or this throws.
        Map<String,Object> para=(Map<String,Object>)hrMeter.getParameters().get(0);
        // The time is read from three bytes at offset 2 and the count from two bytes at offset 5,
        // both through the reverse-order conversion.
        para.put("CloseValveTime", Conversion.HexByteToIntReverse(readData,2,3));//阀门定时关闭时间
        para.put("CloseValveCount", Conversion.HexByteToIntReverse(readData,5,2));//阀门定时关闭次数
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.SetCloseValveTime;
    }

    /**
     * Keeps only the low 24 bits, least significant byte first; for example 0x012345 is stored as
     * 0x45, 0x23, 0x01, and higher bits are dropped.
     */
    public void setCloseTime(long closeTime) {
        this.closeTime[0] = (byte)(closeTime & 0xFF);
        this.closeTime[1] = (byte)((closeTime >> 8) & 0xFF);
        this.closeTime[2] = (byte)((closeTime >> 16) & 0xFF);
        this.flag |= 0x01;
    }

    /**
     * Keeps only the low 16 bits, least significant byte first; for example 300 (0x012C) is stored
     * as 0x2C, 0x01.
     */
    public void setCloseCount(int closeCount) {
        this.closeCount[0] = (byte)(closeCount & 0xFF);
        this.closeCount[1] = (byte)((closeCount >> 8) & 0xFF);
        this.flag |= 0x02;
    }
}
