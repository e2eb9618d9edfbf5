/*
 * Reads the frequency bands the concentrator supports. coding packs the body {0x06, 0x10}.
 * decoding unpacks the reply and always runs unpackingComm on it, with no 0xC1 branch. For a LoRa
 * package tool it then copies that tool's barcode onto the concentrator. Finally it stores reply
 * bytes 3, 4 and 5 as the high, mid and low frequency bits.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.BaseConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentartorCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

//北京罗拉 集中器 采集集中器支持频率段命令
public class BJJEGatherConcentratorFrequencyCmd extends GatherMeterCmd {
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
    public BJJEGatherConcentratorFrequencyCmd(BJBasePackage packageTool) {
        this.packageTool = packageTool;
        cmdCode = 0x06;
        zoneBit = 0x10;
    }


    @Override
    public byte[] reCoding() throws SceException {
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

        // A null body stops decoding before any field of the concentrator is touched.
        if (readData == null){
            return;
        }

        // 转为集中器对象进行解码
        BaseConcentrator iConcentrator = (BaseConcentrator) meter;

        // 解码
        packageTool.unpackingComm(readData,iConcentrator);
        // 设置集中器条码, LoRa集中器才需要设置
        if (packageTool instanceof BJJELoRaConcentartorCmdPackage) {
            // The barcode comes from the LoRa package tool, not from the reply body. With any
            // other package tool the concentrator's barcode stays as it was.
            iConcentrator.setBarCode(((BJJELoRaConcentartorCmdPackage) packageTool).getConcentratorBarCode());
        }
        // The indices run in the order high, mid, low, so readData needs at least six bytes to
        // reach index 5.
        iConcentrator.setHighFrequencyBit(readData[3]);
        iConcentrator.setMidFrequencyBit(readData[4]);
        iConcentrator.setLowFrequencyBit(readData[5]);
    }
}
