/*
 * Writes a barcode to the concentrator. coding packs six bytes: 0x31, 0x10, then the last four
 * bytes of the hex-converted barCode. decoding works like the gather barcode command. A reply
 * starting with 0xC1 goes to unpackingComm. Any other reply has its barcode parsed as a BarCode8
 * and stored on the concentrator.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.BaseConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

// 北京罗拉 集中器 设置集中器条码命令
public class BJJESetConcentratorBarCodeCmd extends GatherMeterCmd {

    // 北京协议打包工具
    private BJBasePackage packageTool;
    private byte cmdCode;
    private byte zoneBit;
    /**
     * This field holds the code string that coding sends.
     */
    private String barCode;

    /**
     * The code string is read from setBarCode once, here. Later calls to setBarCode on this
     * command replace it.
     */
    public BJJESetConcentratorBarCodeCmd(BJBasePackage packageTool, BarCode setBarCode) {
        this.packageTool = packageTool;
        cmdCode = 0x31;
        zoneBit = 0x10;
        barCode = setBarCode.getCode();
    }

    /**
     * This constructor leaves barCode unset, so setBarCode must be called before coding.
     */
    public BJJESetConcentratorBarCodeCmd(BJBasePackage packageTool) {
        this.packageTool = packageTool;
        cmdCode = 0x31;
        zoneBit = 0x10;
    }


    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public byte getZoneBit() {
        return zoneBit;
    }


    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        byte[] sendData = new byte[6];
        sendData[0] = cmdCode;
        sendData[1] = zoneBit;

        // Only the last four converted bytes are sent. For example, six converted bytes b0..b5
        // send b2..b5, and fewer than four bytes gives a negative index that throws.
        byte[] temp = Conversion.HexStringToByte(barCode);
        sendData[2] = temp[temp.length - 4];
        sendData[3] = temp[temp.length - 3];
        sendData[4] = temp[temp.length - 2];
        sendData[5] = temp[temp.length - 1];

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
        if (readData == null)
            return;
        // 转为集中器对象进行解码
        BaseConcentrator iConcentrator = (BaseConcentrator) meter;

        // 解码
        if (readData[0] == (byte) 0xC1) {
            // The return skips the barcode update for this reply.
            packageTool.unpackingComm(readData, iConcentrator);
            return;
        }

        // The barcode is parsed from the same offsets as the gather command, so the stored value
        // is what the concentrator reports back.
        iConcentrator.setBarCode(new BarCode8(Conversion.HexByteToString(readData, 2, 4, "")));
    }
}
