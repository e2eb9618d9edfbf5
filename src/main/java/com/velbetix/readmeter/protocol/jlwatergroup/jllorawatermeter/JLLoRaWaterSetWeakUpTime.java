/*
 * Builds and parses the LoRa command that sets a water meter's wake-up time byte. The constructor
 * runs initCmd, which fixes a 10-byte payload and command code 0xA021 and sets control code 0x01
 * on the package tool. coding writes the command code, 0x01, the current date-time and the wake-up
 * byte. It then packs the payload and passes it through JLLoRaWaterMeterCmdTool.scretData.
 * decoding applies scretData, unpacks the reply and stores the meter time and wake-up byte.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

public class JLLoRaWaterSetWeakUpTime extends BaseCommand implements ILoRaCmdData {
    protected int cmdLen;
    protected int cmdCode;
    protected LoRaSinglePackage packageTool;
    protected LoRaCmdDataTool cmdDataTool;

    /**
     * Defaults to 0 until setWeakUpTime is called, and is sent as one raw byte.
     */
    private byte weakUpTime;

    public JLLoRaWaterSetWeakUpTime(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        this.packageTool = packageTool;
        this.cmdDataTool = cmdDataTool;
        // Without initCmd, cmdLen would be 0 and coding would build an empty payload.
        initCmd();
    }

    /**
     * 重新编码，主要用于处理多次响应的命令
     * 或自己处理多包响应
     * 或二次发送
     *
     * @return 编码结果
     * @throws SceException 编码异常
     */
    @Override
    public byte[] reCoding() throws SceException {
        // Rebuilds the frame from scratch, so a resend carries the current time, not the earlier
        // one.
        return coding();
    }

    /**
     * 编码
     *
     * @return 编码结果
     */
    @Override
    public byte[] coding() throws SceException {
        byte[] resultData = new byte[cmdLen];
        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();
        resultData[2] = 0x01;


        // The wake-up byte at index 9 leaves bytes 3 to 8 for the date-time written from offset 3.
        cmdDataTool.setDateTimeCommand(resultData, 3);//写入时间数据

        resultData[9] = getWeakUpTime();

        resultData = packageTool.packing(resultData);
        // scretData is applied after packing. decoding undoes the two steps in reverse order.
        JLLoRaWaterMeterCmdTool.scretData(resultData);
        return resultData;
    }

    /**
     * 解码响应数据
     *
     * @param readData 待解码的数据
     * @param meter    保存表基数据对象
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        JLLoRaWaterMeterCmdTool.scretData(readData);
        readData = packageTool.unpacking(readData);

        if (null == readData) {
            return;
        }

        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }

        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter) meter;
        // The response is read with the time at 5 and the wake-up byte at 20, not at the request
        // offsets. A null or rejected frame returns before the meter is touched.
        lMeter.setMeterTime(cmdDataTool.decodingDateTime(readData, 5));
        lMeter.setWeakUpTime(readData[20]);

    }

    /**
     * 初始化
     */
    @Override
    public void initCmd() {
        cmdLen = 10;
        // Written high byte first as 0xA0, 0x21 by the two getters.
        cmdCode = 0xA021;
        packageTool.setControlCode((byte) 0x01);
    }

    @Override
    public byte getCmdCodeFirByte() {
        return (byte) ((cmdCode >> 8) & 0xFF);
    }

    @Override
    public byte getCmdCodeSecByte() {
        return (byte) (cmdCode & 0xFF);
    }

    @Override
    public int getCmdCode() {
        return cmdCode;
    }

    @Override
    public void loadPara(Object para) {

    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.SetWeakUpTime;
    }

    public byte getWeakUpTime() {
        return weakUpTime;
    }

    public void setWeakUpTime(byte weakUpTime) {
        this.weakUpTime = weakUpTime;
    }
}
