/*
 * Extends the formal meter with pulse-variant commands for reading, electrical synchronisation,
 * group, month, day and hour values. It also recognises the reply code for electrical
 * synchronisation. Lookups form a chain: this class checks its own types and codes first, then
 * defers to the formal meter, which in turn defers to its parent. The formal meter's two extra
 * types and codes therefore still work here.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.pulse.HuaRunGasMeterPulseElectricalSynchronousCmd;
import com.velbetix.readmeter.protocol.huarun.pulse.HuaRunGasMeterPulseGatherDayValue;
import com.velbetix.readmeter.protocol.huarun.pulse.HuaRunGasMeterPulseGatherHourValueCmd;
import com.velbetix.readmeter.protocol.huarun.pulse.HuaRunGasMeterPulseGatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.pulse.HuaRunGasMeterPulseGatherMonthCmd;
import com.velbetix.readmeter.protocol.huarun.pulse.HuaRunGasMeterPulseGroupCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

@Analysis(name = "HuaRunGasMeterPulseAnalysis")
@CmdControl(name = "HuaRunGasMeterPulseCmdControl")
public class HuaRunGasMeterPulse extends HuaRunGasMeterFormal {

    public HuaRunGasMeterPulse(BarCode barCode, byte meterType)
    {
        super(barCode, meterType);
    }

    public HuaRunGasMeterPulse(byte meterType)
    {
        super(meterType);
    }

    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd = null;
        // The tool is built once per call from the current device number and key, and the types
        // below share it. The group command does not use it.
        TSZhiDuNewPackageTool packageTool = new TSZhiDuNewPackageTool(getDeviceNo(), getKey());
        switch (type) {
            case GatherMeter:
                cmd = new HuaRunGasMeterPulseGatherMeterCmd((packageTool));
                break;
            case ElectricalSynchronous:
                cmd = new HuaRunGasMeterPulseElectricalSynchronousCmd((packageTool));
                break;
            case GroupCmd:
                // The group command takes the meter type and key directly instead of a package
                // tool.
                cmd = new HuaRunGasMeterPulseGroupCmd(getMeterType(), getKey());
                break;
            case GatherMeterMonth:
                cmd = new HuaRunGasMeterPulseGatherMonthCmd((packageTool));
                break;
            case GatherMeterDay:
                cmd = new HuaRunGasMeterPulseGatherDayValue((packageTool));
                break;
            case GatherHourValue:
                cmd = new HuaRunGasMeterPulseGatherHourValueCmd((packageTool));
                break;
            default:
                // Unlisted types go to the formal meter. It handles its two extra types and passes
                // the rest further up the chain.
                cmd = super.getCommand(type);
                break;
        }
        return cmd;
    }

    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType cmd = null;
        byte[] rc = returnCode;
        if (rc == null || rc.length == 0) {
            return cmd;
        }
        // The group-reply check is repeated here so that a 22-byte reply starting with 0xC5
        // returns before any decryption.
        if (rc[0] == (byte)0xC5 && rc.length == 22)
            return ECommandType.GroupCmd;

        // The length rule matches the parent: reply length minus 6, or minus 12 after a leading
        // 0xF0. A 40-byte reply gives 34 or 28.
        int len = rc.length -6;
        if (rc[0] == (byte)0xF0){
            len = rc.length -12;
        }

        rc = TSZhiDuNewCmdTools.deEncrypt(ByteArrayTools.subBytes(rc,5,len), getKey().replace(" ",""));
        // Code 0xa01b is the only code decided in this class.
        final int cmdCode = Conversion.HexByteToInt(rc,1,2);
        switch (cmdCode) {
            case 0xa01b:
                cmd = ECommandType.ElectricalSynchronous;
                break;
            default:
                // The original reply is passed on, so the formal meter decrypts it again and
                // checks its own codes before its parent does.
                cmd = super.getCmdTypeByReturnCode(returnCode);
                break;
        }
        return cmd;
    }
}
