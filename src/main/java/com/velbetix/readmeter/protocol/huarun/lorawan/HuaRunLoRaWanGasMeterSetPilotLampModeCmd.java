/*
 * Configures a meter's indicator lamp with command code 0x17, using a three-byte payload of count,
 * interval and duty factor, then stores the meter's answer. loadPara updates each of the three
 * bytes on its own from the map, coding packs them in a fixed order, and decoding reads the same
 * three positions back as text parameters.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置指示灯模式的指令
 */
public class HuaRunLoRaWanGasMeterSetPilotLampModeCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x17;
    /**
     * The three fields default to 0x00 and keep their last loaded value between calls.
     */
    private byte count = 0x00;
    private byte interval = 0x00;
    private byte dutyFactor = 0x00;

    public HuaRunLoRaWanGasMeterSetPilotLampModeCmd(BasePackageTool packageTool) {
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
        // The byte order is fixed: index 0 is count, 1 is interval and 2 is duty factor, the same
        // order decoding reads.
        byte[] result = new byte[3];
        result[0] = count;
        result[1] = interval;
        result[2] = dutyFactor;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            hrMeter.addPara("PilotLampCount", Conversion.HexByteToString(data, 0, 1, ""));
            hrMeter.addPara("PilotLampInterval", Conversion.HexByteToString(data, 1, 1, ""));
            // Only the duty factor gets a percent sign added to its text.
            hrMeter.addPara("PilotLampDutyFactor", Conversion.HexByteToString(data, 2, 1, "") + "%");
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
                // Each key is checked on its own. A map with only PilotLampCount as Byte 3 sends
                // {3, old interval, old duty factor}.
                if (map.get("PilotLampCount") != null && map.get("PilotLampCount") instanceof Byte) {
                    count = (Byte) (map.get("PilotLampCount"));
                }
                if (map.get("PilotLampInterval") != null && map.get("PilotLampInterval") instanceof Byte) {
                    interval = (Byte) (map.get("PilotLampInterval"));
                }
                // A non-Byte value, such as Integer 50, is ignored rather than converted.
                if (map.get("PilotLampDutyFactor") != null && map.get("PilotLampDutyFactor") instanceof Byte) {
                    dutyFactor = (Byte) (map.get("PilotLampDutyFactor"));
                }
            }
        }
    }
}
