/*
 * Static helpers for the HuaRun protocol that give the current time as BCD bytes and a text
 * summary of a meter status byte.
 */
package com.velbetix.readmeter.protocol.huarun.packagetool;

import com.velbetix.comm.tools.Conversion;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HuaRunCmdTools {
    /**
     * @description: 获取当前时间BCD码5个字节（年月日时分）
     * @return: byte[]
     */
    public static byte[] getTimeBCD5Bytes(){
        // Ten digits parsed as hex give five BCD bytes, e.g. an hour and minute of 1230 become
        // 0x12 0x30.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        String time = sdf.format(new Date());
        return Conversion.HexStringToByte(time);
    }

    public static String getMeterState(byte state) {
        StringBuffer result = new StringBuffer();
        if((state & 0x80) == 0x80)
            result.append(" 采样失败");
        if((state & 0x40) == 0x40)
            result.append(" 远程关阀");
        if((state & 0x20) == 0x20)
            result.append(" 磁干扰");
        if((state & 0x10) == 0x10)
            result.append(" 余额不足");
        if((state & 0x08) == 0x08)
            result.append(" 负计");
        if((state & 0x04) == 0x04)
            result.append(" 电池欠压");
        // Exactly one of closed or open is always appended last, so the result is never empty; bit
        // 0x01 is not reported.
        if((state & 0x02) == 0x02)
            result.append(" 关阀");
        else
            result.append(" 开阀");
        return result.toString();
    }
}
