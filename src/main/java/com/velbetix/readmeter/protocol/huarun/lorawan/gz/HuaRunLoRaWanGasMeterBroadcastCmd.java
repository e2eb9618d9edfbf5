package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.packgetool.HuaRunLoRaWanPackageTool;

import java.util.Map;

/**
 * LoRaWan广播命令
 */
public class HuaRunLoRaWanGasMeterBroadcastCmd extends GroupCmd {

    private byte[] waitTime = new byte[2];

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // The frame is always 6 bytes: three fixed header bytes, the two wait-time bytes, then a
        // checksum byte.
        byte[] result = new byte[6];

        result[0] = 0x64;
        result[1] = (byte)0xAA;
        result[2] = (byte)0xAA;

        result[3] = waitTime[0];
        result[4] = waitTime[1];


        // The checksum covers the first five bytes only, so every other byte must be set before
        // this call.
        byte checkNum = HuaRunLoRaWanPackageTool.getCheckNum(ByteArrayTools.subBytes(result, 0,result.length));

        result[5] = checkNum;

        return result;
    }

    @Override
    public void decoding(byte[] readData , BaseMeter meter) throws SceException {

    }

    @Override
    public int getOutTimeSecond() {
        return 15;
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {

                if (map.get("WaitTime") != null && map.get("WaitTime") instanceof Integer)
                {
                    int temp = (int)map.get("WaitTime");

                    // WaitTime goes low byte first and only its low 16 bits are kept. For example,
                    // 300 (0x012C) is sent as 0x2C, 0x01.
                    waitTime[0] = (byte)(temp & 0xFF);
                    waitTime[1] = (byte)(temp >> 8 & 0xFF);

                }
            }
        }
    }
}
