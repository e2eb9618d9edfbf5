/*
 * Sends a base value and rollover setting to a tiered-price meter, then reads back its clock, old
 * base value, rollover count and total usage. The caller sets the base value, flip flag and flip
 * count before coding. coding writes them into a 20-byte data area from the data tool and frames
 * it with the shared package tool. decoding unframes the reply and stores the decoded values on
 * the meter and in its first parameter map.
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
 * LoRa电气同步命令
 *
 */
public class LoRaElectricalSynchronousCmd extends BaseCommand implements ILoRaCmdData
{
    protected LoRaSinglePackage packageTool;
    protected LoRaCmdDataTool cmdDataTool;

    /**
     * Base value in three bytes, lowest byte first, filled by setMeterBaseValue.
     */
    private byte[] meterBaseValue = new byte[3];
    private boolean flipFlag;
    private int flipCount;

    private int cmdCode;

    private byte cmdLen;

    public LoRaElectricalSynchronousCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool)
    {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        // initCmd uses packageTool, so both tools must be stored before it runs.
        initCmd();
    }

    @Override
    public byte[] coding() throws SceException
    {
        // The default array must be at least 20 bytes long, because indices up to 19 are written
        // here; framing then gives a 33-byte frame.
        byte[] result = cmdDataTool.createDefaultCmd(cmdLen, cmdCode);

        // 设置表基值
        result[9] = meterBaseValue[0];
        result[10] = meterBaseValue[1];
        result[11] = meterBaseValue[2];

        // 是否翻转
        if (flipFlag)
            result[12] = 1;
        else
            result[12] = 0;

        // 设置翻转圈数
        result[13] = (byte) flipCount;

        // 设置时标
        result[14] = 0;
        result[15] = 0;
        result[16] = 0;
        result[17] = 0;
        result[18] = 0;
        result[19] = 0;

        // Byte 13 holds only the low 8 bits of flipCount, so 300 is sent as 44. Bytes 14 to 19 are
        // always zero before packing.
        result = packageTool.packing(result);
        return result;
    }

    @Override
    public byte[] reCoding() throws SceException
    {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException
    {
        // After unpacking, bytes 9 to 11 and 12 to 14 are read in reverse byte order and divided
        // by 100. They give the base value before the change as a float and the total usage as a
        // double. Byte 15 is the flip count after the change.
        readData = packageTool.unpacking(readData);

        // Returns early when the data tool rejects the reply; unpacking yields null for a
        // malformed frame.
        if (!cmdDataTool.readyDecoding(readData, meter, this))
            return;

        if (null == readData)
            return;

        // The meter must be a LoRaTieredPriceMeter, or the cast throws ClassCastException. The
        // data area must hold at least 16 bytes, because index 15 is read.
        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;

        // Bytes 3 and 4 form the year as the first decoded value times 100 plus the second. Bytes
        // 5 to 8 give the month, day, hour and minute.
        lMeter.setCmdType("ElectricalSynchronous");

        // 获取仪表当前日期时间
        lMeter.setMeterTimeYear(Conversion.BCDToIntDec(readData[3]) * 100 + Conversion.BCDToIntDec(readData[4]));
        lMeter.setMeterTimeMonth((byte) (Conversion.BCDToIntDec(readData[5]) & 0xFF));
        lMeter.setMeterTimeDay((byte) (Conversion.BCDToIntDec(readData[6]) & 0xFF));
        lMeter.setMeterTimeHour((byte) (Conversion.BCDToIntDec(readData[7]) & 0xFF));
        // The fields are joined without zero padding in the MeterTime entry, so 5 minutes appears
        // as ":5".
        lMeter.setMeterTimeMinute((byte) (Conversion.BCDToIntDec(readData[8]) & 0xFF));

        ((Map) meter.getParameters().get(0)).put("MeterTime", lMeter.getMeterTimeYear() + "-" + lMeter.getMeterTimeMonth() + "-" + lMeter.getMeterTimeDay() + " " + lMeter.getMeterTimeHour() + ":" + lMeter.getMeterTimeMinute());

        // 获取变化前表基值
        lMeter.setBaseValueBeforeChange(Conversion.HexByteToIntReverse(readData, 9, 3) / 100.0f);
        ((Map) lMeter.getParameters().get(0)).put("BaseValueBefore", lMeter.getBaseValueBeforeChange());

        // 获取变化后翻转圈数
        lMeter.setFlipCountAfterChange(Conversion.HexByteToInt(new byte[]{readData[15]}));
        ((Map) lMeter.getParameters().get(0)).put("FlipCountAfter", lMeter.getFlipCountAfterChange());

        // 获取累计用量
        lMeter.setTotalUesdValue(Conversion.HexByteToIntReverse(readData, 12, 3) / 100.0D);
        ((Map) lMeter.getParameters().get(0)).put("TotalUsedValue", lMeter.getTotalUesdValueDouble());
    }

    public boolean isFlipFlag()
    {
        return flipFlag;
    }

    public void setFlipFlag(boolean flipFlag)
    {
        this.flipFlag = flipFlag;
    }

    public int getFlipCount()
    {
        return flipCount;
    }

    public void setFlipCount(int flipCount)
    {
        this.flipCount = flipCount;
    }

    @Override
    public void loadPara(Object para)
    {
    }

    @Override
    public ECommandType getCmdType()
    {
        return ECommandType.ElectricalSynchronous;
    }


    @Override
    public byte getCmdCodeFirByte()
    {
        // High byte of the command code, which is 0xA0 for 0xA016; the second byte is 0x16.
        return (byte) (cmdCode >> 8 & 0xFF);
    }

    @Override
    public byte getCmdCodeSecByte()
    {
        return (byte) (cmdCode & 0xFF);
    }

    @Override
    public int getCmdCode()
    {
        return cmdCode;
    }

    @Override
    public void initCmd()
    {
        cmdCode = 0xA016;
        cmdLen = 20;
        packageTool.setControlCode((byte) 4);
    }

    /**
     * Splits the value lowest byte first and drops everything above 24 bits: 123456 (0x01E240)
     * becomes 0x40, 0xE2, 0x01.
     */
    public void setMeterBaseValue(int meterBaseValue)
    {
        this.meterBaseValue[0] = (byte) (meterBaseValue & 0xFF);
        this.meterBaseValue[1] = (byte) ((meterBaseValue >> 8) & 0xFF);
        this.meterBaseValue[2] = (byte) ((meterBaseValue >> 16) & 0xFF);
    }
}
