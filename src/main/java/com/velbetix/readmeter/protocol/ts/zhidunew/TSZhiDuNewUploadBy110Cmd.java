/*
 * Builds a 16-byte frame for a device named by a hex barcode and parses that device's alarm
 * upload. coding() frames the first four barcode bytes with fixed bytes, a six-byte date from
 * insertDateBCD and a checksum. decoding() takes a window of the received bytes and reads the
 * device ID, gas type, concentration and status from it. It then stores them as strings in the
 * meter's first parameter map.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;

import java.util.Map;

/**
 * 110上报指令
 */
public class TSZhiDuNewUploadBy110Cmd extends UpLoadCmd {
    /**
     * coding() reads indices 0–3, so the barcode string must decode to at least four bytes.
     */
    byte[] barcode;

    public TSZhiDuNewUploadBy110Cmd(String barCode) {
        barcode = Conversion.HexStringToByte(barCode);
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] sendCode = new byte[16];
        sendCode[0] = 0x68;
        sendCode[1] = barcode[0];
        sendCode[2] = barcode[1];
        sendCode[3] = barcode[2];
        sendCode[4] = barcode[3];
        sendCode[5] = 0x15;
        sendCode[6] = (byte) 0xa0;
        sendCode[7] = 0x20;
        // insertDateBCD fills this buffer from offset 0, and its six bytes are copied to frame
        // bytes 8–13.
        byte[] result = new byte[6];
        TSZhiDuNewCmdTools.insertDateBCD(result, 0);
        sendCode[8] = result[0];
        sendCode[9] = result[1];
        sendCode[10] = result[2];
        sendCode[11] = result[3];
        sendCode[12] = result[4];
        sendCode[13] = result[5];
        // Byte 14 is zeroed before getCheckNum runs, so the checksum is computed with that slot at
        // zero and then written into it.
        sendCode[14] = 0x00;
        byte checkNum = TSZhiDuNewCmdTools.getCheckNum(sendCode);
        sendCode[14] = checkNum;
        sendCode[15] = 0x16;
        return sendCode;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // The window skips the first 6 and last 2 bytes, so a 22-byte input gives a 14-byte area
        // holding readData[6..19]. Reading dateArea[13] needs at least 22 input bytes.
        byte[] dateArea = new byte[(readData.length - 8)];
        for (int i = 0; i < dateArea.length; i++) {
            dateArea[i] = readData[i + 6];
        }
        byte checkNum = TSZhiDuNewCmdTools.getCheckNum(readData);
        if (checkNum != dateArea[13]) {
            SceException sce = new SceException(this);
            sce.setExMsg("报警器上报校验和错误");
        }
        String dv = Conversion.HexByteToString(dateArea, 2, "");
        String headCode = "24";
        byte[] bjId = new byte[4];
        bjId[0] = dateArea[3];
        bjId[1] = dateArea[4];
        bjId[2] = dateArea[5];
        bjId[3] = dateArea[6];
        // Area bytes 3–6 form the ID, which is stored under ATID as a decimal string.
        int warnId = Conversion.HexByteToInt(bjId);
        byte airTypeByte = dateArea[7];
        String airType = "CO";
        // Only 0x08 selects CH4; every other byte leaves CO.
        if (airTypeByte == 0x08) {
            airType = "CH4";
        }
        byte[] PPMByte = new byte[2];
        PPMByte[0] = dateArea[8];
        PPMByte[1] = dateArea[9];
        int ppm = Conversion.HexByteToInt(PPMByte);
        String status = "";
        // These are exact byte matches, not bit tests, so 0x70 falls through to normal.
        if (dateArea[12] == (byte) 0x80) {
            status = "故障";
        } else if (dateArea[12] == 0x60) {
            status = "报警";
        } else if (dateArea[12] == 0x10) {
            status = "求救";
        } else {
            status = "正常";
        }
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        // Assumes the meter already holds at least one parameter map.
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        para.put("ATID", String.valueOf(warnId));
        para.put("AIRTYPE", airType);
        para.put("PPM", String.valueOf(ppm));
        para.put("STATUS", status);

    }
}
