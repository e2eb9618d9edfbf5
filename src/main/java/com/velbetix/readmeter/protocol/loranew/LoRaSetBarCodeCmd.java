/*
 * Builds the LoRa command that writes a new seven-byte bar code to a meter, and reads back the bar
 * code the meter reports. setNewBarCode copies the caller's bytes, reversed, into the fixed
 * newBarCode buffer. reCoding places those bytes after the two command-code bytes and a 0x01 byte,
 * then packs the ten-byte body with the package tool. decoding accepts only 16-byte replies and
 * stores bytes 2 to 5, reversed, as a BarCode14LoRa in the meter and in its first parameter map.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.Map;

public class LoRaSetBarCodeCmd extends LoRaBaseGatherMeterCmd {

    public LoRaSetBarCodeCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    /**
     * This buffer always stays seven bytes. Positions that a short setNewBarCode input does not
     * reach keep their earlier values, which are zero at first.
     */
    byte[] newBarCode = new byte[7];

    @Override
    public void initCmd() {
        cmdLen = 0x0a;
        cmdCode = 0xA018;
        packageTool.setControlCode((byte) 0x4);
    }


    @Override
    public byte[] reCoding() throws SceException {
        // 创建默认数据仓库
        byte[] resultData = new byte[cmdLen];
        resultData[0] = this.getCmdCodeFirByte();
        resultData[1] = this.getCmdCodeSecByte();

        // 修改条形码指令
        resultData[2] = 0x01;

        resultData[3] = newBarCode[0];
        resultData[4] = newBarCode[1];
        resultData[5] = newBarCode[2];
        resultData[6] = newBarCode[3];
        resultData[7] = newBarCode[4];
        resultData[8] = newBarCode[5];
        resultData[9] = newBarCode[6];

        // 直接处理表具数据
        resultData = packageTool.packing(resultData);

        // 生成十六进制字符串（结果未使用）
        Conversion.HexByteToString(resultData, resultData.length, " ");

        return resultData;
    }

    /**
     * 自适应调整
     *
     * @return
     * @throws SceException
     */
    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    /**
     * 自适应数据调整
     *
     * @param readData
     * @param meter
     * @throws SceException
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        HMPulseZhiDuMeter hmMeter = (HMPulseZhiDuMeter) meter;
        // A null reply, or any length other than 16, leaves the meter unchanged. The cast above
        // still runs first, so even then the meter must be an HMPulseZhiDuMeter.
        if (!(readData == null || readData.length != 0x10)) {
            // 设置新条形码
            hmMeter.setBarCode(new BarCode14LoRa(Conversion.HexByteToString(
                    new byte[]{readData[5], readData[4], readData[3], readData[2]}, 4, "")));
            ((Map)hmMeter.getParameters().get(0)).put("NewBarcode",hmMeter.getBarCode());
        }
    }

    /**
     * 获取新的条形码数据
     *
     * @return
     */
    public byte[] getNewBarCode() {
        return newBarCode;
    }

    /**
     * 强制赋予新值需要进行反向操作
     *
     * @param newBarCode
     */
    public void setNewBarCode(byte[] newBarCode) {
        // Input longer than seven bytes is cut to its first seven before reversal.
        int len = getMin(this.newBarCode.length, newBarCode.length);

        for (int i = 0; i < len; i++) {
            // For a three-byte input A B C, positions 0 to 2 become C B A and positions 3 to 6
            // keep their old values.
            this.newBarCode[i] = newBarCode[len - 1 - i];
        }
    }

    /**
     * 寻找最小值
     *
     * @param i
     * @param j
     * @return
     */
    public int getMin(int i, int j) {
        return i < j ? i : j;
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.SetProductNo;
    }
}
