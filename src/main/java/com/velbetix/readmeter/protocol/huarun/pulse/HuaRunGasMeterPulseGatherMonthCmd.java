/*
 * Month-usage command for the pulse meter. All work is inherited from TSZhiDuNewGatherMonthCmd,
 * using the package tool passed in.
 */
package com.velbetix.readmeter.protocol.huarun.pulse;

import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherMonthCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

//脉冲表月用量指令（0xa046）
public class HuaRunGasMeterPulseGatherMonthCmd extends TSZhiDuNewGatherMonthCmd {
    public HuaRunGasMeterPulseGatherMonthCmd(TSZhiDuNewPackageTool packageTool) {
        super(packageTool);
    }
}
