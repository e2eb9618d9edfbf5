/*
 * Sends a new key to the meter under command code 21 and reads back a status byte. loadPara can
 * replace the key bytes from a map, coding packs them unchanged as the whole body, and decoding
 * stores the first reply byte on the meter as SecretKeySetState.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 修改密钥
 */
public class HuaRunLoRaWanGasMeterSetSecretKeyCmd extends GatherMeterCmd {

    private BasePackageTool      packageTool;

    private byte codeCmd = 21;


    /**
     * Coding sends this as is; loadPara keeps the caller's array itself, so its length and any
     * later change to it decide what is sent.
     */
    private byte[]  newKey = new byte[16];

    public HuaRunLoRaWanGasMeterSetSecretKeyCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(newKey);
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter) {
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            // The raw signed byte is stored, so a reply byte of 0xFF appears as -1; an empty
            // unpacked reply throws ArrayIndexOutOfBoundsException here.
            hrMeter.addPara("SecretKeySetState", data[0]);
        }else{
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (((map != null) & (map.size() > 0))) {
                if (((map.get("SecretKey") != null) & (map.get("SecretKey") instanceof byte[]))) {
                    newKey = (byte[]) map.get("SecretKey");
                }
            }
        }

    }
}
