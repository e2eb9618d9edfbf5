/*
 * Builds and parses one LoRa command that sends a water meter a new 7-byte product number, its
 * meter type byte, a total used value, a statistic date byte and a current-month value, stamped
 * with the current time. The constructor runs initCmd, which fixes the payload at 24 bytes and the
 * command code at 0xA02F, and sets control code 0x01 on the LoRaSinglePackage passed in. The
 * caller fills the fields through the setters and then calls coding. The payload is wrapped by
 * packageTool.packing and then passed through JLLoRaWaterMeterCmdTool.scretData. decoding undoes
 * those two steps in reverse order and copies a long status reply into a JLLoRaWaterMeter.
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

import java.math.BigDecimal;

/**
 * 修改水表表号
 */
public class JLLoRaWaterSetProductNoCmd extends BaseCommand implements ILoRaCmdData {
    /**
     * Set to 24 by initCmd, which matches the last payload index, 23, written in reCoding.
     */
    protected int cmdLen;
    protected int cmdCode;
    protected LoRaSinglePackage packageTool;
    protected LoRaCmdDataTool cmdDataTool;

    /**
     * Holds the bytes in the order they appear in the hex string given to setProductNo, so the
     * last hex pair is at index 6. It starts as all zeros.
     */
    private byte[] productNo = new byte[7];
    /**
     * The constructor always replaces this default with its meterType argument.
     */
    private byte meterType = 0x75;
    /**
     * Three bytes, low byte first, holding the value in hundredths as written by
     * setTotalUsedValue(String).
     */
    private byte[] totalUsedValue = new byte[3];
    private byte statisticDate;
    private byte[] currentMonthValue=new byte[3];

    public JLLoRaWaterSetProductNoCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool, byte meterType) {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        this.meterType = meterType;
        // Without initCmd, cmdLen would stay 0 and reCoding would build an empty array. Because
        // the package tool's control code is set here, the call changes state that the tool may
        // share with other commands.
        initCmd();
    }

    /**
     * 编码
     *
     * @return 编码结果
     */
    @Override
    public byte[] coding() throws SceException {
        // coding and reCoding build the same frame, so a resend also gets a fresh timestamp.
        return reCoding();
    }

    @Override
    public byte[] reCoding() throws SceException {
        byte[] resultData = new byte[cmdLen];
        // The command code is written high byte first, so 0xA02F becomes 0xA0, 0x2F.
        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();
        resultData[2] = 0x01;
        // The product number is written reversed. For example, "1234" stored as productNo[5]=0x12
        // and productNo[6]=0x34 comes out as 0x34, 0x12 at bytes 3 and 4, followed by zeros.
        resultData[3] = productNo[6];
        resultData[4] = productNo[5];
        resultData[5] = productNo[4];
        resultData[6] = productNo[3];
        resultData[7] = productNo[2];
        resultData[8] = productNo[1];
        resultData[9] = productNo[0];
        // The meter type at byte 16 leaves bytes 10 to 15 for the date-time block written from
        // offset 10.
        cmdDataTool.setDateTimeCommand(resultData, 10);//写入时间数据
        resultData[16] = meterType;
        resultData[17] = totalUsedValue[0];
        resultData[18] = totalUsedValue[1];
        resultData[19] = totalUsedValue[2];
        resultData[20] = statisticDate;
        resultData[21] = currentMonthValue[0];
        resultData[22] = currentMonthValue[1];
        resultData[23] = currentMonthValue[2];

        // scretData runs on the packed frame, after packing. decoding reverses this order:
        // scretData first, then unpacking.
        resultData = packageTool.packing(resultData);
        JLLoRaWaterMeterCmdTool.scretData(resultData);
        byte[] temp_pro = new byte[7];
        for (int i = 0; i < productNo.length; i++) {
            temp_pro[i] = productNo[productNo.length - i - 1];
        }
        return resultData;
    }

    /**
     * 解码并保存表数据到BaseMeter中
     *
     * @param readData 待解码的数据
     * @param meter    保存表基数据对象
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // A null result from unpacking, or false from readyDecoding, returns before the meter is
        // changed.
        JLLoRaWaterMeterCmdTool.scretData(readData);
        readData = packageTool.unpacking(readData);
        if (null == readData) {
            return;
        }

        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }

        // The meter must be a JLLoRaWaterMeter, or the cast throws ClassCastException.
        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter) meter;
        lMeter.setCmdType("GatherMeter");
        lMeter.setSecMeterType(readData[3]);
        lMeter.setLogicStatus(readData[4]);
        lMeter.setMeterTime(cmdDataTool.decodingDateTime(readData, 5));
        LadderPrice ladderPrice = new LadderPrice();
        // The settlement day at byte 18 and the month at byte 17 are BCD, so 0x25 gives 25.
        ladderPrice.setStatisticsDay(Conversion.BCDToIntDec(readData[18]));//结算日期日
        ladderPrice.setStatisticsMonth(Conversion.BCDToIntDec(readData[17]));//结算日期月
        lMeter.setLadderPrice(ladderPrice);
        lMeter.setByteStatisticsDay(readData[19]);
        lMeter.setInsideWeakUpTime(readData[20]);
        // Each amount is an integer in hundredths. It is read by HexByteToIntReverse over the
        // stated byte count and divided by 100, so a raw 12345 becomes 123.45.
        lMeter.setPrice(((float) (Conversion.HexByteToIntReverse(readData, 22, 2)) / 100));
        lMeter.setTotalUsedValue(((float) (Conversion.HexByteToIntReverse(readData, 24, 3)) / 100));
        lMeter.setTotalUsedMoney(((float) (Conversion.HexByteToIntReverse(readData, 27, 4)) / 100));
        lMeter.setCurrMonthValue(((float) (Conversion.HexByteToIntReverse(readData, 31, 3)) / 100));
        // The flip count is a single byte read with the non-reverse helper and kept as a plain
        // count.
        lMeter.setFlipCount(Conversion.HexByteToInt(readData, 34, 1));
        lMeter.setOverdraftLimit(((float) (Conversion.HexByteToIntReverse(readData, 35, 2)) / 100));
        lMeter.setAlarmPointValue(((float) (Conversion.HexByteToIntReverse(readData, 37, 2)) / 100));
        lMeter.setLastRechargeByIC(((float) (Conversion.HexByteToIntReverse(readData, 39, 3)) / 100));
        lMeter.setLastRechargeByNet(((float) (Conversion.HexByteToIntReverse(readData, 42, 3)) / 100));
        lMeter.setRechargeTimesByNet(Conversion.HexByteToIntReverse(readData, 45, 2));
        lMeter.setTotalRechargeValueByNet(((float) (Conversion.HexByteToIntReverse(readData, 47, 3)) / 100));
        // There are three close-valve records at 50, 54 and 58. Each one is three BCD bytes
        // converted to text, followed by one reason byte.
        lMeter.setCloseVavleTime1(Conversion.BCDToString(readData, 50, 3));
        lMeter.setCloseVavleReson1(readData[53]);
        lMeter.setCloseVavleTime2(Conversion.BCDToString(readData, 54, 3));
        lMeter.setCloseVavleReson2(readData[57]);
        lMeter.setCloseVavleTime3(Conversion.BCDToString(readData, 58, 3));
        lMeter.setCloseVavleReson3(readData[61]);
        // The version occupies bytes 62 and 63, so the unpacked reply must be at least 64 bytes
        // long.
        lMeter.setMeterVer(Conversion.HexByteToInt(readData, 62, 2));

    }

    /**
     * This does nothing. All values arrive through the setters.
     */
    @Override
    public void loadPara(Object para) {
    }

    public byte getMeterType() {
        return meterType;
    }

    public void setMeterType(byte meterType) {
        this.meterType = meterType;
    }

    /**
     * Returns the internal array, so changes the caller makes reach the next frame.
     */
    public byte[] getProductNo() {
        return productNo;
    }

    /**
     * The hex string is parsed into bytes. With 7 or more bytes, only the first 7 are kept.
     * Shorter input is right-aligned into the last positions and the earlier bytes keep their
     * previous values. For example, "1234" sets index 5 to 0x12 and index 6 to 0x34.
     */
    public void setProductNo(String productNo) {
        byte[] pn = Conversion.HexStringToByte(productNo);
        if (pn.length >= this.productNo.length) {
            for (int i = 0; i < this.productNo.length; i++) {
                this.productNo[i] = pn[i];
            }
        } else {
            for (int i = 0; i < pn.length; i++) {
                this.productNo[this.productNo.length - 1 - i] = pn[pn.length - 1 - i];
            }
        }
    }

    public byte[] getTotalUsedValue() {
        return totalUsedValue;
    }

    /**
     * Replaces the array by reference. reCoding reads indices 0 to 2, so the array needs at least
     * three bytes.
     */
    public void setTotalUsedValue(byte[] totalUsedValue) {
        this.totalUsedValue = totalUsedValue;
    }

    /**
     * The decimal text is scaled to hundredths, truncated by intValue and stored low byte first.
     * For example, "12.34" gives 1234 = 0x04D2, stored as 0xD2, 0x04, 0x00. Bits above the 24th
     * are dropped.
     */
    public void setTotalUsedValue(String totalUsedValue) {
        int temp = BigDecimal.valueOf(Double.valueOf(totalUsedValue)).movePointRight(2).intValue();
        this.totalUsedValue[0] = (byte) (temp & 0x0ff);
        this.totalUsedValue[1] = (byte) ((temp >> 8) & 0x0ff);
        this.totalUsedValue[2] = (byte) ((temp >> 16) & 0x0ff);
    }

    public byte getStatisticDate() {
        return statisticDate;
    }

    public void setStatisticDate(byte statisticDate) {
        this.statisticDate = statisticDate;
    }

    public byte[] getCurrentMonthValue() {
        return currentMonthValue;
    }

    public void setCurrentMonthValue(byte[] currentMonthValue) {
        this.currentMonthValue = currentMonthValue;
    }

    /**
     * Works like setTotalUsedValue(String): "5.5" gives 550 = 0x0226, stored as 0x26, 0x02, 0x00.
     */
    public void setCurrentMonthValue(String currentMonthValue) {
        int temp=BigDecimal.valueOf(Double.valueOf(currentMonthValue)).movePointRight(2).intValue();
        this.currentMonthValue[0]= (byte) (temp&0x0ff);
        this.currentMonthValue[1]= (byte) ((temp>>8)&0x0ff);
        this.currentMonthValue[2]= (byte) ((temp>>16)&0x0ff);
    }

    @Override
    public ECommandType getCmdType() { return ECommandType.SetProductNo; }

    /**
     * 获取命令码第一个字节，高字节
     *
     * @return 命令码高字节
     */
    @Override
    public byte getCmdCodeFirByte() {
        // For 0xA02F this yields 0xA0.
        return (byte) ((cmdCode >> 8) & 0xFF);

    }

    /**
     * 获取命令码第二个字节，低字节
     *
     * @return 命令码低字节
     */
    @Override
    public byte getCmdCodeSecByte() {
        // For 0xA02F this yields 0x2F.
        return (byte) (cmdCode & 0xFF);
    }

    /**
     * 获取命令码（两字节整型）
     *
     * @return 命令码
     */
    @Override
    public int getCmdCode() {
        return cmdCode;
    }

    /**
     * 初始化命令，设置命令长，命令码，控制码；私有数据部分初始化
     */
    @Override
    public void initCmd() {
        cmdLen = 24;
        cmdCode = 0xA02F;
        // The control code is set on the shared package tool, not on this object.
        packageTool.setControlCode((byte) 0x01);
    }
}
