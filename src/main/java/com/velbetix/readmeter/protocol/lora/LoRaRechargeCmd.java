/*
 * Builds a recharge frame and decodes the meter's recharge reply. reCoding fills the default frame
 * with the recharge mode, a two-byte sequence number, and a mask position. At that position it
 * places a three-byte amount plus a check byte. It then packs the frame, transforms the bytes from
 * offset 23 up to the last two, and rewrites the checksum at length minus 2 because the transform
 * changed the bytes it covers. coding simply calls reCoding.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseRechargeCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 充值命令
 */
public class LoRaRechargeCmd extends LoRaBaseRechargeCmd {

    public LoRaRechargeCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    /**
     * 编码 组充值帧
     * @return
     * @throws SceException
     */
    @Override
    public byte[] reCoding() throws SceException {
        byte[] resultData = cmdDataTool.createDefaultCmd(cmdLen, cmdCode);
        //充值方式
        if (isSetRechargeTimes()) {
            // Byte 9 is 0x01 when isSetRechargeTimes is true and 0x00 otherwise.
            resultData[9] = (byte) 0x01;
        } else {
            resultData[9] = (byte) 0x00;
        }
        // 2字节充值序号
        byte[] tmpByte = Conversion.intToWord(getRechargeTimes());
        // The two bytes returned by intToWord are written in swapped order at offsets 10 and 11.
        resultData[10] = tmpByte[1];
        resultData[11] = tmpByte[0];
        // 创建随机码
        byte place = cmdDataTool.createRechargeMaskCode(resultData, 14, 16);
        // 掩码 位置根据 随机码的位置定位
        setRechargeValuePlace(place);
        resultData[12] = getRechargeValuePlace();
        // 3字节的充值金额 加误差校验位
        tmpByte = Conversion.intToThreeByte(Math.round(getRechargeValue() * 100));
        resultData[place] = tmpByte[2];
        resultData[place + 1] = tmpByte[1];
        resultData[place + 2] = tmpByte[0];
        resultData[place + 3] = getFlaseAddChecksum(tmpByte);
        // 组包  添加长度 命令类型 校验和 包尾
        resultData = packageTool.packing(resultData);
        // 充值包加密
        resultData = rechargeDataSecret(resultData);
        // 重新计算校验
        int checkSum = 0;
        // Sums every byte except the last two as signed values. Only the low 8 bits are stored, so
        // the signedness does not change the result, and the final byte is left as packing wrote
        // it.
        for (int i = 0; i < resultData.length - 2; i++) {
            checkSum += resultData[i];
        }
        resultData[resultData.length - 2] = (byte) (checkSum & 0xff);
        return resultData;
    }

    /**
     * 充值包加密
     * @param data
     * @return data
     */
    private byte[] rechargeDataSecret( byte data[])
    {
        byte sourceH = data[2];
        byte sourceL = data[3];
        // Even offsets are combined with data[3] and odd offsets with data[2], each XORed and then
        // inverted. For example, 0x10 with a key of 0x05 gives ~0x15, which is 0xEA. The keys sit
        // below offset 23, so the loop never changes them.
        for(int i = 23; i < data.length - 2; i ++)
        {
            if(i % 2 == 0)
                data[i] = (byte)(~(sourceL ^ data[i]));
            else
                data[i] = (byte)(~(sourceH ^ data[i]));
        }
        return data;
    }

    @Override
    public void initCmd() {
        // initCmd supplies cmdLen and cmdCode for createDefaultCmd, and sets control code 0x04 on
        // the shared package tool.
        cmdLen = 30;                // 数据长度
        cmdCode = 0xA045;           // 命令编码
        packageTool.setControlCode((byte) 0x04);  // 控制码
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // 按单包解包
        readData = packageTool.unpacking(readData);
        // Reply layout: date and time start at offset 3, the recharge state is byte 9, the count
        // is bytes 11 and 10 in that order, and the total is three reversed bytes from 12, divided
        // by 100.
        if (!cmdDataTool.readyDecoding(readData, meter, this)) return;
        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;
        lMeter.setCmdType("RechargeCmd");
        //表时间
        lMeter.setNonceDateTime(cmdDataTool.decodingDateTime(readData, 3));
        //充值状态
        lMeter.setRechargeState(readData[9]);
        //充值次数
        lMeter.setRechargeTimesByNet(Conversion.HexByteToInt(new byte[]{readData[11],readData[10]}));
        //网络充值总金额
        lMeter.setTotalRechargeValueByNet(Conversion.HexByteToIntReverse(readData, 12, 3) / 100F);
    }
}
