/*
 * Sends command 0xA020 with a default payload of length 9 built by the LoRaCmdDataTool, and reads
 * the meter's reply into a JLLoRaWaterMeter. Outgoing frames are packed by LoRaSinglePackage and
 * then passed through JLLoRaWaterMeterCmdTool.scretData; incoming frames take the same steps in
 * reverse: scretData, unpacking, then readyDecoding. Both tools are given to the constructor and
 * held by reference.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

public class JLLoRaWaterCleanMeterFlag extends BaseCommand implements ILoRaCmdData {
    protected LoRaSinglePackage packageTool; protected LoRaCmdDataTool cmdDataTool;
    protected int cmdLen;
    protected int cmdCode;
    public JLLoRaWaterCleanMeterFlag(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        this.packageTool = packageTool; this.cmdDataTool = cmdDataTool;
        initCmd();
    }
    @Override public byte[] coding() throws SceException { return this.reCoding(); }
    @Override public byte[] reCoding() throws SceException {
        byte[] resultData = this.cmdDataTool.createDefaultCmd(this.cmdLen, this.cmdCode);
        resultData = this.packageTool.packing(resultData);
        JLLoRaWaterMeterCmdTool.scretData(resultData);
        return resultData;
    }
    @Override public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        JLLoRaWaterMeterCmdTool.scretData(readData);
        readData = this.packageTool.unpacking(readData);
        // Decoding stops silently when unpacking yields null or readyDecoding refuses the frame,
        // leaving the meter unchanged.
        if(null == readData) return;
        if(!this.cmdDataTool.readyDecoding(readData, meter, this)) return;
        // 不是确认帧
        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter)meter; lMeter.setCmdType("GatherMeter");
        // Fields are read at fixed offsets up to index 63, so the payload must be at least 64
        // bytes.
        lMeter.setSecMeterType(readData[3]);
        lMeter.setLogicStatus(readData[4]);
        lMeter.setMeterTime(cmdDataTool.decodingDateTime(readData,5));

        LadderPrice ladderPrice = new LadderPrice();
        // Statistics day and month are BCD bytes 18 and 17.
        ladderPrice.setStatisticsDay(Conversion.BCDToIntDec(readData[18]));
        ladderPrice.setStatisticsMonth(Conversion.BCDToIntDec(readData[17]));
        lMeter.setLadderPrice(ladderPrice);

        lMeter.setByteStatisticsDay(readData[19]);
        lMeter.setInsideWeakUpTime(readData[20]);

        // Money and volume fields are whole hundredths read with HexByteToIntReverse, e.g. a raw
        // 1234 gives a price of 12.34; flip count, recharge count and version are not scaled.
        lMeter.setPrice(Conversion.HexByteToIntReverse(readData,22,2)/100f);
        lMeter.setTotalUsedValue(Conversion.HexByteToIntReverse(readData,24,3)/100f);
        lMeter.setTotalUsedMoney(Conversion.HexByteToIntReverse(readData,27,4)/100f);
        lMeter.setCurrMonthValue(Conversion.HexByteToIntReverse(readData,31,3)/100f);
        lMeter.setFlipCount(Conversion.HexByteToInt(readData,34,1));
        lMeter.setOverdraftLimit(Conversion.HexByteToIntReverse(readData,35,2)/100f);
        lMeter.setAlarmPointValue(Conversion.HexByteToIntReverse(readData,37,2)/100f);
        lMeter.setLastRechargeByIC(Conversion.HexByteToIntReverse(readData,39,3)/100f);
        lMeter.setLastRechargeByNet(Conversion.HexByteToIntReverse(readData,42,3)/100f);
        lMeter.setRechargeTimesByNet(Conversion.HexByteToIntReverse(readData,45,2));
        lMeter.setTotalRechargeValueByNet(Conversion.HexByteToIntReverse(readData,47,3)/100f);

        // Three close-valve records follow, each a 3-byte BCD time and then a reason byte.
        lMeter.setCloseVavleTime1(Conversion.BCDToString(readData,50,3));
        lMeter.setCloseVavleReson1(readData[53]);
        lMeter.setCloseVavleTime2(Conversion.BCDToString(readData,54,3));
        lMeter.setCloseVavleReson2(readData[57]);
        lMeter.setCloseVavleTime3(Conversion.BCDToString(readData,58,3));
        lMeter.setCloseVavleReson3(readData[61]);
        lMeter.setMeterVer(Conversion.HexByteToInt(readData,62,2));
    }
    @Override public void loadPara(Object para) { }
    @Override public ECommandType getCmdType() { return ECommandType.CleanMeterFlag; }
    /**
     * 0xA020 splits into 0xA0 for the first byte and 0x20 for the second.
     */
    @Override public byte getCmdCodeFirByte() { return (byte)(this.cmdCode >> 8 & 0xff); }
    @Override public byte getCmdCodeSecByte() { return (byte)(this.cmdCode & 0xff); }
    @Override public int getCmdCode() { return this.cmdCode; }
    /**
     * Called from the constructor, so cmdLen and cmdCode are set before any coding.
     */
    @Override public void initCmd() {
        this.cmdLen = 9;
        this.cmdCode = 0xA020;
    }
}
