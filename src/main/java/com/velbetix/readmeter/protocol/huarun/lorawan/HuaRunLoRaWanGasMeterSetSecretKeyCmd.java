/*
 * Sends a new key to a meter with command code 0x15 and records the meter's one-byte status reply.
 * loadPara replaces the key buffer with a byte[] found under SecretKey, and coding passes that
 * buffer to the package tool as the whole payload. Decoding stores the reply's first byte under
 * SecretKeySetState.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置密钥的指令
 */
public class HuaRunLoRaWanGasMeterSetSecretKeyCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x15;
    /**
     * Holds sixteen bytes until loadPara replaces it.
     */
    private byte[] newKey = new byte[16];

    public HuaRunLoRaWanGasMeterSetSecretKeyCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // 请求指令和应答指令一样
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(newKey);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // The status byte is stored raw, not turned into text.
            hrMeter.addPara("SecretKeySetState", data[0]);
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
            Map<String, Object> map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                if (map.get("SecretKey") != null && map.get("SecretKey") instanceof byte[]) {
                    // The map's array is kept by reference, not copied, so changing it afterwards
                    // changes the next frame coding builds.
                    newKey = (byte[]) (map.get("SecretKey"));
                }
            }
        }
    }
}
