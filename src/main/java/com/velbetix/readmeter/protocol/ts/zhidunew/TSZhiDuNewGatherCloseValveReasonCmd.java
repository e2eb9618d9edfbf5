/*
 * Requests, with an empty body, the meter's last three valve-closure records and three
 * valve-opening dates. After unpacking, bytes 2-7 are the meter time. They are followed by three
 * five-byte closure records, each made of four date bytes and a reason flag that
 * getCloseValveReason translates, and then by three four-byte opening dates. The results go into
 * two maps keyed Date1..Date3 and Reason1..Reason3, stored as CloseValveReason and OpenValveTime
 * in the first parameter map.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.HashMap;
import java.util.Map;

public class TSZhiDuNewGatherCloseValveReasonCmd extends GatherMeterCmd {
    private TSZhiDuNewPackageTool packageTool;

    public TSZhiDuNewGatherCloseValveReasonCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xa048);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(new byte[0]);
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
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        Map<String, String> closeReason = new HashMap<String, String>();
        tsMeter.setMeterTime(Conversion.HexByteToString(readData, 2, 6, ""));
        para.put("MeterTime", tsMeter.getMeterTime());

        for (int i = 0; i < 3; i++) {
            // Record i starts at 8 + 5i, so for i = 0, 1, 2 the dates start at 8, 13 and 18, and
            // the reason flags sit at 12, 17 and 22.
            closeReason.put("Date" + (i + 1), Conversion.HexByteToString(readData, i * 5 + 8, 4, ""));
            byte flag = readData[i * 5 + 8 + 4];
            closeReason.put("Reason" + (i + 1), tsMeter.getCloseValveReason(flag));
        }

        Map<String, String> openTime = new HashMap<String, String>();
        for (int i = 0; i < 3; i++){
            // Opening dates follow the 15 closure bytes, starting at 8 + 15 = 23, so they sit at
            // 23, 27 and 31; the reply must be at least 35 bytes long.
            openTime.put("Date" + (i + 1), Conversion.HexByteToString(readData, i * 4 + 8 + 15, 4, ""));
        }
        para.put("CloseValveReason", closeReason);
        para.put("OpenValveTime", openTime);
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GatherCloseValveReason;
    }
}
