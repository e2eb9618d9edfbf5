/*
 * Builds the 48-byte valve control frame from meter number, valve choice and time, and parses the
 * meter's short reply into meter number, meter time and valve state. The constructor converts the
 * hex string inputs once, and coding lays them out at fixed offsets, followed by a checksum and an
 * end byte.
 */
package com.velbetix.zxmeter.protocol;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.zxmeter.ZXIOTNBMeter;

/**
 * 下发开阀、关阀命令，并解析表返回的状态。
 */
public class ZXNBIOTMeterDownCmd extends ControlValveCmd {
    /**
     * These arrays are replaced in the constructor by whatever the hex conversion returns; coding
     * needs at least 4 bytes here and 6 in nowTime.
     */
    private byte[] barcode = new byte[4];
    private byte[] valvePar = new byte[1];
    private byte[] nowTime = new byte[6];
    private byte[] head = new byte[]{(byte)0xFF,0x11};
    private byte end = (byte)0xBB;
    private byte cmdType = 0x33;
    private byte zero = 0x00;

    public ZXNBIOTMeterDownCmd(String barcode, int valvePar, String nowTime) {
        this.barcode = Conversion.HexStringToByte(barcode);
        // Only 0 selects 0x01; any other value, negatives included, selects 0x02.
        if (0==valvePar)
            this.valvePar[0] = 0x01;
        else
            this.valvePar[0] = 0x02;
        this.nowTime = Conversion.HexStringToByte(nowTime);
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[48];
        result[0] = head[0];
        result[1] = head[1];
        result[2] = cmdType;

        result[3] = barcode[0];
        result[4] = barcode[1];
        result[5] = barcode[2];
        result[6] = barcode[3];

        result[7] = zero;

        // Time bytes are written in reverse. Input "20180314120000" yields 20 18 03 14 12 00 00,
        // and the first six are written as 00 12 14 03 18 20; the seventh byte is ignored.
        result[8] = nowTime[5];
        result[9] = nowTime[4];
        result[10] = nowTime[3];
        result[11] = nowTime[2];
        result[12] = nowTime[1];
        result[13] = nowTime[0];
        result[14] = zero;
        result[15] = valvePar[0];
        for (int i=16;i<46;i++){
            result[i] = zero;
        }
        // The checksum covers the first 46 bytes and is written before the end byte. The tests
        // expect the low byte of their sum, so a sum of 0x311 gives 0x11 for the test frame.
        result[46] = Conversion.getCheckNum(result,0,result.length-2);
        result[47] = end;

        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return null;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        System.out.println(Conversion.HexByteToString(readData,readData.length, " "));
        ZXIOTNBMeter zxWaterMeter = (ZXIOTNBMeter)meter;

        // The reply carries the meter number at bytes 3 to 6, the time at 7 to 12 and the valve
        // state at 13, so the frame needs at least 14 bytes.
        zxWaterMeter.addPara("表号",Conversion.HexByteToString(readData,3,4,""));
        zxWaterMeter.addPara("表内时间",Conversion.Hex6bytesToInsideTime(readData,7,6));
        zxWaterMeter.addPara("阀门状态",zxWaterMeter.getValveStatus(readData[13]));
    }

    @Override
    public void loadPara(Object para) {

    }

    @Override
    public ECommandType getCmdType() {
        return null;
    }
}
