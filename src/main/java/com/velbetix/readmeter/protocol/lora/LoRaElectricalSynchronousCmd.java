/*
 * Sends a new base reading to a LoRa meter and decodes the answer, which reports the meter clock
 * and the base value before and after the change. The constructor runs initCmd at once, so command
 * code, length 20 and control code 0x04 are in place before coding can run. Call setMeterBaseValue
 * before coding, since the value otherwise defaults to 0. Encoding starts from the data tool's
 * default command, overwrites bytes 9 to 19 and frames the result through the package tool.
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
 * 电量同步 Lora 网关
 */

public class LoRaElectricalSynchronousCmd extends BaseCommand implements ILoRaCmdData {
    private LoRaSinglePackage packageTool;
    private LoRaCmdDataTool cmdDataTool;
    /**
     * Base value in display units; coding sends it multiplied by 100.
     */
    private float meterBaseValue;
    private int cmdCode;
    private byte cmdLen;
    public LoRaElectricalSynchronousCmd(LoRaSinglePackage packageTool,LoRaCmdDataTool cmdDataTool)
    {
        this.packageTool=packageTool;
        this.cmdDataTool=cmdDataTool;

        // initCmd dereferences packageTool, so a null package tool fails here.
        initCmd();
    }


    @Override
    public byte[] coding() throws SceException {

        byte[] result= cmdDataTool.createDefaultCmd(cmdLen,cmdCode);
        // Bytes 9 to 11 hold the value times 100, rounded, low byte first. For example, 123.45
        // becomes 12345 = 0x003039 and is sent as 0x39, 0x30, 0x00. A value of 167772.16 or more
        // loses the bits beyond 24.
        result[9]=(byte)(Math.round(this.meterBaseValue*100)&0xff);
        result[10]=(byte)((Math.round(this.meterBaseValue*100)>>8)&0xff);
        result[11]=(byte)((Math.round(this.meterBaseValue*100)>>16)&0xff);
        // Bytes 12 to 19 are cleared explicitly, so nothing the default command left there is
        // sent.
        result[12]=(byte)0x00;
        result[13]=(byte)0x00;
        result[14]=(byte)0x00;
        result[15]=(byte)0x00;
        result[16]=(byte)0x00;
        result[17]=(byte)0x00;
        result[18]=(byte)0x00;
        result[19]=(byte)0x00;


        result=packageTool.packing(result);
        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        readData=packageTool.unpacking(readData);

        // Stops when the data tool rejects the reply; the null check after it covers a null that
        // readyDecoding still accepts.
        if(!cmdDataTool.readyDecoding(readData,meter,this))
        {
            return;
        }if (null==readData){
            return;
        }

        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;

        // The command type is set before any field is read, so it is recorded even if a later read
        // throws.
        lMeter.setCmdType("SetMeterParameters");

        // Year comes from two BCD bytes, hundreds first: 0x12 then 0x34 gives 12*100+34 = 1234.
        lMeter.setMeterTimeYear(Conversion.BCDToIntDec(readData[3])*100+Conversion.BCDToIntDec(readData[4]));
        lMeter.setMeterTimeMonth((byte)(Conversion.BCDToIntDec(readData[5]) & 0xff));
        lMeter.setMeterTimeDay((byte)(Conversion.BCDToIntDec(readData[6]) & 0xff));
        lMeter.setMeterTimeHour((byte)(Conversion.BCDToIntDec(readData[7]) & 0xff));
        lMeter.setMeterTimeMinute((byte)(Conversion.BCDToIntDec(readData[8]) & 0xff));

        // The three-byte fields at 9 and 12 are divided by 100, undoing the scaling that coding
        // applies.
        lMeter.setBaseValueBeforeChange(Conversion.HexByteToIntReverse(readData, 9, 3)/100.0f);

        lMeter.setBaseValueAfterChange(Conversion.HexByteToIntReverse(readData, 12, 3)/100.0f);
    }

    /**
     * Takes no parameters; the base value is set only through setMeterBaseValue.
     */
    @Override
    public void loadPara(Object para) {

    }

    @Override
    public ECommandType getCmdType() {

        return ECommandType.ElectricalSynchronous;
    }

    @Override
    public byte getCmdCodeFirByte() {
        // High byte of the command code: 40982 is 0xA016, so this returns 0xA0 and
        // getCmdCodeSecByte returns 0x16.
        return (byte)((cmdCode>>8)&0xFF);
    }

    @Override
    public byte getCmdCodeSecByte() {
        return (byte)(cmdCode&0x00FF);
    }

    @Override
    public int getCmdCode() {
        return cmdCode;
    }

    @Override
    public void initCmd() {
        this.cmdCode=40982;
        this.cmdLen=20;
        packageTool.setControlCode((byte)0x04);
    }

    public float getMeterBaseValue() {
        return meterBaseValue;
    }

    public void setMeterBaseValue(float meterBaseValue) {
        this.meterBaseValue = meterBaseValue;
    }

}
