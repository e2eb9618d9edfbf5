/*
 * Builds a fixed seven-byte frame that asks LoRa meters of one meter type and group code to
 * report, and turns the reply into fields of an HMPulseZhiDuMeter. The constructor stores the
 * meter type and data tool and sets a one-byte command head. coding writes meterType and groupcode
 * into the frame, and reCoding returns the same frame. decoding needs at least 17 bytes, fills the
 * meter and the first map in its parameter list, and reads further fields only for longer replies.
 * The code set by initCmd is read only through getCmdCodeFirByte.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;

import java.util.Map;

/**
 * LoRa读取群组和用户数据
 *
 */
public class LoRaGroupCmd extends GroupCmd implements ILoRaCmdData {
    /**
     * 群组代码（0：读取单元下群组代码为0抄表，1：读取单元下群组代码为1抄表,2：读取单元下群组代码为2抄表
     * 255：读取单元下无管理的表（群组代码255无响应）
     * 因此默认值为255
     */
    protected int groupcode = 255;

    public int getGroupcode() {
        return groupcode;
    }

    public void setGroupcode(int groupcode) {
        this.groupcode = groupcode;
    }

    /**
     * 获取群组代码
     *
     * @param code 0 or 1 ,2
     * @return
     */
    public byte getGroupCode(int code) {
        // Only the parity of code matters: an even code such as 0 or 2 gives 2 and an odd code
        // gives 1. A negative odd code also gives 1, because -1 % 2 is -1, not 0.
        if (code % 2 == 0) {
            return 2;
        }
        return 1;
    }

    /**
     * 读取数据长度n
     */
    protected int cmdLen;

    public int getCmdLen() {
        return cmdLen;
    }

    public void setCmdLen(int cmdLen) {
        this.cmdLen = cmdLen;
    }

    /**
     * 仪表类型
     */
    private byte meterType = (byte) 0x52;

    /**
     * 命令码
     */
    private int cmdCode;
    /**
     * 打包发送数据组合成
     */
    protected LoRaCmdDataTool cmdDataTool;

    /**
     * 构造函数
     *
     * @param meterType    仪表类型
     * @param cmdDataTool  发送数据打包
     */
    public LoRaGroupCmd(byte meterType, LoRaCmdDataTool cmdDataTool) {
        this.cmdDataTool = cmdDataTool;
        this.meterType = meterType;
        // The head is set inside the constructor, so it already exists before any caller can reach
        // coding.
        createCmdHead();
    }

    /**
     * 生成命令头
     */
    private void createCmdHead() {
        byte[] cmdHead = new byte[1];
        // 通信控制命令（唤醒）
        cmdHead[0] = 0x45;
        this.setCmdHead(cmdHead);
    }

    /**
     * 生成读取群组和用户数据构成帧
     */
    @Override
    public byte[] coding() throws SceException {
        // 固定长度为7
        byte[] result = Conversion.CreateByteArray(7, 0x00);
        // With the default groupcode 255 and type 0x52 the frame is 45 04 FF 52 FF 00 16. Only
        // bytes 3 and 4 vary between calls.
        result[0] = 0x45;
        result[1] = 0x04;
        // 全地址标识符是 0XFF
        result[2] = (byte) 0XFF;

        result[3] = meterType;
        // The cast keeps only the low byte, so a groupcode of 256 is sent as 0.
        result[4] = (byte) groupcode;
        result[5] = 0x00;
        result[6] = 0x16;
        return result;
    }

