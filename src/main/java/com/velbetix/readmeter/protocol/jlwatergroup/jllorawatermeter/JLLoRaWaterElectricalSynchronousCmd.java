/*
 * Sends a LoRa water meter a base water reading and an optional flip count, and reads back the
 * meter's clock and its base values before and after the change. The constructor stores the
 * package and data tools and then runs initCmd, which fixes command code 0xA016, a 20-byte length
 * and control code 4 on the package tool. coding fills the default frame from values given through
 * the setters, packs it and then applies the XOR scramble. decoding undoes these steps in reverse
 * order: it descrambles, unpacks and checks preconditions before writing the parsed fields onto a
 * JLLoRaWaterMeter.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 描述：LoRa智能水表通信指令----电量同步<br>
 */
public class JLLoRaWaterElectricalSynchronousCmd extends BaseCommand implements ILoRaCmdData {

    private LoRaSinglePackage packageTool;
    private LoRaCmdDataTool cmdDataTool;

    public JLLoRaWaterElectricalSynchronousCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        // initCmd runs only after both tools are assigned because it calls setControlCode on
        // packageTool, and coding depends on the cmdLen and cmdCode it sets.
        initCmd();
    }

    /**
     * 电量同步之前的用水值
     */
    private float meterBaseValue;
    /**
     * 变位次数
     */
    private int flipCount;
    /**
     * 是否变位
     */
    private boolean flipFlag = false;

    private int cmdCode;
    private byte cmdLen;

    /**
     * The base value goes out in hundredths as a three-byte integer, low byte first from index 9:
     * 12.34 rounds to 1234 = 0x0004D2, giving bytes 0xD2, 0x04, 0x00. Only the low 24 bits are
     * sent, and flipCount is cut to its low 8 bits. Packing comes before scretData, and decoding
     * reverses that order.
     */
    @Override
    public byte[] coding() throws SceException {
        //获取默认命令通信格式
        byte[] result = cmdDataTool.createDefaultCmd(cmdLen, cmdCode);
        //电量同步之前的用水值
        result[9] = (byte) (Math.round(meterBaseValue * 100) & 0xff);
        result[10] = (byte) (Math.round(meterBaseValue * 100) >> 8 & 0xff);
        result[11] = (byte) (Math.round(meterBaseValue * 100) >> 16 & 0xff);
        //变位标志
        if (flipFlag) {
            result[12] = 1;
            result[13] = (byte) flipCount;
        } else {
            result[12] = 0;
            result[13] = 0;
        }

        // With cmdLen 0x14 the frame has indices 0 to 19, so these six zeroes fill the rest of the
        // payload after the flip fields.
        result[14] = 0;
        result[15] = 0;
        result[16] = 0;
        result[17] = 0;
        result[18] = 0;
        result[19] = 0;

        //打包,然后加密，并返回
        result = packageTool.packing(result);
        //加密
        JLLoRaWaterMeterCmdTool.scretData(result);
        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Rebuilds from the current field values, so setter changes made since the last coding are
        // included.
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        //解密
        JLLoRaWaterMeterCmdTool.scretData(readData);
        //解包
        readData = packageTool.unpacking(readData);
        // When unpacking gives null the meter is left untouched.
        if (null == readData) {
            return;
        }
        //校验前置条件
        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }

        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter) meter;
        lMeter.setCmdType("SetMeterParameters");

        // The year is two BCD bytes combined as the first byte times 100 plus the second. Month,
        // day, hour and minute follow in bytes 5 to 8, one BCD byte each.
        lMeter.setMeterTimeYear(Conversion.BCDToIntDec(readData[3]) * 100 + Conversion.BCDToIntDec(readData[4]));
        lMeter.setMeterTimeMonth((byte) (Conversion.BCDToIntDec(readData[5]) & 0xff));
        lMeter.setMeterTimeDay((byte) (Conversion.BCDToIntDec(readData[6]) & 0xff));
        lMeter.setMeterTimeHour((byte) (Conversion.BCDToIntDec(readData[7]) & 0xff));
        lMeter.setMeterTimeMinute((byte) (Conversion.BCDToIntDec(readData[8]) & 0xff));

        // Both base values are three-byte integers in hundredths, at bytes 9–11 and 12–14.
        // Dividing by 100f gives the same decimal form that coding scales up.
        lMeter.setBaseValueBeforeChange(Conversion.HexByteToIntReverse(readData, 9, 3) / 100f);
        lMeter.setBaseValueAfterChange(Conversion.HexByteToIntReverse(readData, 12, 3) / 100f);

        //总用水=变位后的用水值
        lMeter.setTotalUsedValue(lMeter.getBaseValueAfterChange());

        // The flip count is updated only when byte 15 is 1; otherwise the meter keeps the flip
        // count it already held.
        if (readData[15] == 1)//变位次数
        {
            lMeter.setFlipCount(readData[16]);
        }
    }

    @Override
    public void loadPara(Object para) {
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.ElectricalSynchronous;
    }

    /**
     * With cmdCode 0xA016 this yields 0xA0 and getCmdCodeSecByte yields 0x16.
     */
    @Override
    public byte getCmdCodeFirByte() {
        return (byte) (cmdCode >> 8 & 0xff);
    }

    @Override
    public byte getCmdCodeSecByte() {
        return (byte) (cmdCode & 0xff);
    }

    @Override
    public int getCmdCode() {
        return this.cmdCode;
    }

    @Override
    public void initCmd() {
        this.cmdCode = 0xA016;//编码
        cmdLen = 0x14;
        packageTool.setControlCode((byte) 4);
    }

    public float getMeterBaseValue() {
        return meterBaseValue;
    }

    public void setMeterBaseValue(float meterBaseValue) {
        this.meterBaseValue = meterBaseValue;
    }

    public void setFlipCount(int flipCount) {
        this.flipCount = flipCount;
    }

    public void setFlipFlag(boolean flipFlag) {
        this.flipFlag = flipFlag;
    }
}
