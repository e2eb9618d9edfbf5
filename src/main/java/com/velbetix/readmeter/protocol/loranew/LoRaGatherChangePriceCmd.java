/*
 * Builds and parses the LoRa collector command that writes tiered gas prices. reCoding fills a
 * 34-byte body (command code, slave type, current time, two flag bytes, gas use type, start date,
 * 18 bytes of ladder-price data and a checksum) and packs it with packageTool. It then
 * XOR-scrambles the tail of the packed frame and recomputes the frame checksum. decoding unpacks
 * the reply and writes the meter time, settlement date, current and preset price ladders,
 * accumulated usage and update status into the LoRaTieredPriceMeter and its first parameters map.
 * reCoding relies on cmdLen being 34, as set by initCmd, because it writes indices up to 33.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ILadderPrice;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseChangePriceCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.List;
import java.util.Map;

/**
 * LoRa收集器写梯度气价指令
 *
 * 小端格式
 * 控制字：0x04
 */
public class LoRaGatherChangePriceCmd extends LoRaBaseChangePriceCmd {

    public LoRaGatherChangePriceCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) throws SceException {
        super(packageTool, cmdDataTool);
    }

    /**
     * When true, which is the default, byte 9 of the body is 0x55, asking the collector to clear
     * its accumulated usage; false sends 0x00.
     */
    private boolean clearStaticTotalValue = true;//是否清零统计用气量
    /**
     * Defaults to false; when true, byte 10 of the body is 0x55 instead of 0x00.
     */
    private boolean setMeterType= false;
    private List<ILadderPrice> iLadderPriceArray;



    @Override
    public byte[] reCoding() throws SceException{
        // cmdLen is 34 after initCmd, which covers indices 0 through 33 written below; a smaller
        // length would throw ArrayIndexOutOfBoundsException by the checksum write at index 33.
        byte[] resultData = new byte[cmdLen];
        //指令码
        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();

        //从站类型
        resultData[2] = 1;//收集器
        //时间
        cmdDataTool.setDateTimeCommand(resultData, 3);
        //数据域
        /*清零*/
        if (clearStaticTotalValue){
            resultData[9] = (byte)0x55;
        }else{
            resultData[9] = (byte)0x00;
        }

        /*设置表类型*/
        if (setMeterType){
            resultData[10] = (byte)0x55;
        }else{
            resultData[10] = (byte)0x00;
        }

        /*用气类型*/
        resultData[11] = (byte)getLadderPrice().getUseGasType();
        /*价格更新日期*/
        byte[] startDate= Conversion.HexStringToByte(getChangePriceStartDate());

        // Only the first three bytes of the decoded start-date string are used, so it must decode
        // to at least three bytes or startDate[2] is out of range.
        resultData[12] = startDate[0];
        resultData[13] = startDate[1];
        resultData[14] = startDate[2];
        /*梯度气价*/
        byte[] result= new byte[18];
        // coding receives the whole body and returns the ladder bytes; addPricInfo copies only the
        // first 18 of them into indices 15 to 32.
        result = getLadderPrice().coding(resultData);
        addPricInfo(resultData, result, 15);
        /*计算校验和*/
        resultData[33] = (byte) getFlaseAddByteCheckSum(resultData, 15, 19);

        //通信行打包
        resultData = packageTool.packing(resultData);
        /*梯度气价数据加密*/
        resultData = changePriceDataSecret(resultData);
        
        //加密后重新计算校验和
        int checkSum=0;
        // Sums every byte except the last two, using signed byte values; masking with 0xFF still
        // gives the sum modulo 256, e.g. 0x7F plus 0x81 (-127 as a byte) is 0 and 0x00 is stored.
        // This is needed because the scrambling changed bytes that the packed checksum already
        // covered.
        for(int i=0;i<resultData.length-2;i++){
            checkSum += resultData[i];
        }
        // The checksum sits one byte before the last byte of the packed frame.
        resultData[resultData.length - 2] = (byte)(checkSum & 0xFF);//校验和字节
        return resultData;
    }

    /*梯度气价数据加密*/
    private byte[] changePriceDataSecret(byte[] data)
    {
        // The key bytes are indices 2 and 3 of the packed frame; they lie before index 26, so the
        // loop never changes them.
        byte sourceH = data[2];
        byte sourceL = data[3];
        // Scrambles from index 26 up to but not including length-3, leaving the last three bytes,
        // including the checksum at length-2, untouched. Even indices are XORed with data[2] and
        // odd ones with data[3], e.g. data[2]=0x12 and data[26]=0x34 give 0x26. Running the same
        // pass again restores the bytes, and the array is changed in place.
        for (int i = 26; i < data.length-3; i++)
        {
            if (i % 2 == 0)
            {
                data[i] = (byte)(data[i] ^ sourceH);
            }
            else
            {
                data[i] = (byte)(data[i] ^ sourceL);
            }
        }
        return data;
    }

    /**
     * The flag is read only while reCoding builds the body, so it must be set before coding is
     * called.
     */
    public void setClearStaticTotalValue(boolean clearStaticTotalValue) {
        this.clearStaticTotalValue = clearStaticTotalValue;
    }

    public void setSetMeterType(boolean setMeterType) {
        this.setMeterType = setMeterType;
    }

    /**
     * Each call rebuilds the frame from scratch, so the embedded time is taken when coding is
     * called.
     */
    @Override
    public byte[] coding() throws SceException{
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // If unpacking yields null, decoding stops without touching the meter.
        readData = packageTool.unpacking(readData);

        if (null == readData) {
            return ;
        }

        // readyDecoding can reject the reply for this meter and command, and then nothing more is
        // read.
        if (!cmdDataTool.readyDecoding(readData, meter, this))
            return ;

        // Any other meter class throws ClassCastException here.
        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;
        lMeter.setCmdType("ChangePrice");// 命令标志

        //时间
        lMeter.setMeterTimeYear(Conversion.BCDToIntDec(readData[3])*100 + Conversion.BCDToIntDec(readData[4]));//四位数年份
        // The year on the previous line joins two BCD bytes as century and year, e.g. 0x20 and
        // 0x24 give 20*100+24 = 2024. Month, day, hour and minute follow at indices 5 to 8.
        lMeter.setMeterTimeMonth((byte) Conversion.BCDToIntDec(readData[5]));
        lMeter.setMeterTimeDay((byte) Conversion.BCDToIntDec(readData[6]));
        lMeter.setMeterTimeHour((byte) Conversion.BCDToIntDec(readData[7]));
        lMeter.setMeterTimeMinute((byte) Conversion.BCDToIntDec(readData[8]));
        lMeter.setSecMeterType(readData[9]);//表具类型

        // Assumes the meter already holds at least one parameters map; every decoded value goes
        // into that first map.
        Map<String, Object> stringObjectMap = lMeter.getParameters().get(0);
        // Fields are not zero-padded, so 5 March 2024 09:07 becomes "2024-3-5 9:7".
        String time = lMeter.getMeterTimeYear() + "-" + lMeter.getMeterTimeMonth() + "-" + lMeter.getMeterTimeDay() + " " + lMeter.getMeterTimeHour() + ":" + lMeter.getMeterTimeMinute();
        stringObjectMap.put("MeterTime", time);//传感器 时间

        LadderPrice ladderPrice = new LadderPrice();

        ladderPrice.setStatisticsMonth(Conversion.BCDToIntDec(readData[10]));//月
        lMeter.parameters.get(0).put("StatisticsMonth", ladderPrice.getStatisticsMonth());
        ladderPrice.setStatisticsDay(Conversion.BCDToIntDec(readData[11]));//日
        lMeter.parameters.get(0).put("StatisticsDay", ladderPrice.getStatisticsDay());
        // Settlement date text, e.g. BCD bytes 0x12 and 0x04 give "12月4日".
        lMeter.setStatisDate(Conversion.BCDToIntDec(readData[10])+"月"+Conversion.BCDToIntDec(readData[11]) + "日");//结算日 12-04
        lMeter.parameters.get(0).put("StatisDate", lMeter.getStatisDate());
        // Three BCD bytes at indices 12 to 14 rendered as text.
        lMeter.setPriceStartDate(Conversion.BCDToString(readData,12,3)); //气价启用日期
        lMeter.parameters.get(0).put("StartDate", lMeter.getPriceStartDate());


        // If a conversion throws, the stack trace is printed and the ladder keeps only the entries
        // added so far; decoding then carries on.
        try {
            // Each price is a little-endian 16-bit count of hundredths whose two bytes are passed
            // high byte first. For example, index 15 = 0x2C and index 16 = 0x01 give 0x012C = 300,
            // i.e. 3.00. Prices use indices 15 to 24 and intervals use 25 to 32.
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[16],readData[15]})/100f);
            lMeter.parameters.get(0).put("Price1", Conversion.HexByteToInt(new byte[]{readData[16],readData[15]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[18],readData[17]})/100f);
            lMeter.parameters.get(0).put("Price2", Conversion.HexByteToInt(new byte[]{readData[18],readData[17]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[20],readData[19]})/100f);
            lMeter.parameters.get(0).put("Price3", Conversion.HexByteToInt(new byte[]{readData[20],readData[19]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[22],readData[21]})/100f);
            lMeter.parameters.get(0).put("Price4", Conversion.HexByteToInt(new byte[]{readData[22],readData[21]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[24],readData[23]})/100f);
            lMeter.parameters.get(0).put("Price5", Conversion.HexByteToInt(new byte[]{readData[24],readData[23]})/100.0f);
            /*四个间隔Value*/
            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[26],readData[25]}));
            lMeter.parameters.get(0).put("Interval1", Conversion.HexByteToInt(new byte[]{readData[26],readData[25]}));
            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[28],readData[27]}));
            lMeter.parameters.get(0).put("Interval2", Conversion.HexByteToInt(new byte[]{readData[28],readData[27]}));
            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[30],readData[29]}));
            lMeter.parameters.get(0).put("Interval3", Conversion.HexByteToInt(new byte[]{readData[30],readData[29]}));
            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[32],readData[31]}));
            lMeter.parameters.get(0).put("Interval4", Conversion.HexByteToInt(new byte[]{readData[32],readData[31]}));//阶梯气量间隔


        } catch (SceException e) {
            e.printStackTrace();
        }

        // The ladder is stored even if an exception left it only partly filled.
        lMeter.setLadderPrice(ladderPrice); //设置 梯度气价

        LadderPrice preLadderPrice = new LadderPrice();
        try {
            // The preset ladder uses the same layout further on: five prices at indices 33 to 42
            // and four intervals at 43 to 50.
            preLadderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[34],readData[33]})/100f);
            preLadderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[36],readData[35]})/100f);
            preLadderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[38],readData[37]})/100f);
            preLadderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[40],readData[39]})/100f);
            preLadderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[42],readData[41]})/100f);
            lMeter.parameters.get(0).put("PrePrice1", Conversion.HexByteToInt(new byte[]{readData[34],readData[33]})/100.0f);
            lMeter.parameters.get(0).put("PrePrice2", Conversion.HexByteToInt(new byte[]{readData[36],readData[35]})/100.0f);
            lMeter.parameters.get(0).put("PrePrice3", Conversion.HexByteToInt(new byte[]{readData[38],readData[37]})/100.0f);
            lMeter.parameters.get(0).put("PrePrice4", Conversion.HexByteToInt(new byte[]{readData[40],readData[39]})/100.0f);
            lMeter.parameters.get(0).put("PrePrice5", Conversion.HexByteToInt(new byte[]{readData[42],readData[41]})/100.0f);
            /*四个间隔Value*/
            preLadderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[44],readData[43]}));
            preLadderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[46],readData[45]}));
            preLadderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[48],readData[47]}));
            preLadderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[50],readData[49]}));
            lMeter.parameters.get(0).put("PreInterval1", Conversion.HexByteToInt(new byte[]{readData[44],readData[43]}));
            lMeter.parameters.get(0).put("PreInterval2", Conversion.HexByteToInt(new byte[]{readData[46],readData[45]}));
            lMeter.parameters.get(0).put("PreInterval3", Conversion.HexByteToInt(new byte[]{readData[48],readData[47]}));
            lMeter.parameters.get(0).put("PreInterval4", Conversion.HexByteToInt(new byte[]{readData[50],readData[49]}));//预调气价阶梯气量间隔
        } catch (SceException e) {
            e.printStackTrace();
        }

        lMeter.setPresetLadderPrice(preLadderPrice);
        // Accumulated usage passes indices 52 and 53 in frame order, with 52 as the first byte.
        lMeter.setStaticTotalValue(Conversion.HexByteToInt(new byte[]{readData[52],readData[53]}));//统计用气量

        lMeter.parameters.get(0).put("StatisUsedValue",lMeter.getStaticTotalValue());

        // Raw status byte at index 54 reporting whether the price update took effect.
        lMeter.setChangePriceState(readData[54]);//梯度气价是否更新成功
    }

    @Override
    public void initCmd() {
        // 34 bytes matches the highest index, 33, that reCoding writes.
        this.cmdLen = 34;       //指令长度
        this.cmdCode = 0xA010;  //指令码
        // Control word 0x04 is applied to this command's frame by packageTool.
        this.packageTool.setControlCode((byte) 0x04);

    }


    public List<ILadderPrice> getiLadderPriceArray() {
        return iLadderPriceArray;
    }

    public void setiLadderPriceArray(List<ILadderPrice> iLadderPriceArray) {
        this.iLadderPriceArray = iLadderPriceArray;
    }

    /**
     * Copies exactly 18 bytes, so the source must hold at least 18. With index 15 this fills
     * indices 15 to 32 and stops just before the checksum at 33.
     */
    private void addPricInfo(byte[] returnDate, byte[] retrunPriceDate, int index) {
        for(int i=0;i<18;i++) {
            returnDate[index + i] = retrunPriceDate[i];
        }
    }
}
