/*
 * Adds two commands to the parent meter. It picks a command object by type, and it maps a reply's
 * decrypted command code back to a type. Anything it does not handle goes to the parent. Replies
 * are decrypted with the meter key before their code is read. It also turns the close-valve flag
 * byte and the meter state byte into display text.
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
import com.velbetix.readmeter.protocol.huarun.formal.HuaRunGasMeterSetCloseValveTimeCmd;
import com.velbetix.readmeter.protocol.huarun.formal.SetFrequencyPointCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

/**
 * Meter variant that adds the close-valve-time and report-point commands; all other command types
 * and replies are handled by the parent.
 */
@Analysis(name = "HuaRunGasMeterAnalysis")
@CmdControl(name = "HuaRunGasMeterFormalCmdControl")
public class HuaRunGasMeterFormal extends TSZhiDuMeterNew {

    public HuaRunGasMeterFormal(BarCode barCode, byte meterType)
    {
        super(barCode, meterType);
    }

    public HuaRunGasMeterFormal(byte meterType)
    {
        super(meterType);
    }

    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd = null;
        // A package tool is built from the current device number and key on every call. This
        // happens even when the type falls through to the parent, so each command carries this
        // meter's values at call time.
        TSZhiDuNewPackageTool packageTool = new TSZhiDuNewPackageTool(getDeviceNo(), getKey());
        switch (type) {
            case SetCloseValveTime:
                cmd = new HuaRunGasMeterSetCloseValveTimeCmd((packageTool));
                break;
            case SetFrequencyPoint:
                cmd = new SetFrequencyPointCmd(packageTool);
                break;
            default:
                // Every other type is resolved by the parent, including types this class does not
                // know.
                cmd = super.getCommand(type);
                break;
        }
        return cmd;
    }

    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType cmd = null;
        byte[] rc = returnCode;
        // A null or empty reply returns null instead of throwing.
        if (rc == null || rc.length == 0) {
            return cmd;
        }
        // A 22-byte reply that starts with 0xC5 counts as a group reply. It is returned without
        // any decryption.
        if (rc[0] == (byte)0xC5 && rc.length == 22)
            return ECommandType.GroupCmd;

        // The encrypted body length is the reply length minus 6, or minus 12 when the first byte
        // is 0xF0. For a 30-byte reply that gives 24 or 18.
        int len = rc.length -6;
        if (rc[0] == (byte)0xF0){
            len = rc.length -12;
        }

        // Spaces are removed from the key before decryption. The body starts at offset 5 of the
        // reply.
        rc = TSZhiDuNewCmdTools.deEncrypt(ByteArrayTools.subBytes(rc,5,len), getKey().replace(" ",""));
        // The command code is read from the decrypted bytes at offset 1 with length 2; for example
        // 0xa01a maps to the close-valve-time type.
        final int cmdCode = Conversion.HexByteToInt(rc,1,2);
        switch (cmdCode) {
            case 0xa01a:
                cmd = ECommandType.SetCloseValveTime;
                break;
            case 0xa022:
                cmd = ECommandType.SetFrequencyPoint;
                break;
            default:
                // The parent receives the original encrypted reply, not the decrypted bytes, so it
                // decodes the reply again itself.
                cmd = super.getCmdTypeByReturnCode(returnCode);
                break;
        }
        return cmd;
    }

    @Override
    public String getCloseValveReason(byte flag)
    {
        // Only exact single-bit values match. A flag of 0, or one with several bits set such as 3,
        // returns the empty string.
        String result = "";
        if (flag == 1)
            result = " 欠压关阀";
        else if (flag == 2)
            result = " 程序复位关阀";
        else if (flag == 4)
            result = " 磁干扰关阀";
        else if (flag == 8)
            result = " 远程关阀";
        else if (flag == 16)
            result = " 泄漏报警关阀";
        else if (flag == 32)
            result = " 无用气关阀";
        else if (flag == 64)
            result = " 无应答关阀";
        return result;
    }

    @Override
    public String getMeterState(byte state)
    {
        // Each set bit appends its own space-prefixed text, so several states can show up together
        // in one result.
        StringBuffer result = new StringBuffer();
        if ((state & 0x80) == 0x80)
            result.append(" 采样失败");
        if ((state & 0x40) == 0x40)
            result.append(" 远程关阀");
        if ((state & 0x20) == 0x20)
            result.append(" 余量不足");
        if ((state & 0x10) == 0x10)
            result.append(" 泄漏报警");
        // Bit 0x08 always adds exactly one of two texts: valve open when the bit is clear, valve
        // closed when it is set.
        if ((state & 0x08) == 0x00)
            result.append(" 开阀");
        else if ((state & 0x08) == 0x08)
            result.append(" 关阀");
        if ((state & 0x04) == 0x04)
            result.append(" 电池欠压");
        if ((state & 0x02) == 0x02)
            result.append(" 无用气关阀");
        if ((state & 0x01) == 0x01)
            result.append(" 无应答关阀");
        return result.toString();
    }
}
