/*
 * Parses the meter's periodic frozen-data upload; coding() returns null because this frame is only
 * received. decoding() checks the 0xC6 start and 0x16 end bytes, then decrypts with the meter key
 * from offset 6. It requires exactly 20 bytes and a checksum equal to the last byte. Only then
 * does it record state, battery voltage, meter time, total usage and the balance-date value.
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
 * 主动定时冻结数据上报 (代表主动上报)
 */
public class TSZhiDuNewUploadCmd extends UpLoadCmd {

    @Override
    public byte[] coding() throws SceException {
        return null;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // A wrong start byte ends decoding before the meter is touched.
        if (readData[0] != (byte) 0XC6) {
            SceException sce = new SceException(this);
            sce.setExMsg("主动上传命起始符错");
            return;
        }
        if ((readData[readData.length - 1] & 0x0FF) != 0x16) {
            SceException sce = new SceException(this);
            sce.setExMsg("主动上传命令结束符错");
        }
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        // The length and checksum checks below apply to the decrypted array, not to the received
        // one.
        readData = TSZhiDuNewCmdTools.noPackageDeEncrypt(readData, 6, tsMeter.getKey());
        byte checkNum = TSZhiDuNewCmdTools.getCheckNum(ByteArrayTools.subBytes(readData, 0, readData.length));
        if (readData.length != 20) {
            SceException sce = new SceException(this);
            sce.setExMsg("主动上传命令长度错");
            return;
        }
        if (checkNum != readData[readData.length - 1]) {
            SceException sce = new SceException(this);
            sce.setExMsg("主动上传校验和错误");
            return;
        }
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        // The state byte is at index 5; it sets both the meter status and the MeterState entry.
        String state = tsMeter.getMeterState(readData[5]);
        tsMeter.setMeterStatus(state);
        para.put("MeterState", state);
        // The byte is in tenths of a volt, so 36 gives "3.6V". Since Java bytes are signed, values
        // of 0x80 and above come out negative.
        para.put("BatteryPow", String.format("%.1f", readData[6] / 10.0f) + "V");
        // Bytes 7–11 become ten hex characters, prefixed with "20".
        tsMeter.setMeterTime("20" + Conversion.HexByteToString(readData, 7, 5, ""));
        // Bytes 12–14 give six hex characters; the first is dropped and the other five are parsed
        // as decimal, so "012345" becomes 12345. If any F is present, the total is left unchanged.
        String value = Conversion.HexByteToString(readData, 12, 3, "");
        if (!value.substring(1, value.length()).contains("F")) {
            int totalValue = 0;
            try {
                totalValue = Integer.valueOf(value.substring(1, value.length()));
                tsMeter.setTotalUsedValue(totalValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // On a parse failure, the status is recomputed from the state byte with bit 7
                // flipped.
                tsMeter.setMeterStatus(tsMeter.getMeterState((byte) (readData[5] ^ 0X80)));
            }
        }
        // Bytes 15–17 are stored as a raw hex string.
        para.put("BlanceDateValue", Conversion.HexByteToString(readData, 15, 3, ""));
    }
}
