/*
 * Helpers for the LoRa water meter frames: an XOR scramble that the commands apply after packing
 * and before unpacking, and byte-array slice and insert helpers.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

public class JLLoRaWaterMeterCmdTool {

    /**
     * The key is the low byte of the sum of bytes 2–5; for example 0x01, 0x02, 0x03 and 0x04 give
     * 0x0A. It is XORed into byte 1 and bytes 10–16. The key bytes are never altered and XOR
     * undoes itself, so the same call both scrambles and descrambles. Arrays shorter than 17 bytes
     * are left unchanged.
     */
    public static void scretData(byte[] data) {
        int i;
        if (data.length < 17) {
            return;
        }
        byte j = 0;
        int intSum = 0;
        for (i = 0; i < 4; i++) {
            intSum = intSum + data[2 + i];
        }
        j = (byte) (intSum & 0xff);
        //xor
        data[1] = (byte) (data[1] ^ j);
        data[10] = (byte) (data[10] ^ j);
        data[11] = (byte) (data[11] ^ j);
        data[12] = (byte) (data[12] ^ j);
        data[13] = (byte) (data[13] ^ j);
        data[14] = (byte) (data[14] ^ j);
        data[15] = (byte) (data[15] ^ j);
        data[16] = (byte) (data[16] ^ j);
    }

    /**
     * 功能描述：取字节数组的一部分
     *
     * @param data  被取的字节数组
     * @param start 开始位置从0开始
     * @param len   要取多少个值
     * @return 返回数据
     */
    public static byte[] subBytes(byte[] data, int start, int len) {
        // Copies len bytes starting at start, so start + len must not exceed data.length.
        byte[] b = new byte[len];

        for (int i = 0; i < len; ++i) {
            b[i] = data[start + i];
        }

        return b;
    }

    /**
     * 功能描述：在src的addPos位置插入addData
     */
    public static byte[] addBytes(byte[] addData, byte[] src, int addPos) {
        // src is copied in order, and addData is written just before src[addPos]. Inserting {9} at
        // position 1 into {1,2} gives {1,9,2}. addPos must lie within src for addData to be
        // copied.
        byte[] b = new byte[addData.length + src.length];
        int pos = 0;
        for (int i = 0; i < src.length; ++i) {
            if (i == addPos) {
                for (int j = 0; j < addData.length; ++j) {
                    b[i + j] = addData[j];
                    pos += 1;
                }
            }
            b[i + pos] = src[i];
        }

        return b;
    }
}
