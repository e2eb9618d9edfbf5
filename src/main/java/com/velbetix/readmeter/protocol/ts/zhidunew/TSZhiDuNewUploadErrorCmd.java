/*
 * Parses the meter's exception upload; coding() returns an empty array. decoding() returns early
 * unless the frame starts with 0xC7 and ends with 0x16. It then decrypts from offset 6 with the
 * meter key and compares a checksum over the first 14 bytes with byte 13. After that it records
 * state, time and upload reason on the meter and in its first parameter map.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;

import java.util.Map;

/**
 * 异常显示数据上报(代表异常上报)
 */
public class TSZhiDuNewUploadErrorCmd extends UpLoadCmd {
    @Override
    public byte[] coding() throws SceException {
        return new byte[0];
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (readData[0] != (byte) 0XC7) {
            SceException sce = new SceException(this);
            sce.setExMsg("异常上报命起始符错");
            return;
        }
        if ((readData[readData.length - 1] & 0x0FF) != 0x16) {
            SceException sce = new SceException(this);
            sce.setExMsg("异常上报命令结束符错");
            return;
        }
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        readData = TSZhiDuNewCmdTools.noPackageDeEncrypt(readData, 6, tsMeter.getKey());
        // Only the first 14 decrypted bytes enter the checksum, which is compared against byte 13.
        byte checkNum = TSZhiDuNewCmdTools.getCheckNum(ByteArrayTools.subBytes(readData, 0, 14));
        if (checkNum != readData[13]) {
            SceException sce = new SceException(this);
            sce.setExMsg("异常上报校验和错误");
            return;
        }
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        // Here the state byte is at index 6, not index 5 as in the periodic upload.
        String state = tsMeter.getMeterState(readData[6]);
        tsMeter.setMeterStatus(state);
        para.put("MeterStatus", state);
        // Bytes 7–11 become ten hex characters prefixed with "20"; this same string is then copied
        // to MeterTime.
        tsMeter.setMeterTime("20" + Conversion.HexByteToString(readData, 7, 5, ""));
        // The raw reason byte is stored on the meter, and the map gets whatever getUploadReason()
        // returns.
        tsMeter.setUploadReason(readData[12]);
        para.put("MeterTime", tsMeter.getMeterTime());
        para.put("UploadErrorReason", tsMeter.getUploadReason());
    }
}
