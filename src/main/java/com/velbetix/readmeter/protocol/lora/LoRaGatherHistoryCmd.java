/*
 * Requests the history record from a LoRa gateway meter and decodes it. The request is the data
 * tool's default command of length 9, framed with control code 0x01. The reply supplies common
 * fields, twelve monthly totals and three price-change records, all written onto a
 * LoRaTieredPriceMeter.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 读取历史记录指令
 */

public class LoRaGatherHistoryCmd extends LoRaBaseGatherMeterCmd {
    public LoRaGatherHistoryCmd(LoRaSinglePackage packageTool,LoRaCmdDataTool cmdDataTool) {
        super(packageTool,cmdDataTool);
    }

    @Override
    public byte[] reCoding() throws SceException {
        //构造指令
        byte[] resultData= cmdDataTool.createDefaultCmd(cmdLen,cmdCode);

        resultData=packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        readData=packageTool.unpacking(readData);

        // A rejected reply returns early and leaves the meter untouched.
        if(!cmdDataTool.readyDecoding(readData,meter,this))
        {
            return;
        }
        LoRaTieredPriceMeter lMeter=(LoRaTieredPriceMeter)meter;

        lMeter.setCmdType("GetTime");


        // Shared fields are decoded first by the data tool; the history fields start at byte 11.
        cmdDataTool.decodingCommon(readData,lMeter);

        float[] temp = new float[12];
        for (int i=0;i<12;i++){
            // Month i uses bytes 11+2i and 12+2i as BCD, hundreds first: 0x01, 0x23 gives 123.
            // Month 11 ends at byte 34.
            temp[i] = Conversion.BCDToIntDec(readData[i*2+11])*100 +Conversion.BCDToIntDec(readData[i*2+12]);
        }
        lMeter.setMonthTotalValue(temp);
        // Three records follow, each a 3-byte BCD time and a 3-byte value, spaced 6 bytes apart
        // from byte 35 to byte 52.
        lMeter.setChangePriceTime1(Conversion.BCDToString(readData,35,3));
        lMeter.setChangePriceTotalValue1(Conversion.HexByteToIntReverse(readData,38,3));
        lMeter.setChangePriceTime2(Conversion.BCDToString(readData,41,3));
        lMeter.setChangePriceTotalValue2(Conversion.HexByteToIntReverse(readData,44,3));
        lMeter.setChangePriceTime3(Conversion.BCDToString(readData,47,3));
        lMeter.setChangePriceTotalValue3(Conversion.HexByteToIntReverse(readData,50,3));
    }

    @Override
    public void initCmd() {
        this.cmdLen=9;
        this.cmdCode=53572;

        packageTool.setControlCode((byte)0x01);
    }
}
