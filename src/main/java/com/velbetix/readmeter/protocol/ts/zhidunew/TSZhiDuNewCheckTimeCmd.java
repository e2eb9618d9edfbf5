/*
 * Builds a clock-check request whose six-byte body is filled by insertDateBCD and framed by the
 * package tool, then decodes the reply into the meter. After unpacking, the reply is read as two
 * six-byte hex strings at offsets 2 and 8. The first is stored as BeforeCheckTime in the first
 * parameter map, and the second becomes the meter time and the MeterTime parameter. A failed
 * unpack prints the stack trace and leaves the meter untouched.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

public class TSZhiDuNewCheckTimeCmd extends GatherMeterCmd {
    private TSZhiDuNewPackageTool packageTool;

    public TSZhiDuNewCheckTimeCmd(TSZhiDuNewPackageTool  packageTool) {
        // The command code is set on the passed tool, not on this command, and both coding and
        // decoding go through that tool.
        packageTool.setCmdCode(0xa015);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // A resend rebuilds the frame through coding, so the date field is filled again.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[6];
        TSZhiDuNewCmdTools.insertDateBCD(result, 0);
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            readData = packageTool.unPacking(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        tsMeter.setCmdType(getCmdType().toString());
        // Results go into the first entry of the meter's parameter list, so that entry must exist
        // and be a map, or this line throws.
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        para.put("BeforeCheckTime", Conversion.HexByteToString(readData, 2, 6, ""));
        tsMeter.setMeterTime(Conversion.HexByteToString(readData, 8, 6, ""));
        para.put("MeterTime", tsMeter.getMeterTime());
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.CheckTime;
    }
}
