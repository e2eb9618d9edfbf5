/*
 * Builds and parses the pilot-lamp setting, command code 23, as three bytes: count, interval and
 * duty factor, in that order. loadPara fills whichever of the three fields it finds as Byte values
 * in a map, coding packs them in that fixed order through the package tool, and decoding reads the
 * same three positions from the unpacked reply into meter parameters. Fields that are not supplied
 * keep their earlier value, which starts at zero.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置指示灯类型
 */
public class HuaRunLoRaWanGasMeterSetPilotLampModeCmd extends GatherMeterCmd {

    private BasePackageTool      packageTool;

    private byte codeCmd = 23;

    private byte count = 0x00;
    private byte interval = 0;
    private byte dutyFactor = 0;

    public HuaRunLoRaWanGasMeterSetPilotLampModeCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // The byte order here must match offsets 0, 1 and 2, which decoding reads back.
        byte[] body = new byte[3];
        body[0] = count;
        body[1] = interval;
        body[2] = dutyFactor;

        byte[] result = packageTool.packing(body);
        return  result;
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter){
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            String sCount = Conversion.HexByteToString(data,0, 1, "");
            hrMeter.addPara("PilotLampCount",sCount);
            String sInterval = Conversion.HexByteToString(data,1, 1, "");
            hrMeter.addPara("PilotLampInterval",sInterval);
            String sDutyFactor = Conversion.HexByteToString(data,2, 1, "");
            // The duty factor is stored with a percent sign appended, so this parameter is text
            // made of the converted byte followed by "%", not a number.
            hrMeter.addPara("PilotLampDutyFactor",sDutyFactor + "%");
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
            // Each key is checked on its own, so a map that holds only PilotLampInterval changes
            // just the interval and leaves count and duty factor as they were.
            if ((map != null) & (map.size() > 0)) {
                if ((map.get("PilotLampCount") != null) & (map.get("PilotLampCount") instanceof Byte)) {
                    count = (byte) map.get("PilotLampCount");
                }
                if ((map.get("PilotLampInterval") != null) & (map.get("PilotLampInterval") instanceof Byte)) {
                    interval = (byte) map.get("PilotLampInterval");
                }
                if ((map.get("PilotLampDutyFactor") != null) & (map.get("PilotLampDutyFactor") instanceof Byte)) {
                    dutyFactor = (byte) map.get("PilotLampDutyFactor");
                }
            }
        }
    }
}
