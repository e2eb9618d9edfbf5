/*
 * Group-read command for the pulse meter. It passes the meter type and key straight to
 * TSZhiDuNewGroupCmd, which does all the work.
 */
package com.velbetix.readmeter.protocol.huarun.pulse;

import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGroupCmd;

//脉冲表群抄指令（0xC5 应答）
public class HuaRunGasMeterPulseGroupCmd extends TSZhiDuNewGroupCmd {
    public HuaRunGasMeterPulseGroupCmd(byte meterType, String key) {
        super(meterType, key);
    }
}
