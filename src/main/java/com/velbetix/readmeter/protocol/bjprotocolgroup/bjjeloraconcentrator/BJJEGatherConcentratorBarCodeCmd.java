/*
 * Reads the concentrator's barcode. coding packs a two-byte body, command code 0x05 then zone bit
 * 0x10, so the body is {0x05, 0x10} before packing. decoding unpacks the reply and stores the
 * barcode on the concentrator. A reply starting with 0xC1 goes to unpackingComm instead and leaves
 * the barcode unchanged.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.BaseConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

// 北京罗拉 集中器 采集集中器条码命令
public class BJJEGatherConcentratorBarCodeCmd extends GatherMeterCmd {
    // 北京协议打包工具
    private BJBasePackage packageTool;

    private byte cmdCode;
    private byte zoneBit;

    public byte getCmdCode() {
        return cmdCode;
    }

    public byte getZoneBit() {
        return zoneBit;
    }

    /**
     * The header bytes are fixed here and have no setters.
     */
    public BJJEGatherConcentratorBarCodeCmd(BJBasePackage packageTool) {
        this.packageTool = packageTool;
        cmdCode = 0x05;
        zoneBit = 0x10;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Resending rebuilds the same fixed two-byte body.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] sendData = new byte[2];
        sendData[0] = cmdCode;
        sendData[1] = zoneBit;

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
        // No unpacked body means nothing is decoded.
        if (readData == null)
            return;
        // 转为集中器对象进行解码
        BaseConcentrator iConcentrator = (BaseConcentrator) meter;

        // 解码
        if (readData[0] == (byte) 0xC1) {
            // Returning here keeps this reply from being read as a barcode.
            packageTool.unpackingComm(readData,iConcentrator);
            return;
        }

        // The offsets 2 and 4 passed here line up with BJJESetConcentratorBarCodeCmd.coding, which
        // puts four barcode bytes right after cmdCode and zoneBit. The text is wrapped in a
        // BarCode8.
        iConcentrator.setBarCode(new BarCode8(Conversion.HexByteToString(readData,2,4,"" )));
    }
}
