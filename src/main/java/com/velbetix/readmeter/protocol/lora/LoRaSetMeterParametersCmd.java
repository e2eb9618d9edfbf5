/*
 * Writes meter parameters into a default frame and decodes the meter's echo of them into a
 * tiered-price meter. The parameters are the lock-write zone, the work start and end times, the
 * alert point and the overdraft limit. The constructor calls initCmd immediately, so cmdCode
 * 0xA044, cmdLen 0x14 and control code 0x04 on the package tool are set before any coding. Setters
 * fill this command's fields and coding reads them, while decoding writes only to the meter and
 * leaves these fields untouched. If one package tool is shared by several commands, each
 * constructor overwrites its control code.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * LoRa 表参数配置命令
 */
public class LoRaSetMeterParametersCmd extends BaseCommand implements ILoRaCmdData {

    private LoRaSinglePackage packageTool;

    private LoRaCmdDataTool cmdDataTool;

    private int cmdCode;

    /**
     * Holds 0x14, which is 20. coding writes indices 9 to 19 of the frame returned for this
     * length.
     */
    private byte cmdLen;

    /**
     * 设置锁写区位
     */
    private byte setBitZone;

    /**
     * 设置开始工作时间
     */
    private byte[] workStartTime = new byte[2];

    /**
     * 设置结束时间
     */
    private byte[] workEndTime = new byte[2];

    /**
     * 报警点设置
     */
    private float alertPoint;

    /**
     * 透支额度
     */
    private float overdraftLimit;



    public LoRaSetMeterParametersCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        initCmd();
    }

    @Override
    public byte[] coding() throws SceException {

        byte[] result = cmdDataTool.createDefaultCmd(cmdLen, cmdCode);

        result[9] = setBitZone;

        result[10] = getWorkStartTime()[0];
        result[11] = getWorkStartTime()[1];
        result[12] = getWorkEndTime()[0];
        result[13] = getWorkEndTime()[1];
        // The alert point and overdraft limit are sent as hundredths, low byte first. For example,
        // 12.5 gives 1250, which is 0x04E2, so byte 14 is 0xE2 and byte 15 is 0x04. Only the low
        // 16 bits are kept, so values above 655.35 lose their high bits.
        result[14] = (byte) ((Math.round(alertPoint * 100))& 0xFF);
        result[15] = (byte) (((Math.round(alertPoint * 100)) >> 8) & 0xFF);
        result[16] = (byte) ((Math.round(overdraftLimit * 100))& 0xFF);
        result[17] = (byte) (((Math.round(overdraftLimit * 100)) >> 8) & 0xFF);

        // 固定填 0
        result[18] = 0x00;
        result[19] = 0x00;

        result = packageTool.packing(result);

        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void loadPara(Object para) {

    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        readData = packageTool.unpacking(readData);
        // The meter is left unchanged when readyDecoding rejects the reply, or when unpacking
        // yields null.
        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }
        if (null == readData) {
            return;
        }

        LoRaTieredPriceMeter lmeter = (LoRaTieredPriceMeter) meter;
        // Bytes 3 to 8 are BCD time. The year is built as byte 3 times 100 plus byte 4, so 0x12
        // and 0x34 give 1234; bytes 5 to 8 are month, day, hour and minute. Bytes 9 to 17 then
        // mirror the coding layout: the zone, both times as hex strings, and the two reversed
        // 16-bit values divided by 100.
        lmeter.setCmdType("SetMeterParameters");

        // 表时间
        lmeter.setMeterTimeYear(Conversion.BCDToIntDec(readData[3]) * 100
                + Conversion.BCDToIntDec(readData[4]));
        lmeter.setMeterTimeMonth((byte) (Conversion.BCDToIntDec(readData[5]) & 0xFF));
        lmeter.setMeterTimeDay((byte) (Conversion.BCDToIntDec(readData[6]) & 0xFF));
        lmeter.setMeterTimeHour((byte) (Conversion.BCDToIntDec(readData[7]) & 0xFF));
        lmeter.setMeterTimeMinute((byte) (Conversion.BCDToIntDec(readData[8]) & 0xFF));


        //锁写区位
        lmeter.setSetBitZone(readData[9]);
        //开始工作时间
        lmeter.setWorkStartTime(Conversion.HexByteToString(readData, 10, 2, ""));
        //结束时间
        lmeter.setWorkEndTime(Conversion.HexByteToString(readData, 12, 2, ""));
        // 报警点
        lmeter.setAlarmPointValue(Conversion.HexByteToIntReverse(readData, 14, 2) / 100f);
        // 透支阈值
        lmeter.setOverdraftLimit(Conversion.HexByteToIntReverse(readData, 16, 2) / 100f);

    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.SetMeterParameters;
    }


    public byte getSetBitZone() {
        return setBitZone;
    }

    public void setSetBitZone(byte setBitZone) {
        this.setBitZone = setBitZone;
    }

    public byte[] getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(byte[] workStartTime) {
        this.workStartTime = workStartTime;
    }

    public byte[] getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(byte[] workEndTime) {
        this.workEndTime = workEndTime;
    }

    @Override
    public byte getCmdCodeFirByte() {
        // For 0xA044 this returns 0xA0, and getCmdCodeSecByte returns 0x44.
        return (byte) ((cmdCode >> 8) & 0xFF);
    }

    @Override
    public byte getCmdCodeSecByte() {
        return (byte) (cmdCode & 0xFF);
    }

    @Override
    public int getCmdCode() {
        return this.cmdCode;
    }

    public float getAlertPoint() {
        return alertPoint;
    }

    public void setAlertPoint(float alertPoint) {
        this.alertPoint = alertPoint;
    }

    public float getOverdraftLimit() {
        return overdraftLimit;
    }

    public void setOverdraftLimit(float overdraftLimit) {
        this.overdraftLimit = overdraftLimit;
    }

    @Override
    public void initCmd() {
        this.cmdCode = 0xA044;
        this.cmdLen = 0x14;
        // 控制码
        packageTool.setControlCode((byte) 0x04);
    }

}
