/*
 * Requests a meter's stored history: twelve monthly water totals and three tiered-price change
 * records. Both coding paths send the default frame with no payload, then pack and XOR-scramble
 * it. decoding reverses that, checks preconditions, passes the frame to decodingCommon and then
 * reads the history block.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 描述：LoRa智能水表通信指令字----采集历史数据<br>
 */
public class JLLoRaWaterGatherHistoryCmd extends LoRaBaseGatherMeterCmd {

    public JLLoRaWaterGatherHistoryCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    /**
     * 再次编码的byte数组<br>
     */
    @Override
    public byte[] reCoding() throws SceException {
        // The request is the default frame built from cmdLen 9 and cmdCode 0xD144. Nothing is
        // added before packing.
        byte[] resultData = cmdDataTool.createDefaultCmd(cmdLen, cmdCode);
        //打包,然后加密，并返回
        resultData = packageTool.packing(resultData);
        //加密
        JLLoRaWaterMeterCmdTool.scretData(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        //解密
        JLLoRaWaterMeterCmdTool.scretData(readData);
        //解包
        readData = packageTool.unpacking(readData);
        // A null from unpacking, or a failed precondition check, leaves the meter unchanged.
        if (null == readData) {
            return;
        }
        //校验前置条件
        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }

        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter) meter;

        lMeter.setCmdType("GetTime");

        cmdDataTool.decodingCommon(readData, lMeter);

        //1~12月总用水量
        float[] temp = new float[12];
        // Month i occupies two bytes starting at 11 + 2i, so month 1 is bytes 11–12 and month 12
        // is bytes 33–34. The values are stored as read, with no scaling.
        for (int i = 0; i < 12; i++) {
            temp[i] = Conversion.HexByteToIntReverse(readData, (i * 2 + 11), 2);
        }
        // Three price-change records follow the monthly block, each six bytes long: three BCD time
        // bytes and then a three-byte total, at offsets 35, 41 and 47.
        lMeter.setMonthTotalValue(temp);

        //第1次梯度修改时间
        lMeter.setChangePriceTime1(Conversion.BCDToString(readData, 35, 3));
        //第1次梯度改变时,总用水量
        lMeter.setChangePriceTotalValue1(Conversion.HexByteToIntReverse(readData, 38, 3));
        //第2次梯度修改时间
        lMeter.setChangePriceTime2(Conversion.BCDToString(readData, 41, 3));
        //第2次梯度改变时,总用水量
        lMeter.setChangePriceTotalValue2(Conversion.HexByteToIntReverse(readData, 44, 3));
        //第3次梯度修改时间
        lMeter.setChangePriceTime3(Conversion.BCDToString(readData, 47, 3));
        //第3次梯度改变时,总用水量
        lMeter.setChangePriceTotalValue3(Conversion.HexByteToIntReverse(readData, 50, 3));
    }

    @Override
    public void initCmd() {
        // Sets the 9-byte length and the 0xD144 code that reCoding passes to createDefaultCmd,
        // plus control code 1 on the package tool.
        cmdLen = 0x09;
        this.cmdCode = 0xD144;
        packageTool.setControlCode((byte) 1);
    }
}
