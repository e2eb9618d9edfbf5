/*
 * Sets the warning valve-close mode, command code 16, as a single byte. loadPara takes the mode
 * from a map only when it is a Byte, coding packs it as the one-byte body, and decoding stores the
 * first reply byte on the meter as WarningCloseValveMode.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置预警关阀模式
 */
public class HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd extends GatherMeterCmd {

    private BasePackageTool      packageTool;

    private byte codeCmd = 16;

    private byte mode = 0;

    public  HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] body = new byte[1];
        body[0] = mode;

        byte[] result = packageTool.packing(body);
        return  result;
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter) {
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            // Masking with 0xff stores an int from 0 to 255, so a reply byte of 0xFF is recorded
            // as 255 rather than -1.
            hrMeter.addPara("WarningCloseValveMode",data[0] & 0xff);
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
                // Any other type, such as an Integer, is ignored, and the mode last set, 0 at
                // first, is sent.
                if (((map.get("WarningCloseValveMode") != null) & (map.get("WarningCloseValveMode") instanceof Byte))){
                    mode = (byte) map.get("WarningCloseValveMode");
                }
            }
        }

    }
}
