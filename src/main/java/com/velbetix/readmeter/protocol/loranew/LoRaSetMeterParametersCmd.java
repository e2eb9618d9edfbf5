/*
 * Builds and parses the LoRa command that sets a tiered-price meter's flag byte, work start and
 * end times, alarm point and overdraft limit. The constructor stores the package and data tools,
 * then calls initCmd, which fixes a 20-byte body, command code 0xA044 and control code 0x04.
 * Callers fill the fields through the setters. coding then writes those fields into bytes 9 to 19
 * of the default body and packs it, and reCoding returns the same result. decoding unpacks and
 * validates the reply, then copies the meter time, flag byte, work times, alarm point and limit
 * into the meter and its first parameter map.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.Map;

/**
 * LoRa设置表参数命令
 *
 */
public class LoRaSetMeterParametersCmd extends BaseCommand implements ILoRaCmdData {

    protected LoRaSinglePackage packageTool;

    protected LoRaCmdDataTool cmdDataTool;

    private int cmdCode;

    private byte cmdLen;

    // 工作开始时间，字节1为时，字节2为分，格式为0~255的形式展现
    private byte[] workStartTime = new byte[2];

    // 工作结束时间，字节1为时，字节2为分，格式为0~255的形式展现
    private byte[] workEndTime = new byte[2];

    /**
     * 报警点金额
     */
    private double alertPoint;

    /**
     * 透支金额限值
     */
    private double overdraftLimit;

    /**
     * 设置标记位区域
     */
    private byte setBitZone;


