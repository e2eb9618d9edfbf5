/*
 * Builds a fixed seven-byte group frame and decodes a meter's reply into a tiered-price meter. In
 * the frame, only byte 4 varies: it picks group unit 0x01 or 0x02 by the parity of groupcode. The
 * constructor stores the package and data tools and sets the one-byte command head 0x45, which
 * coding also writes at byte 0. Coding returns its bytes directly, without the package tool or
 * createDefaultCmd. Decoding unpacks the reply and reads status, meter number, type, date and
 * hour, and cumulative usage and money. It reads price and a static total only when the frame is
 * not 17 bytes long.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

public class LoRaGroupCmd extends GroupCmd implements ILoRaCmdData {
    /** 组控制单位 */
    protected int groupcode = 1;

    public int getGroupcode() {
        return groupcode;
    }

    public void setGroupcode(int groupcode) {
        this.groupcode = groupcode;
    }

    /**
     * 根据编号奇偶决定发送的组控制单位
     *
     * @param code
     * @return byte
     */
    public byte getGroupCode(int code) {
        // Even codes select 0x02 and odd codes select 0x01. For example, 1 and 3 give 0x01 and 2
        // gives 0x02; a negative odd code gives remainder -1, so it also gives 0x01.
        if ((code % 2) == 0) {
            return 0x02;
        } else {
            return 0x01;
        }
    }

    /**
     * 命令长度
     */
    protected int cmdLen;

    public int getCmdLen() {
        return cmdLen;
    }

    public void setCmdLen(int cmdLen) {
        this.cmdLen = cmdLen;
    }

    protected LoRaSinglePackage packageTool;
    protected LoRaCmdDataTool cmdDataTool;

    /**
     * 构造函数
     *
     * @param packageTool 硬件管理
     * @param cmdDataTool 公共部分管理
     */
    public LoRaGroupCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        createCmdHead();
    }

    /** 创建命令命令头 0x45*/
    private void createCmdHead() {
        byte[] cmdHead = new byte[1];
        cmdHead[0] = 0x45;
        setCmdHead(cmdHead);
    }

    @Override
    public byte[] coding() throws SceException {
        // All seven bytes are overwritten below, so the frame contents do not depend on the
        // initial fill value.
        byte[] result = Conversion.CreateByteArray(7, 0);
        //表要发的数据
        result[0] = 0x45;
        result[1] = 0x04;
        result[2] = (byte) 0xff;
        result[3] = 0x30;
        // With the default groupcode of 1, the frame carries unit 0x01.
        result[4] = getGroupCode(groupcode);
        result[5] = 0x00;
        result[6] = 0x16;

        return result;
    }

    @Override
    public void initCmd(){}

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void loadPara(Object para) { }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        //按单包解包
        readData = packageTool.unpacking(readData);
        if (null == readData && !cmdDataTool.readyDecoding(readData, meter, this)) return;

        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;
        lMeter.setCmdType("GroupCmd");
        // Byte 0 of the unpacked reply is the logic status, bytes 1 to 4 are the meter number,
        // byte 5 is the meter type, and bytes 6 to 9 are BCD year, month, day and hour. The year
        // is offset by 2000, so BCD 0x25 gives 2025.
        lMeter.setLogicStatus(readData[0]);
        //表号
        lMeter.setProductionNo(Conversion.HexByteToString(getMeterNo(readData), getMeterNo(readData).length, ""));
        lMeter.setMeterType(readData[5]);
        lMeter.setMeterTimeYear(2000 + Conversion.BCDToIntDec(readData[6]));  //年
        lMeter.setMeterTimeMonth((byte) Conversion.BCDToIntDec(readData[7]));  //月
        lMeter.setMeterTimeDay((byte) Conversion.BCDToIntDec(readData[8]));    //日
        lMeter.setMeterTimeHour((byte) Conversion.BCDToIntDec(readData[9]));   //时
        //累计用量
        lMeter.setTotalUsed( Conversion.HexByteToInt(new byte[]{readData[12], readData[11], readData[10]})/(float)100);
        lMeter.setTotalUsedMoney(Conversion.HexByteToInt(readData, 13, 3)/(float)100);

        // A 17-byte frame ends after the money bytes 13 to 15. A longer frame must reach index 19
        // for the price at 16 to 17 and the static total at 18 to 19.
        if(readData.length == 17){    //短帧不含后续数据
             return;
        }
        //读表数据
        lMeter.setPrice(Conversion.HexByteToInt(readData, 16, 2)/(float)100); //扣费单价
        lMeter.setStaticTotalValue(Conversion.HexByteToInt(readData, 18,2));
    }

    @Override
    public byte getCmdCodeFirByte() {
        // All three command-code accessors return 0 for this command.
        return 0;
    }

    @Override
    public byte getCmdCodeSecByte() {
        return 0;
    }

    @Override
    public int getCmdCode() {
        return 0;
    }


    /**
     * 将数据中的表号字节倒序，转成跟表上一样的顺序
     * @param data
     * @return byte[]
     */
    public byte[] getMeterNo(byte[] data){
        // Reverses bytes 1 to 4 of the data. For example, 0x78 0x56 0x34 0x12 at offsets 1 to 4
        // become 12 34 56 78.
        byte[] result = new byte[4];
        result[0] = data[4];
        result[1] = data[3];
        result[2] = data[2];
        result[3] = data[1];

        return result;
    }
}
