/*
 * Sets the concentrator's frequency bands. coding packs {0x32, 0x10, meterType, high, mid, low}
 * and sends it. meterType stays 0 unless setMeterType is called, because the constructor never
 * assigns it. decoding unpacks the reply and runs unpackingComm. It then stores reply bytes 3 to 5
 * as the high, mid and low frequency bits. Unlike the gather frequency command, it does not copy a
 * barcode.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.BaseConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentartorCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

//北京罗拉 集中器 设置集中器表频率段命令
public class BJJESetConcentratorFrequencyCmd extends GatherMeterCmd {
    /**
     *  北京协议打包工具
     */
    BJBasePackage packageTool;
    /**
     *  命令码
     */
    private byte cmdCode;
    /**
     *  数据标识
     */
    private byte zoneBit;
    /**
     *  表类型
     */
    private byte meterType;
    /**
     *  频率段设置 3 个字节 高频段，中频段 ， 低频段
     */
    private byte[] freuencyBit;

    /**
     * The caller's array reference is kept, so later changes to it show up in the next coding. The
     * array needs at least three elements.
     */
    public BJJESetConcentratorFrequencyCmd(BJBasePackage packageTool, byte[] freuencyBit) {
        this.packageTool = packageTool;
        cmdCode = 0x32;
        zoneBit = 0x10;
        this.freuencyBit = freuencyBit;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public byte getZoneBit() {
        return zoneBit;
    }

    public void setZoneBit(byte zoneBit) {
        this.zoneBit = zoneBit;
    }

    public byte getMeterType() {
        return meterType;
    }

    public void setMeterType(byte meterType) {
        this.meterType = meterType;
    }

    public byte[] getFreuencyBit() {
        return freuencyBit;
    }

    public void setFreuencyBit(byte[] freuencyBit) {
        this.freuencyBit = freuencyBit;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Resending reads the current fields again, so setter changes made between attempts are
        // sent.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] sendData = new byte[6];
        // coding reads through the getters, so values from setCmdCode, setZoneBit and setMeterType
        // take effect. For example, with default fields and freuencyBit {0x01, 0x02, 0x03}, the
        // body is {0x32, 0x10, 0x00, 0x01, 0x02, 0x03}.
        sendData[0] = getCmdCode();
        sendData[1] = getZoneBit();
        sendData[2] = getMeterType();
        sendData[3] = freuencyBit[0];
        sendData[4] = freuencyBit[1];
        sendData[5] = freuencyBit[2];

        // 打包
        return packageTool.packing(sendData);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // 判断是否要解包
        if (!BJJECmdTools.isReadyUnpacking(meter))
            return;

        // 先解包
        readData = packageTool.unpacking(readData);
        // A null body ends decoding with no change to the concentrator.
        if (readData == null)
            return;
        if (packageTool instanceof BJJELoRaConcentartorCmdPackage){
            packageTool = (BJJELoRaConcentartorCmdPackage)packageTool;
        }

        // 转为集中器对象进行解码
        BaseConcentrator iConcentrator = (BaseConcentrator) meter;

        // 解码
        packageTool.unpackingComm(readData,iConcentrator);
        // The reply indices 3 to 5 are the same positions where coding puts freuencyBit in the
        // request body.
        iConcentrator.setHighFrequencyBit(readData[3]);
        iConcentrator.setMidFrequencyBit(readData[4]);
        iConcentrator.setLowFrequencyBit(readData[5]);
    }
}
