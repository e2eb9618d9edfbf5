/*
 * Handles the group exchange with a wireless concentrator. The request is a fixed seven-byte frame
 * carrying a group code. The reply is short and holds status, meter number, date and totals, plus
 * price and static total when long enough. Unlike the other LoRa commands here, this one neither
 * packs nor unpacks. coding assembles raw bytes, and decoding only descrambles and drops the first
 * byte before reading fields. The command-code accessors return zero, and the reply timeout is 520
 * seconds.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.Map;

/**
 * 描述：无线集中器-分组命令<br>
 */
public class JLLoRaWaterGroupCmd extends GroupCmd implements ILoRaCmdData {

    protected int cmdLen;

    private byte groupcode = -1;//分组属性,当value为-1,表示全网通,不分组

    protected LoRaSinglePackage packageTool;

    protected LoRaCmdDataTool cmdDataTool;

    public int getCmdLen() {
        return cmdLen;
    }

    public void setCmdLen(int cmdLen) {
        this.cmdLen = cmdLen;
    }

    public JLLoRaWaterGroupCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        createCmdHead();
    }

    /**
     * The one-byte head 0x45 is the same value coding writes as the first frame byte.
     */
    private void createCmdHead() {
        byte[] cmdHead = new byte[1];
        cmdHead[0] = 0x45;
        super.setCmdHead(cmdHead);
    }

    @Override
    public byte[] coding() throws SceException {
        // The frame is 0x45, 0x04, 0xFF, 0x75, the group code, 0x00 and 0x16. Only byte 4 varies,
        // so the default group code -1 goes out as 0xFF.
        byte[] result = Conversion.CreateByteArray(0x00000007, 0x00);
        int i = 0;
        result[i++] = 0x45;
        result[i++] = 0x04;
        result[i++] = (byte) 0xFF;//指令头1
        result[i++] = 0x75;
        result[i++] = getGroupcode();//指令头2
        result[i++] = 0x00;//指令头3
        result[i++] = 0x16;//校验和
        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // As in the gather command, the map is taken before any length check, so the meter needs a
        // first parameter entry even when the reply is too short.
        Map<String, Object> para = (Map) ((JLLoRaWaterMeter) meter).getParameters().get(0);

        //解密
        JLLoRaWaterMeterCmdTool.scretData(readData);

        //解密之后,去掉首字节
        readData = JLLoRaWaterMeterCmdTool.subBytes(readData, 1, readData.length - 1);
        // At least 16 bytes must remain after the first byte is dropped, covering status through
        // total money at indices 0–15. A shorter reply sets nothing on the meter.
        if (null == readData || readData.length < 16) {
            return;
        }

        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter) meter;
        lMeter.setCmdType("GroupCmd");

        lMeter.setLogicStatus(readData[0]);
        //<editor-fold defaultstate="collapsed" desc="逻辑状态">
        String strState = Conversion.byteToBit(readData[0]);
        String state = "";
        // Only an 8-character bit string is inspected, and only positions 5, 2 and 0 are checked.
        if (strState.length() == 8) {
            if (strState.substring(5, 6).equals("1")) {//欠压
                state += "欠压 ";
            }
            if (strState.substring(2, 3).equals("1")) {//超量程
                state += "超量程 ";
            }
            if (strState.substring(0, 1).equals("1")) {//磁干扰
                state += "磁干扰";
            }
        }
        para.put("MeterStatus", state);
        //</editor-fold>
        lMeter.setProductionNo(
                Conversion.HexByteToString(getMeterNo(readData), getMeterNo(readData).length, ""));

        // Byte 5 is the secondary meter type. Bytes 6–9 each become their hex text, joined as two
        // year parts, a hyphen, the month, a hyphen and the day.
        lMeter.setSecMeterType(readData[5]);

        //表时期"20yy-MM-dd"
        lMeter.setMeterTime(
                Conversion.HexByteToString(readData, 6, 1, "")
                        + Conversion.HexByteToString(readData, 7, 1, "")
                        + "-"
                        + Conversion.HexByteToString(readData, 8, 1, "")
                        + "-"
                        + Conversion.HexByteToString(readData, 9, 1, ""));
        //表时间
        para.put("MeterTime", lMeter.getMeterTime());
        //总水量
        lMeter.setTotalUsedValue(
                (float) Conversion.HexByteToIntReverse(readData, 10, 3) / 100f);
        //总水量
        para.put("TotalUsedValue", lMeter.getTotalUsedValue());
        //总金额 4字节-3字节
        lMeter.setTotalUsedMoney((float) Conversion.HexByteToIntReverse(readData, 13, 3) / 100f);

        // Price and static total are read only when at least 21 bytes remain. Byte 16 is skipped,
        // the price in bytes 17–18 is in hundredths, and the static total in bytes 19–20 is stored
        // unscaled.
        if (readData.length < 21) {
            return;
        }
        //单价
        lMeter.setPrice((float) Conversion.HexByteToInt(readData, 17, 2) / 100f);
        //静止用水量
        lMeter.setStaticTotalValue(Conversion.HexByteToInt(readData, 19, 2));
    }

    /**
     * The group frame carries no command code, so both code bytes and getCmdCode report zero.
     */
    @Override
    public byte getCmdCodeFirByte() {
        return 0x00;
    }

    public byte getGroupcode() {
        return groupcode;
    }

    public void setGroupcode(byte groupcode) {
        this.groupcode = groupcode;
    }

    @Override
    public byte getCmdCodeSecByte() {
        return 0x00;
    }

    @Override
    public int getCmdCode() {
        return 0;
    }

    @Override
    public void initCmd() {
    }

    @Override
    public void loadPara(Object para) {
    }

    /**
     * 取得表号，大小端转换
     */
    public byte[] getMeterNo(byte[] data) {
        // Bytes 1 to 4 are copied in reverse order. Data 12 34 56 78 at indices 1–4 yields 78 56
        // 34 12, which decoding turns into hex text for the production number.
        byte[] result = new byte[4];
        result[0] = data[4];
        result[1] = data[3];
        result[2] = data[2];
        result[3] = data[1];
        return result;
    }

    @Override
    public int getOutTimeSecond() {
        return 520;
    }
}
