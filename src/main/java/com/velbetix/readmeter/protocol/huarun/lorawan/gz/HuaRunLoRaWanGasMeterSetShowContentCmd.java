/*
 * Sets the text shown on the meter display, command code 15, and reads back what the meter
 * reports. loadPara turns a map entry into the body bytes: it takes a byte array as is, or encodes
 * a String in GB2312 and cuts it to at most 32 bytes. Coding packs those bytes, and decoding turns
 * the whole unpacked reply back into a GB2312 string stored as Content. Until loadPara sets
 * content, an empty body is packed.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置显示内容
 */
public class HuaRunLoRaWanGasMeterSetShowContentCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;

    private byte codeCmd = 15;


    private byte[] bContent = new byte[0];

    public HuaRunLoRaWanGasMeterSetShowContentCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(bContent);
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter) {
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            try {
                // The entire unpacked reply is decoded; if GB2312 is unsupported, the stack trace
                // is printed, no Content parameter is added and no exception reaches the caller.
                String sContent = new String(data, "GB2312");
                hrMeter.addPara("Content", sContent);
            } catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }else{
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if (((map != null) & (map.size() > 0))) {
                if (map.get("Content") != null) {
                    if  (map.get("Content") instanceof byte[]){
                        // A byte array is used without the 32-byte limit that applies to strings
                        // below.
                        bContent = (byte[]) map.get("Content");
                    }
                    if  (map.get("Content") instanceof String){
                        String sTemp = (String) map.get("Content");
                        try {
                            byte[] bTemp = sTemp.getBytes("GB2312");
                            // 超过32字节时截断
                            if (bTemp.length <= 32 ){
                                bContent = bTemp;
                            } else {
                                int len = 0;
                                while (len < 32) {
                                    // In GB2312 a byte with its high bit set starts a two-byte
                                    // character, so the cut stops before any character that would
                                    // cross 32 bytes. For 31 ASCII bytes followed by a Chinese
                                    // character, len reaches 31, the next step of 2 would give 33,
                                    // and the result is 31 bytes.
                                    int step = (bTemp[len] & 0x80) != 0 ? 2 : 1;
                                    if (len + step > 32) {
                                        break;
                                    }
                                    len += step;
                                }
                                bContent = new byte[len];
                                for (int j = 0; j < len; j++) {
                                    bContent[j] = bTemp[j];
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
