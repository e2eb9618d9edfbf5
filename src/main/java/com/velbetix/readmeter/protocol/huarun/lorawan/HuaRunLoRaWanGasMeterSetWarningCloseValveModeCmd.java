/*
 * Builds and parses the frame for code 0x10, which carries a single mode byte for the meter's
 * warning close-valve behavior. loadPara may replace the default 0, coding packs the byte through
 * the package tool, and decoding stores the reply's first byte on the meter.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

public class HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x10;
    private byte mode = 0x00;

    public HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool=packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();

    }

    @Override
    public byte[] coding() throws SceException {

        byte[] result=new byte[1];
        result[0]=mode;

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // Masking with 0xff stores the byte as 0..255, so 0xFF becomes 255 instead of -1.
            hrMeter.addPara("WarningCloseValveMode", (data[0] & 0x00ff));
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String,Object> map = (Map<String, Object>) para;
            if (map == null || map.size() <= 0) {
                return;
            }
            // A missing key, or a value of any type other than Byte, leaves the mode as it was.
            if((map.get("WarningCloseValveMode")!=null) && (map.get("WarningCloseValveMode")instanceof Byte))
            {
                mode=(Byte)map.get("WarningCloseValveMode");
            }

        }
    }
}
