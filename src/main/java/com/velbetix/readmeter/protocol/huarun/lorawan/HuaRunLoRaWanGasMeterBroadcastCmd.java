/*
 * Builds the fixed five-byte broadcast frame 64 AA AA 74 00 directly, without a package tool. No
 * reply is expected, so decoding does nothing. reCoding rebuilds the same frame, and the 15-second
 * timeout bounds the wait after sending.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;

import java.util.Map;

/**
 * @功能：广播命令16进制报文编码解码
 */
public class HuaRunLoRaWanGasMeterBroadcastCmd extends GroupCmd {
    private byte[] waitTime = new byte[2];

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    /**
     * 广播的16进制报文
     * 64 AA AA 74 00
     */
    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[5];
        byte vStart = 0x64;
        byte vTail = 0x74;
        result[0] = vStart;//起始符
        result[1] = (byte) 0xAA;
        result[2] = (byte) 0xAA;
        result[3] = vTail;//结束符
        result[4] = (byte) 0x00;
        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // 广播命令无回码
    }

    @Override
    public int getOutTimeSecond() {
        return 15;// 广播命令超时时间15秒
    }

    @Override
    public void loadPara(Object para) {
        // Anything other than a Map, or a WaitTime that is not an Integer, leaves waitTime
        // unchanged.
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                if (map.get("WaitTime") != null && map.get("WaitTime") instanceof Integer) {
                    int temp = (Integer) map.get("WaitTime");
                    // WaitTime is split low byte first: 300 (0x012C) gives 2C 01, and any bits
                    // above 16 are dropped.
                    waitTime[0] = (byte) (temp & 0xFF);
                    waitTime[1] = (byte) ((temp >> 8) & 0xFF);
                }
            }
        }
    }
}
