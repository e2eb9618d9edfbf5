/*
 * Builds and parses single-meter LoRa frames. The constructor turns a barcode into a 7-byte
 * reversed address. packing wraps a data area in start byte, meter type, address, control code,
 * length, checksum and end byte. unpacking checks a reply's header and length and returns its data
 * area. Both directions use the current control code, so setControlCode must run before packing a
 * request and before unpacking its reply.
 */
package com.velbetix.readmeter.protocol.lora.lorapackage;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;

/**
 * LoRa单用户数据封包实现
 *
 */
public class LoRaSinglePackage extends LoRaBasePackage
{
    /**
     * 起始符
     */
    private byte startSign = 0x68;

    /**
     * 结束符
     */
    private byte endSign = 0x16;

    /**
     * 仪表类型
     */
    private byte meterType;

    /**
     * 地址区域
     */
    private byte[] addrArea = new byte[7];

    /**
     * 输入的条码值
     */
    private String barCode;

    /**
     * 控制码
     */
    private byte controlCode = 0x01;

    /**
     * 发送的数据包
     */
    private byte[] sendData;

    /**
     * 接收到的数据包
     */
    private byte[] receiveData;

    /**
     * 根据输入的条码和仪表类型初始化封包工具
     *
     * @param barCode   条码值
     * @param meterType 仪表类型
     */
    public LoRaSinglePackage(String barCode, byte meterType) throws SceException
    {

        // Barcodes shorter than 8 characters are rejected with an SceException; barcodes longer
        // than 14 get no padding, and only the first 7 converted bytes are used.
        int len = barCode.length();

        if (len < 8)
        {
            SceException scEx = new SceException(this);
            scEx.setExMsg("条码号长度不足8位");

            throw scEx;
        }

        StringBuffer sb = new StringBuffer();

        // 将条码号补齐位14位
        for (; len < 14; len++)
        {
            sb.append("0");
        }

        sb.append(barCode);

        byte[] tempByte = Conversion.HexStringToByte(sb.toString());

        // The converted bytes are stored in reverse order, so addrArea[0] takes tempByte[6] and
        // addrArea[6] takes tempByte[0].
        for (int i = 0; i < 7; i++)
        {
            addrArea[i] = tempByte[6 - i];
        }

        this.meterType = meterType;

    }

    public void setControlCode(byte controlCode)
    {
        this.controlCode = controlCode;
    }

    /**
     * Frame layout: index 0 is the start byte 0x68, 1 the meter type, 2 to 8 the address, 9 the
     * control code and 10 the data length, followed by the data, a checksum and the end byte 0x16.
     * A 4-byte data area gives a 17-byte frame with the checksum at index 15 and the end byte at
     * 16. The frame is also kept in sendData and replaced on each call.
     */
    public byte[] packing(byte[] dataArea)
    {
        int len = dataArea.length;

        // 最终发送的数据包长度为数据区域长度加上13个固定字节
        sendData = new byte[len + 13];

        sendData[0] = this.startSign;
        sendData[1] = this.meterType;

        for (int i = 0; i < 7; i++)
        {
            sendData[i + 2] = this.addrArea[i];
        }

        sendData[9] = this.controlCode;
        // Only the low 8 bits of the data length are written.
        sendData[10] = (byte) (len & 0xFF);

        for (int i = 0; i < len; i++)
        {
            sendData[i + 11] = dataArea[i];
        }

        // len now points at the checksum slot, so the sum covers every byte from the start byte
        // through the last data byte.
        len = sendData.length - 2;

        int checkSum = 0;

        for (int i = 0; i < len; i++)
        {
            // Bytes are added as signed values, but keeping only the low 8 bits gives the same
            // result as an unsigned sum modulo 256.
            checkSum += sendData[i];
        }

        sendData[len] = (byte) (checkSum & 0xFF);

        sendData[len + 1] = this.endSign;

        return sendData;
    }

    public byte[] unpacking(byte[] receiveData)
    {
        // When a check fails, the method logs through SceException and returns null instead of
        // throwing, so callers must handle a null result.
        int len = receiveData.length;

        // 原始数据包，可以用于诊断
        this.receiveData = new byte[len];

        for (int i = 0; i < len; i++)
        {
            this.receiveData[i] = receiveData[i];
        }

        // 长度为20的数据包直接原样返回
        if (receiveData.length == 20)
        {
            // This shortcut runs before every check and returns the caller's own array, not the
            // copy.
            return receiveData;
        }

        // 检查数据包最小长度
        if (len < 13)
        {
            SceException scEx = new SceException(this);
            scEx.writeLog("数据包长度不正确");
            return null;
        }

        // 检查起始符
        if (receiveData[0] != 0x68)
        {
            SceException scEx = new SceException(this);
            scEx.writeLog("起始符不正确");
            return null;
        }

        // 检查仪表类型
        if (receiveData[1] != this.meterType)
        {
            SceException scEx = new SceException(this);
            scEx.writeLog("仪表类型不正确");
            return null;
        }

        // 检查控制码
        if (receiveData[9] != (byte) (controlCode | 0x80))
        {
            // Reached when the reply's control code is not the current controlCode with its top
            // bit set; with control code 0x04, the reply must carry 0x84.
            SceException scEx = new SceException(this);
            scEx.writeLog("控制码不正确");
            return null;
        }

        // 检查数据区域长度
        int dataLen = receiveData[10] & 0xFF;

        // The length byte must match the frame exactly: a data length of 4 requires a 17-byte
        // frame.
        if (dataLen + 13 != len)
        {
            SceException scEx = new SceException(this);
            scEx.writeLog("数据区域长度不正确");
            return null;
        }

        // 返回真实数据区域进行分析
        byte[] resultData = new byte[dataLen];

        // The data is copied from index 11, after the 11 header bytes; the trailing checksum and
        // end byte are left out.
        for (int i = 0; i < dataLen; i++)
        {
            resultData[i] = receiveData[i + 11];
        }

        return resultData;
    }

}