    /**
     * 具备纠错能力需要的重编码
     * 该命令构成的帧不需要进行重编码
     *
     * @return
     */
    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    /**
     * 群组数据解包
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // 该命令返回的数据长度有 17，18，22，具体根据不同返回的长度进行解析对应的数据部分
        if (null != readData) {
            // A null reply, or one shorter than 17 bytes, leaves the meter untouched.
            if (readData.length < 17) {
                return;
            }
            // The caller must pass an HMPulseZhiDuMeter whose first parameter entry is a Map. Any
            // other meter type throws ClassCastException.
            HMPulseZhiDuMeter lMeter = (HMPulseZhiDuMeter)meter;
            lMeter.setCmdType("GroupCmd");
            // Byte 1 holds the logic status. Bytes 2 to 5 hold the meter number, which getMeterNo
            // reverses before it is turned into hex text.
            lMeter.setLogicStatus(readData[1]);
            ((Map)lMeter.getParameters().get(0)).put("LogicStatus",lMeter.getLogicStatus());

            // 表计内码在此
            lMeter.setProductionNo(Conversion.HexByteToString(getMeterNo(readData), getMeterNo(readData).length, ""));
            lMeter.setSecMeterType(readData[6]);

            // 表内的时间，时间格式 20，17，01，02，23 - 2017-01-02 23:00:00
            String year = Conversion.BCDToString(readData[7]);
            String month = Conversion.BCDToString(readData[8]);
            String day = Conversion.BCDToString(readData[9]);
            String hour = Conversion.BCDToString(readData[10]);
            // NonceDateTime puts "20" in front of the hex text of the raw bytes 7 to 10. MeterTime
            // formats the same BCD bytes instead. For bytes 17 01 02 23 the results are 2017010223
            // and 2017-01-02 23:00:00.
            lMeter.setNonceDateTime("20" + Conversion.HexByteToString(readData, 7, 4, ""));
            lMeter.setMeterTime("20" + year + "-" + month + "-" + day + " " + hour + ":00:00");
            ((Map)lMeter.getParameters().get(0)).put("MeterTime",lMeter.getMeterTime());


            // The raw three-byte value is in hundredths, so a raw 10000 becomes 100.0. The total
            // is stored both as float and as double.
            double value =  Conversion.HexByteToIntReverse(readData, 11, 3) / 100.0 ;
            lMeter.setTotalUsedValue((float)value);
            lMeter.setTotalUesdValue(value);
            ((Map)lMeter.getParameters().get(0)).put("TotalUsedValue",lMeter.getTotalUsedValue());

            // 剩余金额
            lMeter.setTotalUsedMoney(Conversion.HexByteToIntReverse(readData, 14, 3) / 100.0f);
            ((Map)lMeter.getParameters().get(0)).put("SpareMoney",lMeter.getTotalUsedMoney());

            // A 17-byte reply ends after the spare money. An 18-byte reply adds only the flip
            // count, taken from byte 17.
            if (readData.length == 17) {
                return;
            } else if (readData.length == 18) {
                lMeter.setFlipCountAfterChange(readData[17]);
                return;
            }

            // Longer replies carry the price in bytes 17 and 18 and the period total in bytes 19
            // and 20. Only a 22-byte reply adds the flip count, from byte 21.
            lMeter.setPrice(Conversion.HexByteToIntReverse(readData, 17, 2) / 100.0f);

            ((Map)lMeter.getParameters().get(0)).put("Price",lMeter.getPrice());

            // 表示周期的累积数据
            lMeter.setStaticTotalValue(Conversion.HexByteToIntReverse(readData, 19,2 ));
            ((Map)lMeter.getParameters().get(0)).put("StatisUsedValue",lMeter.getStaticTotalValue());

            if (readData.length == 22) {
                lMeter.setFlipCountAfterChange(readData[21]);
                ((Map)lMeter.getParameters().get(0)).put("TurnTimes",lMeter.getFlipCountAfterChange());
            }
        }
    }

    /**
     * 获取命令码的第一个字节
     */
    @Override
    public byte getCmdCodeFirByte() {
        // Only the low byte of cmdCode is used: after initCmd this gives 0xC5, and before initCmd
        // it gives 0.
        return (byte) (this.cmdCode & 0xFF);
    }

    /**
     * 获取命令码的第二个字节
     * 数据都是单字节
     */
    @Override
    public byte getCmdCodeSecByte() {
        // Every command-code byte fits in the first byte, so this byte is fixed at 0.
        return 0;
    }

    /**
     * 获取命令码
     */
    @Override
    public int getCmdCode() {
        // Returns 0 whatever cmdCode holds.
        return 0;
    }

    @Override
    /**初始化命令码
     *
     */
    public void initCmd() {
        this.cmdCode = 0x00C5;
    }

    @Override
    public void loadPara(Object para) {

    }

    /**
     * 获取表编号，表编号从第三个字节开始，地址的长度为4个字节大端形式
     *
     * @param data
     * @return
     */
    public byte[] getMeterNo(byte[] data) {
        // Reverses reply bytes 2 to 5: for data[2..5] = 01 02 03 04 the result is 04 03 02 01. The
        // array needs at least six bytes.
        byte[] result = new byte[4];
        result[0] = data[5];
        result[1] = data[4];
        result[2] = data[3];
        result[3] = data[2];
        return result;
    }

    @Override
    public int getOutTimeSecond() {
        // Returns a fixed 505 whatever the group code or meter type.
        return 505;
    }
}