    /**
     * 自适应
     *  @param packageTool
     * @param cmdDataTool
     */
    public LoRaSetMeterParametersCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        // initCmd has to run after packageTool is assigned, because it sets the control code on
        // that tool.
        this.initCmd();
    }

    /**
     * 自适应
     *
     * @return
     * @throws SceException
     */
    @Override
    public byte[] coding() throws SceException {
        // 创建默认数据仓库
        byte[] result = cmdDataTool.createDefaultCmd(this.cmdLen, this.cmdCode);

        // Fields go to fixed offsets 9 to 19 of the body, so cmdLen must stay at least 20.
        result[9] = this.setBitZone;

        // Only elements 0 and 1 are read. An array shorter than two passed to a setter makes
        // coding throw, and so does a null array.
        result[10] = this.getWorkStartTime()[0];
        result[11] = this.getWorkStartTime()[1];

        result[12] = this.getWorkEndTime()[0];
        result[13] = this.getWorkEndTime()[1];

        // 报警点金额 小端模式
        result[14] = (byte) (Math.round(alertPoint * 100) & 0xFF);
        // Amounts go out in hundredths, low byte first, in two bytes: 12.5 becomes 1250 = 0x04E2,
        // which is written as E2 04. Amounts of 655.36 or more keep only the low 16 bits.
        result[15] = (byte) (Math.round(alertPoint * 100) >> 8 & 0xFF);


        // 透支限值 小端模式
        result[16] = (byte) (Math.round(overdraftLimit * 100) & 0xFF);
        // The overdraft limit uses the same two-byte hundredths layout.
        result[17] = (byte) (Math.round(overdraftLimit * 100) >> 8 & 0xFF);


        // 后面两个保留字节，这里默认为0
        result[18] = (byte) (0x00);
        result[19] = (byte) (0x00);

        // 直接处理表具数据
        result = packageTool.packing(result);

        return result;
    }

    /**
     * 自适应
     *
     * @return
     * @throws SceException
     */
    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    /**
     * 自适应
     *
     * @param readData
     * @param meter
     * @throws SceException
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // 先对数据进行基本解密
        readData = packageTool.unpacking(readData);

        // 数据合法性预处理
        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            // A false result from the data tool leaves the meter untouched.
            return;
        }

        // 实体类非法预处理
        if (null == readData) {
            return;
        }

        // The meter must be a LoRaTieredPriceMeter whose first parameter entry is a Map.
        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;
        lMeter.setCmdType("SetMeterParameters");

        // 首先覆盖表内时间
        lMeter.setMeterTimeYear(
                Conversion.BCDToIntDec(readData[3]) * 100 + Conversion.BCDToIntDec(readData[4]));
        // Bytes 3 and 4 are BCD parts of the year, so 20 and 17 give 20 * 100 + 17 = 2017. Bytes 5
        // to 8 are BCD month, day, hour and minute.
        lMeter.setMeterTimeMonth((byte) (Conversion.BCDToIntDec(readData[5]) & 0xff));
        lMeter.setMeterTimeDay((byte) (Conversion.BCDToIntDec(readData[6]) & 0xff));
        lMeter.setMeterTimeHour((byte) (Conversion.BCDToIntDec(readData[7]) & 0xff));
        lMeter.setMeterTimeMinute((byte) (Conversion.BCDToIntDec(readData[8]) & 0xff));
        ((Map)meter.getParameters().get(0)).put("MeterTime",lMeter.getMeterTimeYear()
                + "-" + lMeter.getMeterTimeMonth() + "-" + lMeter.getMeterTimeDay() + " "
                + lMeter.getMeterTimeHour() + ":" + lMeter.getMeterTimeMinute());

        // 标记位
        lMeter.setSetBitZone(readData[9]);
        ((Map)lMeter.getParameters().get(0)).put("SetBitZone",readData[9]);
        // 获得工作时间，该数据显示为0~255
        lMeter.setWorkStartTime(Conversion.HexByteToString(readData, 10, 1, "") + ":" + Conversion.HexByteToString(readData, 11, 1, ""));
        ((Map)lMeter.getParameters().get(0)).put("WorkStartTime",lMeter.getWorkStartTime());
        // Each work-time byte is shown as its hex text, so a minute byte of 30 appears as 1E. The
        // alarm point and limit come from bytes 14 to 17, two bytes each, divided by 100.
        lMeter.setWorkEndTime(Conversion.HexByteToString(readData, 12, 1, "") + ":" + Conversion.HexByteToString(readData, 13, 1, ""));
        ((Map)lMeter.getParameters().get(0)).put("WorkEndTime",lMeter.getWorkEndTime());

        // 获得报警线
        lMeter.setAlarmPointValue((float) Conversion.HexByteToIntReverse(readData, 14, 2) / 100);
        ((Map)lMeter.getParameters().get(0)).put("AlarmPointValue",lMeter.getAlarmPointValue());

        // 获得限额金额
        lMeter.setOverdraftLimit((float) Conversion.HexByteToIntReverse(readData, 16, 2) / 100);
        ((Map)lMeter.getParameters().get(0)).put("OverdraftLimit",lMeter.getOverdraftLimit());
    }

    /**
     * 自适应
     *
     * @param para
     */
    @Override
    public void loadPara(Object para) {

    }

    /**
     * 自适应
     *
     * @return
     */
    @Override
    public ECommandType getCmdType() {
        return ECommandType.SetMeterParameters;
    }

    /**
     * 获取标记位区域
     *
     * @return
     */
    public byte getSetBitZone() {
        return setBitZone;
    }

    /**
     * 直接设定标记位区域
     *
     * @param setBitZone
     */
    public void setSetBitZone(byte setBitZone) {
        // This byte is copied unchanged into byte 9 of the body.
        this.setBitZone = setBitZone;
    }

    /**
     * 获取工作时间区域
     *
     * @return
     */
    public byte[] getWorkStartTime() {
        return workStartTime;
    }

    /**
     * 设置工作开始时间
     *
     * @param workStartTime
     */
    public void setWorkStartTime(byte[] workStartTime) {
        this.workStartTime = workStartTime;
    }

    /**
     * 获取工作结束时间
     *
     * @return
     */
    public byte[] getWorkEndTime() {
        return workEndTime;
    }

    /**
     * 设置工作结束时间
     *
     * @param workEndTime
     */
    public void setWorkEndTime(byte[] workEndTime) {
        this.workEndTime = workEndTime;
    }

    /**
     * 获取命令码第一个字节
     *
     * @return
     */
    @Override
    public byte getCmdCodeFirByte() {
        // The code is split high byte first, so 0xA044 gives A0 and then 44.
        return (byte) ((this.cmdCode >> 8) & 0xFF);
    }

    /**
     * 获取命令码第二个字节
     *
     * @return
     */
    @Override
    public byte getCmdCodeSecByte() {
        return (byte) (this.cmdCode & 0xFF);
    }

    /**
     * 获取命令码
     *
     * @return
     */
    @Override
    public int getCmdCode() {
        return this.cmdCode;
    }

    /**
     * 设置报警点
     *
     * @param alertPoint
     */
    public void setAlertPoint(double alertPoint) {
        this.alertPoint = alertPoint;
    }

    /**
     * 设置透支限额
     *
     * @param overdraftLimit
     */
    public void setOverdraftLimit(double overdraftLimit) {
        this.overdraftLimit = overdraftLimit;
    }

    /**
     * 自适应
     */
    @Override
    public void initCmd() {
        this.cmdCode = 0xA044;
        this.cmdLen = 20;
        // The control code is set here, so it is already on the package tool when coding packs the
        // body.
        packageTool.setControlCode((byte) 0x04);
    }
}
