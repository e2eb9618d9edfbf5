/*
 * Builds the tiered-price change command for a LoRa gateway meter and decodes the meter's report
 * of its current and preset price tiers. reCoding lays out a 34-byte body: command code, a time
 * stamp, flag bytes, a start date and 18 bytes of tier data from the first ILadderPrice. It then
 * checksums the body and frames it through the package tool. Next it logs the frame in hex,
 * scrambles the tier bytes inside the frame and rewrites the frame checksum. setiLadderPriceArray
 * must receive a non-empty list before coding. decoding fills one LadderPrice for the active tiers
 * and one for the preset tiers and stores both on the meter.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.ILadderPrice;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseChangePriceCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.List;

/**
 * 设置阶梯参数指令
 */
public class LoRaGatherChangePriceCmd extends LoRaBaseChangePriceCmd {
    public LoRaGatherChangePriceCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) throws SceException {
        super(packageTool,cmdDataTool);
    }

    /**
     * Defaults to true here, so byte 9 is 0x55 unless the flag is turned off.
     */
    private boolean isSetStaticTotalValue=true;
    private boolean isSetGatherKind=false;

    /**
     * Only element 0 is encoded; a null or empty list makes reCoding throw.
     */
    private List<ILadderPrice> iLadderPriceArray;

    @Override
    public byte[] reCoding() throws SceException {
        //构造指令
        byte[] resultData = new byte[cmdLen];
        resultData[0]=getCmdCodeFirByte();
        resultData[1]=getCmdCodeSecByte();
        resultData[2]=0x01;


        // Writes a date-time stamp from byte 3 onward; the next field written is byte 9.
        cmdDataTool.setDateTimeCommand(resultData,3);

        if (isSetStaticTotalValue)
            resultData[9]=(byte)0x55;
        else
            resultData[9]=(byte)0x00;

        // Both branches write the use-gas type to byte 11; the flag only switches byte 10 between
        // 0x55 and 0x00.
        if (isSetGatherKind){
            resultData[10]=(byte)0x55;
            resultData[11]= getUseGasType();
        }else {
            resultData[10]=(byte)0x00;
            resultData[11]= getUseGasType();
        }


        // The start date string goes into bytes 12 to 14 as three BCD bytes.
        Conversion.stringToBCD(getChangePriceStartDate(),resultData,12,3);

        byte[] result = new byte[18];
        // addPricInfo copies the first 18 bytes of the element's result into bytes 15 to 32. A
        // shorter array throws ArrayIndexOutOfBoundsException.
        result = getiLadderPriceArray().get(0).coding(resultData);

        addPricInfo(resultData,result,15);

        //校验
        resultData[33] = (byte)getFlaseAddByteCheckSum(resultData,15,19);

        // The body checksum already sits in byte 33, the last body slot, so the package tool
        // frames the finished body.
        resultData=packageTool.packing(resultData);

        // The frame is logged before scrambling, so the log shows the tier bytes unscrambled.
        String str = Conversion.HexByteToString(resultData,resultData.length," ");


        Log.i("LoRaGatherChangePriceCmd",str);

        // Scrambling changes bytes inside the framed packet after packing, so the frame checksum
        // has to be recomputed below.
        resultData = changePriceDataSecret(resultData);
        int checkSum =0;
        // Sums every byte before the last two as signed values and keeps the low eight bits, which
        // equal the low byte of the unsigned sum; e.g. 0xFF and 0x02 sum to 1 and store 0x01.
        for (int i=0;i<resultData.length-2;i++){
            checkSum += resultData[i];
        }
        resultData[resultData.length-2] = (byte)(checkSum & 0xff);
        return resultData;
    }

    // 用包中第 2、3 字节对第 26 字节(梯度气价)起的数据按奇偶位异或加扰
    private byte[] changePriceDataSecret(byte[] data){
        byte sourceH = data[2];
        byte sourceL = data[3];
        // Even indices are XORed with data[2] and odd ones with data[3]. The key bytes and the
        // last three bytes lie outside the loop and stay unchanged. The array is changed in place
        // and returned.
        for (int i =26;i<data.length-3;i++){
            if (i%2==0){
                data[i] ^= sourceH;
            }else {
                data[i] ^= sourceL;
            }
        }
        return data;
    }

    public boolean isSetStaticTotalValue()
    {
        return isSetStaticTotalValue;
    }
    public void setSetStaticTotalValue(boolean isSetStaticTotalValue)
    {
        this.isSetStaticTotalValue=isSetStaticTotalValue;
    }

    public boolean isSetGatherKind()
    {
        return isSetGatherKind;
    }
    public void setSetGatherKind(boolean isSetGatherKind)
    {
        this.isSetGatherKind=isSetGatherKind;
    }


    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        readData=packageTool.unpacking(readData);

        // A null from unpacking ends decoding before the data tool sees it.
        if(null==readData)
        {
            return;
        }

        if(!cmdDataTool.readyDecoding(readData,meter,this))
        {
            return;
        }

        LoRaTieredPriceMeter lMeter=(LoRaTieredPriceMeter)meter;

        lMeter.setCmdType("ChangePrice");


        // Year is two BCD bytes, hundreds first; month, day, hour and minute follow one BCD byte
        // each in bytes 5 to 8.
        lMeter.setMeterTimeYear(Conversion.BCDToIntDec(readData[3])*100+Conversion.BCDToIntDec(readData[4]));

        lMeter.setMeterTimeMonth((byte) Conversion.BCDToIntDec(readData[5]));
        lMeter.setMeterTimeDay((byte) Conversion.BCDToIntDec(readData[6]));
        lMeter.setMeterTimeHour((byte) Conversion.BCDToIntDec(readData[7]));
        lMeter.setMeterTimeMinute((byte) Conversion.BCDToIntDec(readData[8]));

        // Byte 9 is stored raw as the secondary meter type.
        lMeter.setSecMeterType(readData[9]);

        LadderPrice ladderPrice = new LadderPrice();
        // Bytes 10 and 11 give the statistics month and day in BCD.
        ladderPrice.setStatisticsMonth(Conversion.BCDToIntDec(readData[10]));
        ladderPrice.setStatisticsDay(Conversion.BCDToIntDec(readData[11]));


        // Bytes 12 to 14 are read back as the BCD price start date, the same slot that reCoding
        // fills.
        lMeter.setPriceStartDate(Conversion.BCDToString(readData,12,3));

        try{
            // Each two-byte field goes to HexByteToInt higher index first, so byte 16 leads byte
            // 15. Five prices fill 15 to 24 and four intervals fill 25 to 32. Prices are divided
            // by 100; intervals are not.
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[16],readData[15]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[18],readData[17]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[20],readData[19]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[22],readData[21]})/100.0f);
            ladderPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[24],readData[23]})/100.0f);


            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[26],readData[25]}));
            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[28],readData[27]}));
            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[30],readData[29]}));
            ladderPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[32],readData[31]}));
        }catch (SceException e){
            e.printStackTrace();
        }
        lMeter.setLadderPrice(ladderPrice);

        LadderPrice presetPrice = new LadderPrice();
        try{
            // Preset tiers repeat the same layout 18 bytes later: prices at 33 to 42, intervals at
            // 43 to 50.
            presetPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[34],readData[33]})/100.0f);
            presetPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[36],readData[35]})/100.0f);
            presetPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[38],readData[37]})/100.0f);
            presetPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[40],readData[39]})/100.0f);
            presetPrice.addPrice(Conversion.HexByteToInt(new byte[]{readData[42],readData[41]})/100.0f);

            presetPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[44],readData[43]}));
            presetPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[46],readData[45]}));
            presetPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[48],readData[47]}));
            presetPrice.addInterval(Conversion.HexByteToInt(new byte[]{readData[50],readData[49]}));
        }catch (SceException e){
            e.printStackTrace();
        }
        lMeter.setPresetLadderPrice(presetPrice);

        // The static total value bytes are passed in wire order, byte 52 first, unlike the tier
        // pairs; byte 51 is not read.
        lMeter.setStaticTotalValue(Conversion.HexByteToInt(new byte[]{readData[52],readData[53]}));
        // Byte 54 is the last byte read, so the unpacked reply must hold at least 55 bytes.
        lMeter.setChangePriceState(readData[54]);
    }

    @Override
    public void initCmd() {
        // Body length 34 matches the highest index that reCoding writes, byte 33.
        this.cmdLen=34;
        this.cmdCode=40976;
        packageTool.setControlCode((byte)0x04);
    }

    public List<ILadderPrice> getiLadderPriceArray() {
        return iLadderPriceArray;
    }

    public void setiLadderPriceArray(List<ILadderPrice> iLadderPriceArray) {
        this.iLadderPriceArray = iLadderPriceArray;
    }

    /**
     * Copies exactly 18 bytes from returnPriceDate into returnDate starting at index; both arrays
     * must have room for them.
     */
    private void addPricInfo(byte[] returnDate,byte[] returnPriceDate,int index){
        for (int i=0;i<18;i++){
            returnDate[index+i]=returnPriceDate[i];
        }
    }
}
