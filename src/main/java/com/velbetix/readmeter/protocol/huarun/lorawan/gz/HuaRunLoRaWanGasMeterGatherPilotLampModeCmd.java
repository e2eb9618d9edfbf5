/*
 * Reads the working indicator-lamp mode. Coding sends command code 0x18 with an empty payload.
 * Decoding unpacks a reply of at least three bytes and stores each byte's text on the meter as
 * blink count, interval and duty factor.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 华润LoRaWan脉冲燃气表工作指示灯模式读取者
 *
 * Pos1 指示灯闪烁次数
 * Pos2 指示灯间隔时间
 * Pos3 占空比
 *
 * */
public class HuaRunLoRaWanGasMeterGatherPilotLampModeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x18;

    /**
     * Code 0x18 is set on the given tool here, before it is kept.
     */
    public HuaRunLoRaWanGasMeterGatherPilotLampModeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(new byte[0]);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if( ! (meter instanceof HuaRunLoRaWanGZGasMeter)){
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter)meter;
        // Each field is one byte at a fixed offset, turned to text without scaling.
        hrMeter.addPara("PilotLampCount", Conversion.HexByteToString(data, 0, 1, ""));
        hrMeter.addPara("PilotLampInterval", Conversion.HexByteToString(data, 1, 1, ""));
        // Only the duty factor gets a percent sign appended, e.g. the text "50" is stored as
        // "50%".
        hrMeter.addPara("PilotLampDutyFactor", Conversion.HexByteToString(data, 2, 1, "") + "%");
    }
}
