/*
 * Hour-usage command for the pulse meter. Every behaviour is inherited from
 * TSZhiDuNewGatherHourValueCmd, using the package tool passed to the constructor.
 */
package com.velbetix.readmeter.protocol.huarun.pulse;

import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherHourValueCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

//脉冲表时用量指令（0xa044）
public class HuaRunGasMeterPulseGatherHourValueCmd extends TSZhiDuNewGatherHourValueCmd {
    public HuaRunGasMeterPulseGatherHourValueCmd(TSZhiDuNewPackageTool packageTool) {
        super(packageTool);
    }
}
