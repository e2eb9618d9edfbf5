/*
 * Builds the meter-reading command for a LoRa gateway meter, which can also set statistics
 * parameters, and decodes the full reading reply. reCoding writes a 20-byte body and frames it
 * with control code 0x01. The body holds the command code, 0x01, a date-time stamp, a flag byte
 * naming which of three settings apply, the settings and five zero bytes. Each value setter also
 * raises its flag, so a value set that way is sent as active. decoding reads balances, recharge
 * records, valve-close records and a version from fixed offsets.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 抄表指令
 */

public class LoRaGatherMeterCmd extends LoRaBaseGatherMeterCmd {
    public LoRaGatherMeterCmd(LoRaSinglePackage packageTool,LoRaCmdDataTool cmdDataTool) {
        super(packageTool,cmdDataTool);
    }

    /**
     * All three flags default to false, so a fresh command asks the meter to apply no setting.
     */
    private boolean isSetStaticDate=false;
    private boolean isSetStaticTotalValue=false;
    private boolean isSetMonthStaticDate=false;

    private int monthStaticDate=1;
    private int staticDate=101;
    private int staticTotalValue=0;

    @Override
    public byte[] reCoding() throws SceException {
        //构造指令

        byte[] resultData = new byte[cmdLen];

        resultData[0]=getCmdCodeFirByte();
        resultData[1]=getCmdCodeSecByte();

        resultData[2]=0x01;

        // Writes a date-time stamp from byte 3 onward; the flag byte follows at 9.
        cmdDataTool.setDateTimeCommand(resultData,3);

        // The flag byte starts at zero, so the clearing branches change nothing. Bit 0x01 is the
        // statistics date, 0x02 the statistics total and 0x04 the month statistics day. With only
        // setStaticTotalValue called, the byte is 0x02.
        byte staticSetSign=0x00;
        if(isSetStaticDate())
        {
            staticSetSign|=0x01;
        }else
        {
            staticSetSign&=0xFE;
        }
        if(isSetStaticTotalValue())
        {
            staticSetSign|=0x02;
        }else
        {
            staticSetSign&=0xFD;
        }
        if(isSetMonthStaticDate())
        {
            staticSetSign|=0x04;
        }else
        {
            staticSetSign&=0xFB;
        }

        resultData[9]=staticSetSign;
        // Month statistics day is one BCD byte; the statistics date takes two BCD bytes at 11 and
        // 12.
        resultData[10]=Conversion.intDecToBCD(getMonthStaticDate());
        Conversion.intDecToBCD(getStaticDate(),resultData,11,2);
        // Statistics total goes low byte first into bytes 13 and 14, so 300 = 0x012C gives 0x2C,
        // 0x01; any bits above 16 are dropped.
        resultData[13]=(byte)(getStaticTotalValue() & 0xFF);
        resultData[14]=(byte)(getStaticTotalValue() >> 8 & 0xFF);


        for(int i=0;i<5;i++)
        {
            resultData[15+i]=0x00;
        }

        resultData=packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {

        readData=packageTool.unpacking(readData);

        // A rejected reply returns early and leaves the meter untouched.
        if(!cmdDataTool.readyDecoding(readData,meter,this))
        {
            return;
        }

        if(null==readData)
        {
            return;
        }

        LoRaTieredPriceMeter lMeter=(LoRaTieredPriceMeter)meter;

        lMeter.setCmdType("GatherMeter");

        // Shared fields are decoded by the data tool before the fixed offsets below are read.
        cmdDataTool.decodingCommon(readData,lMeter);

        // The meter clock is read from byte 11; the statistics month and day follow at 17 and 18.
        lMeter.setNonceDateTime(cmdDataTool.decodingDateTime(readData,11));

        LadderPrice ladderPrice = new LadderPrice();
        ladderPrice.setStatisticsDay(Conversion.BCDToIntDec(readData[18]));
        ladderPrice.setStatisticsMonth(Conversion.BCDToIntDec(readData[17]));
        lMeter.setLadderPrice(ladderPrice);

        lMeter.setMonthStaticDay(Conversion.BCDToIntDec(readData[19]));

        // The statistics total is a raw 2-byte count and is not divided by 100.
        lMeter.setStaticTotalValue(Conversion.HexByteToIntReverse(readData, 20, 2));

        lMeter.setPrice(Conversion.HexByteToIntReverse(readData, 22, 2)/100.0f);

        // Money and volume fields are divided by 100, so a 3-byte field holding 12345 becomes
        // 123.45.
        lMeter.setTotalUsedValue(Conversion.HexByteToIntReverse(readData, 24, 3)/100.0f);

        lMeter.setTotalUsedMoney(Conversion.HexByteToIntReverse(readData, 27, 4)/100.0f);

        lMeter.setSpare(Conversion.HexByteToIntReverse(readData, 31, 3)/100.0f);

        lMeter.setUseGasType(readData[34]);
        lMeter.setOverdraftLimit(Conversion.HexByteToIntReverse(readData, 35, 2)/100.0f);
        lMeter.setAlarmPointValue(Conversion.HexByteToIntReverse(readData, 37, 2)/100.0f);

        lMeter.setLastRechargeByIC(Conversion.HexByteToIntReverse(readData, 39, 3)/100.0f);
        lMeter.setLastRechargeByNet(Conversion.HexByteToIntReverse(readData, 42, 3)/100.0f);

        // The count of network recharges is an integer and is not scaled.
        lMeter.setRechargeTimesByNet(Conversion.HexByteToIntReverse(readData, 45, 2));

        lMeter.setTotalRechargeValueByNet(Conversion.HexByteToIntReverse(readData, 47, 3)/100.0f);
        // Three valve-close records follow, each a 3-byte BCD time and a one-byte reason, 4 bytes
        // apart from byte 50 to byte 61.
        lMeter.setCloseVavleTime1(Conversion.BCDToString(readData, 50, 3));
        lMeter.setCloseVavleReson1(readData[53]);
        lMeter.setCloseVavleTime2(Conversion.BCDToString(readData, 54, 3));
        lMeter.setCloseVavleReson2(readData[57]);
        lMeter.setCloseVavleTime3(Conversion.BCDToString(readData, 58, 3));
        lMeter.setCloseVavleReson3(readData[61]);

        /*
        * 表计版本号
        * */
        lMeter.setMeterVer(Conversion.HexByteToInt(readData, 62, 2));
    }

    public boolean isSetStaticDate()
    {
        return isSetStaticDate;
    }
    public void setSetStaticDate(boolean isSetStaticDate)
    {
        this.isSetStaticDate=isSetStaticDate;
    }

    public boolean isSetStaticTotalValue()
    {
        return isSetStaticTotalValue;
    }
    public void setSetStaticTotalValue(boolean isSetStaticTotalValue)
    {
        this.isSetStaticTotalValue=isSetStaticTotalValue;
    }

    public boolean isSetMonthStaticDate()
    {
        return isSetMonthStaticDate;
    }
    public void setSetMonthStaticDate(boolean isSetMonthStaticDate)
    {
        this.isSetMonthStaticDate=isSetMonthStaticDate;
    }


    public int getMonthStaticDate() {
        return monthStaticDate;
    }

    /**
     * Also raises isSetMonthStaticDate; to send the value without the flag, call
     * setSetMonthStaticDate(false) afterwards.
     */
    public void setMonthStaticDate(int monthStaticDate) {
        this.monthStaticDate = monthStaticDate;
        setSetMonthStaticDate(true);
    }


    public int getStaticDate() {
        return staticDate;
    }

    /**
     * Also raises isSetStaticDate, so this date is marked active in the next reCoding.
     */
    public void setStaticDate(int staticDate) {
        this.staticDate = staticDate;
        setSetStaticDate(true);
    }


    public int getStaticTotalValue() {
        return staticTotalValue;
    }
    /**
     * Also raises isSetStaticTotalValue, so bit 0x02 is set in the next reCoding.
     */
    public void setStaticTotalValue(int staticTotalValue) {
        this.staticTotalValue = staticTotalValue;
        setSetStaticTotalValue(true);
    }

    @Override
    public void initCmd() {
        // Body length 20 covers the indices 0 to 19 that reCoding fills.
        this.cmdLen=20;
        this.cmdCode=36879;

        packageTool.setControlCode((byte)0x01);
    }
}
