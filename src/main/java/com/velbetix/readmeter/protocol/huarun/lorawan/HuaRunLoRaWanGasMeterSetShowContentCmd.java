/*
 * Sends display text to a meter with command code 0x0F and stores the text the reply carries.
 * loadPara accepts the text either as ready bytes or as a String. A String is encoded in GB2312
 * and trimmed to at most 32 bytes without splitting a two-byte character. Coding packs those
 * bytes, and decoding turns the whole unpacked reply back into a String.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HuaRunLoRaWanGasMeterSetShowContentCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x0F;
    /**
     * Empty until loadPara succeeds, so calling coding before that sends an empty payload.
     */
    private byte[] bContent = new byte[0];

    public HuaRunLoRaWanGasMeterSetShowContentCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        //请求指令和应答指令一样
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(bContent);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            try {
                // All unpacked bytes are decoded as GB2312. If that charset is unavailable, the
                // stack trace is printed and no Content parameter is stored.
                hrMeter.addPara("Content", new String(data, "GB2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                if (map.get("Content") != null) {
                    if (map.get("Content") instanceof byte[]) {
                        // A byte[] is used directly, with no length limit applied.
                        bContent = (byte[]) (map.get("Content"));
                    }
                    if (map.get("Content") instanceof String) {
                        String sTemp = (String) map.get("Content");
                        try {
                            byte[] bTemp = sTemp.getBytes("GB2312");
                            if (bTemp.length <= 32) {
                                bContent = bTemp;
                            } else {
                                // Walks the encoded bytes and counts a byte of 0x80 or more as the
                                // start of a two-byte character. For example, 31 ASCII bytes
                                // followed by a Chinese character stop at 31, because adding 2
                                // would reach 33.
                                int len = 0;
                                while (len < 32) {
                                    int step = (bTemp[len] & 0xFF) >= 0x80 ? 2 : 1;
                                    if (len + step > 32) {
                                        break;
                                    }
                                    len += step;
                                }
                                // Copies the first len bytes, so the kept text ends where the loop
                                // counted a character boundary.
                                bContent = new byte[len];
                                for (int i = 0; i < len; i++) {
                                    bContent[i] = bTemp[i];
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }
}
