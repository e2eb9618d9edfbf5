/*
 * Builds the 0xa022 request that sets a report point and stamps it with the current clock.
 * loadPara copies three bytes from the "Frequency" map entry. coding then packs a 10-byte payload:
 * a leading 0x01, six BCD clock bytes from setDateTimeCommand, and those three bytes. decoding
 * unframes the reply and records only the command type on the meter.
 */
package com.velbetix.readmeter.protocol.huarun.formal;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeterFormal;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Calendar;
import java.util.Map;

//设置上报点时间指令（0xa022）
public class SetFrequencyPointCmd extends GatherMeterCmd {
    /**
     * Frames outgoing payloads and unframes replies; the constructor gives it command code 0xa022.
     */
    private TSZhiDuNewPackageTool packageTool;

    private byte[] frequency = new byte[3];//上报点

    public SetFrequencyPointCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xa022);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Layout: byte 0 is fixed at 0x01, bytes 1–6 hold the clock, and bytes 7–9 hold the report
        // point loaded by loadPara.
        byte[] resultData = new byte[10];
        resultData[0] = 0x01;
        setDateTimeCommand(resultData, 1);
        resultData[7] = frequency[0];
        resultData[8] = frequency[1];
        resultData[9] = frequency[2];

        return packageTool.packing(resultData);
    }

    /**
     * 设置日期时间信息
     * @param data
     */
    public void setDateTimeCommand(byte[] data, int startIndex) {
        // Uses the JVM's default time zone, so the encoded clock follows the host's zone setting.
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;  //值要+1的原因是因为返回值和月份之间是差1的
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Each field becomes one BCD byte, and the year is split into its century and its
        // two-digit part; for example minute 45 is written as 0x45. The caller's array must have
        // room for startIndex through startIndex+5.
        data[startIndex] = (byte)Conversion.intDecToBCD(year / 100);
        data[startIndex + 1] = (byte)Conversion.intDecToBCD(year % 100);
        data[startIndex + 2] = (byte)Conversion.intDecToBCD(month);
        data[startIndex + 3] = (byte)Conversion.intDecToBCD(day);
        data[startIndex + 4] = (byte)Conversion.intDecToBCD(hour);
        data[startIndex + 5] = (byte)Conversion.intDecToBCD(minute);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            // A framing failure is printed and the method returns, leaving the meter untouched.
            readData = this.packageTool.unPacking(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }

        HuaRunGasMeterFormal hrMeter = (HuaRunGasMeterFormal)meter;
        hrMeter.setCmdType(this.getCmdType().toString());

        // The cast requires a Map at index 0 of the meter's parameter list, or it throws.
        Map<String,Object> para=(Map<String,Object>)hrMeter.getParameters().get(0);
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.SetFrequencyPoint;
    }

    /**
     * 从参数Map中读取要设置的上报点数据（Frequency）
     */
    @Override
    public void loadPara(Object para)
    {
        // The "Frequency" entry must be a byte[] of at least three bytes. A missing entry throws
        // NullPointerException, and a shorter array throws ArrayIndexOutOfBoundsException.
        Map<String,Object> map =(Map<String,Object>)para;
        byte[] temp = (byte[])map.get("Frequency");
        this.frequency[0] = temp[0];
        this.frequency[1] = temp[1];
        this.frequency[2] = temp[2];
    }
}
