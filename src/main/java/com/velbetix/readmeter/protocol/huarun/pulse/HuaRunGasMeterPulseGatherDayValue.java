/*
 * Day-usage command for the pulse meter. All framing, coding and decoding come from
 * TSZhiDuNewGatherDayValue, using the package tool given here.
 */
package com.velbetix.readmeter.protocol.huarun.pulse;

import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherDayValue;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

//脉冲表日用量指令（0xa045）
public class HuaRunGasMeterPulseGatherDayValue extends TSZhiDuNewGatherDayValue {
    public HuaRunGasMeterPulseGatherDayValue(TSZhiDuNewPackageTool packageTool) {
        super(packageTool);
    }
}
