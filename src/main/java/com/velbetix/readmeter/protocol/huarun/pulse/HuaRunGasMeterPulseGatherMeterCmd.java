/*
 * Meter-reading command for the pulse meter. Coding and decoding are inherited unchanged from
 * TSZhiDuNewGatherMeterCmd, using the given package tool.
 */
package com.velbetix.readmeter.protocol.huarun.pulse;

import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

//脉冲表抄表指令（0x900f）
public class HuaRunGasMeterPulseGatherMeterCmd extends TSZhiDuNewGatherMeterCmd {
    public HuaRunGasMeterPulseGatherMeterCmd(TSZhiDuNewPackageTool packageTool) {
        super(packageTool);
    }
}
