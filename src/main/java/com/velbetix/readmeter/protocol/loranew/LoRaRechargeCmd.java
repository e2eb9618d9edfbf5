/*
 * Builds and parses the LoRa recharge command for tiered-price meters. initCmd fixes a 30-byte
 * body, command code 0xA045 and control code 0x04 on the package tool. coding hands off to
 * reCoding. reCoding fills the default body, packs it, scrambles its tail and rewrites a checksum
 * byte. decoding unpacks the reply and lets the data tool validate it before copying the recharge
 * state, count and total into the meter.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseRechargeCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * LoRa 通信芯片充值命令
 */
public class LoRaRechargeCmd extends LoRaBaseRechargeCmd {

    /**
     * 自适应
     *
     * @param packageTool
     * @param cmdDataTool
     */
    public LoRaRechargeCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    /**
     * 自适应
     *
     * @return
     * @throws SceException
     */
    @Override
    public byte[] reCoding() throws SceException {
        // 创建默认数据仓库
        byte[] resultData = cmdDataTool.createDefaultCmd(this.cmdLen, this.cmdCode);

        // 是否修改充值次数
        if (isSetRechargeTimes()) {
            resultData[9] = (byte) 0x01;
        } else {
            resultData[9] = (byte) 0x00;
        }

        // 充值次数
        byte[] tmpByte = Conversion.intToWord(getRechargeTimes());
        // The two bytes of the word are written in swapped order, element 1 at byte 10 and element
        // 0 at byte 11. decoding reads them back as bytes 11 then 10.
        resultData[10] = tmpByte[1];
        resultData[11] = tmpByte[0];

        // 充值数据区段
        byte place = cmdDataTool.createRechargeMaskCode(resultData, 14, 26);
        // The data tool picks the offset of the amount from the body and the bounds 14 and 26.
        // That offset is both kept on the command and written into byte 12.
        setRechargeValuePlace(place);

        // 确定充值数据区域是否正确
        resultData[12] = getRechargeValuePlace();
        // 充值金额为3字节，单位为分
        int value = Math.round(getRechargeValue() * 100);
        // 小端
        resultData[place] = (byte) (value & 0xff);
        // The amount is in cents, low byte first: 12.34 rounds to 1234 = 0x0004D2, which is
        // written as D2 04 00 from place onward.
        resultData[place + 1] = (byte) ((value >> 8) & 0xff);
        resultData[place + 2] = (byte) ((value >> 16) & 0xff);
        // 充值金额的校验字节
        resultData[place + 3] = getFlaseAddChecksum(new byte[]{resultData[place], resultData[place + 1], resultData[place + 2]});

        // 直接处理表具数据
        resultData = packageTool.packing(resultData);

        // 数据加密
        resultData = rechargeDataSecret(resultData);

        // 重新计算校验和
        int checkSum = 0;
        // The sum is taken after packing and scrambling, over every byte except the last two. Its
        // low byte replaces the second-to-last byte. Signed bytes give the same low 8 bits as an
        // unsigned sum.
        for (int i = 0; i < resultData.length - 2; i++) {
            checkSum += resultData[i];
        }
        resultData[resultData.length - 2] = (byte) (checkSum & 0xFF);
        return resultData;
    }

    /**
     * 充值数据加密
     *
     * @param data
     * @return
     */
    private byte[] rechargeDataSecret(byte[] data) {
        byte sourceH = data[2];
        byte sourceL = data[3];
        // The data is changed in place from index 23 up to, but not including, the last two bytes.
        // Even indexes are XORed with data[3], odd ones with data[2], and the result is inverted.
        // For example, 0x10 XOR 0x0F gives 0x1F, and inverting that gives 0xE0.
        for (int i = 23; i < data.length - 2; i++) {
            if (i % 2 == 0) {
                data[i] = (byte) (~(data[i] ^ sourceL));
            } else {
                data[i] = (byte) (~(data[i] ^ sourceH));
            }
        }
        return data;
    }

    @Override
    public void initCmd() {
        this.cmdLen = 0x1E;
        this.cmdCode = 0xA045;
        packageTool.setControlCode((byte) 0x04);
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
        //  先对数据进行基本解密
        readData = packageTool.unpacking(readData);

        // 数据合法性预处理
        if (!cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }

        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;
        lMeter.setCmdType("RechargeCmd");
        lMeter.setNonceDateTime(cmdDataTool.decodingDateTime(readData, 3));

        // 充值状态由仪表返回
        lMeter.setRechargeState(readData[9]);
        // 充值次数
        lMeter.setRechargeTimesByNet(Conversion.HexByteToInt(new byte[]{readData[11], readData[10]}));
        // 充值值整数和小数
        int i = Conversion.HexByteToIntReverse(readData, 12, 3);
        // The three-byte amount at bytes 12 to 14 is in cents, so 1234 becomes 12.34.
        lMeter.setTotalRechargeValueByNet((double) i / 100.00);
    }
}
