/*
 * Builds a fixed seven-byte group-address frame for LoRa IC-card meters and parses the
 * fixed-format reply into an HMPulseZhiDuMeter. The constructor stores the meter type and sets a
 * one-byte command head. coding writes the frame from meterType and groupcode alone, and reCoding
 * repeats it unchanged. decoding copies status, meter number, meter time, used volume, balance,
 * price and statistical total into the meter, and mirrors most of them into the first parameters
 * map. initCmd's cmdCode feeds only getCmdCodeFirByte, while getCmdCode and getCmdCodeSecByte
 * always return 0.
 */
package com.velbetix.readmeter.protocol.loranew.iccard;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;

import java.util.Map;

/**
 * LoRa IC卡燃气表 组地址命令
 */
public class LoRaIcCardGasMeterGroupCmd extends GroupCmd implements ILoRaCmdData {
    protected int cmdLen;
    /**
     * Defaults to 0xFF, which coding writes as byte 4 unless setGroupcode changes it.
     */
    protected int groupcode = 0xFF;
    private int cmdCode;
    protected LoRaCmdDataTool cmdDataTool;

    public int getGroupcode() {
        return groupcode;
    }

    public void setGroupcode(int groupcode) {
        this.groupcode = groupcode;
    }

    public byte getGroupCode(int code){
        // Even codes give 0x02 (gas) and odd codes give 0x01 (water), so 4 gives 0x02 and 7 gives
        // 0x01. A negative odd code such as -3 has remainder -1, not 0, so it also maps to 0x01.
        if(code %2 == 0)
            return (byte)0x02;  //气
        else
            return (byte)0x01;  //水
    }

    public int getCmdLen() {
        return cmdLen;
    }

    public void setCmdLen(int cmdLen) {
        this.cmdLen = cmdLen;
    }


    /**
     * The constructor always overwrites this initial value with its argument.
     */
    private byte meterType = (byte)0x52;

    public LoRaIcCardGasMeterGroupCmd(byte meterType, LoRaCmdDataTool cmdDataTool) {
        this.cmdDataTool = cmdDataTool;
        this.meterType = meterType;
        createCmdHead();
    }

    private void createCmdHead() {
        byte[] cmdHead = new byte[1];
        cmdHead[0] = 0x45;
        this.setCmdHead(cmdHead);
    }

    @Override
    public byte[] coding() throws SceException {
        // This is a fixed 7-byte frame. Byte 0 equals the 0x45 command head, -1 is stored as 0xFF,
        // byte 3 is meterType and byte 4 the group code (0xFF by default).
        byte[] result = Conversion.CreateByteArray(7, 0);
        result[0] = 0x45;
        result[1] = 0x04;
        result[2] = -1;
        result[3] = meterType;
        // Only the low 8 bits of groupcode survive the cast, so 0x1FF is sent as 0xFF.
        result[4] = (byte) groupcode;
        result[5] = 0;
        result[6] = 0x16;
        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // Replies shorter than 17 bytes are ignored, and the meter is left unchanged.
        if(null == readData || readData.length < 17){
            return;
        }
        // The meter must be an HMPulseZhiDuMeter, or this cast throws ClassCastException.
        HMPulseZhiDuMeter lMeter = (HMPulseZhiDuMeter) meter;
        //端口组帧命令 表地址组帧命令返回格式固定
        lMeter.setCmdType("GroupCmd");
        lMeter.setLogicStatus(readData[1]);
        ((Map) meter.getParameters().get(0)).put("MeterStatus", lMeter.getMeterStateString());
        // getMeterNo reverses bytes 2 to 5, so reply bytes 78 56 34 12 are rendered in the order
        // 12 34 56 78.
        lMeter.setProductionNo(Conversion.HexByteToString(getMeterNo(readData), getMeterNo(readData).length, ""));

        lMeter.setSecMeterType(readData[6]);
        //读表时间
        String year = Conversion.BCDToString(readData[7]);
        String month = Conversion.BCDToString(readData[8]);
        String day = Conversion.BCDToString(readData[9]);
        String hour = Conversion.BCDToString(readData[10]);
        // Each time byte is BCD, so 0x12 becomes 12. The year byte is offset by 2000.
        lMeter.setMeterTimeYear(2000 + Conversion.BCDToIntDec(readData[7]));
        lMeter.setMeterTimeMonth((byte) Conversion.BCDToIntDec(readData[8]));
        lMeter.setMeterTimeDay((byte) Conversion.BCDToIntDec(readData[9]));
        lMeter.setMeterTimeHour((byte) Conversion.BCDToIntDec(readData[10]));
        // Bytes 7 to 10 are emitted as hex digits, which for BCD reads as year, month, day and
        // hour, after the "20" century prefix.
        lMeter.setNonceDateTime("20" + Conversion.HexByteToString(readData, 7, 4, ""));
        // The reply carries only the hour, so minutes and seconds are fixed at 00.
        lMeter.setMeterTime("20" + year + "-" + month + "-" + day + " " + hour + ":00:00");
        ((Map) meter.getParameters().get(0)).put("MeterTime", lMeter.getMeterTime());

        // The three-byte raw count is in hundredths, so 12345 becomes 123.45.
        double value = Conversion.HexByteToIntReverse(readData, 11, 3) / 100.0;  //总用气量
        lMeter.setTotalUsedValue((float) value);
        lMeter.setTotalUesdValue(value);
        ((Map) lMeter.getParameters().get(0)).put("TotalUsedValue", lMeter.getTotalUsedValue());

        // Three bytes in hundredths of currency; the same scaling turns 500 into 5.00.
        lMeter.setSpare(Conversion.HexByteToIntReverse(readData, 14, 3) / 100.0f);  //剩余金额
        ((Map) lMeter.getParameters().get(0)).put("SpareMoney", lMeter.getSpare());

        lMeter.setPrice(Conversion.HexByteToIntReverse(readData, 17, 2) / 100.0f);
        ((Map) lMeter.getParameters().get(0)).put("Price", lMeter.getPrice());

        // Unlike the neighbouring values, the statistical total is stored unscaled.
        lMeter.setStaticTotalValue(Conversion.HexByteToIntReverse(readData, 19, 2));
        ((Map) lMeter.getParameters().get(0)).put("StatisUsedValue", lMeter.getStaticTotalValue());

        // Only a reply of exactly 22 bytes carries the flip count, in its last byte.
        if(readData.length == 22){
            lMeter.setFlipCountAfterChange(readData[21]);
            ((Map) lMeter.getParameters().get(0)).put("TurnTimes", lMeter.getFlipCountAfterChange());
        }
    }

    @Override
    public byte getCmdCodeFirByte() {
        // Returns the low byte of cmdCode, which is 0xC5 after initCmd and 0 before it.
        return (byte) (this.cmdCode & 0xFF);
    }

    @Override
    public byte getCmdCodeSecByte() {
        return 0;
    }

    @Override
    public int getCmdCode() {
        return 0;
    }

    @Override
    public void initCmd() {
        this.cmdCode = 0xC5;
    }

    @Override
    public void loadPara(Object para) {

    }

    /**
     * Reverses bytes 2 to 5 into a new array, so data must be at least 6 bytes long.
     */
    public byte[] getMeterNo(byte[] data){
        byte[] result = new byte[4];
        result[0] = data[5];
        result[1] = data[4];
        result[2] = data[3];
        result[3] = data[2];
        return result;
    }

    @Override
    public int getOutTimeSecond() {
        return 505;
    }
}
