/*
 * Reads the meter's wake-up window. Coding sends command code 0x0B with an empty payload. Decoding
 * unpacks a reply of at least four bytes and stores each byte's text on the meter as the window's
 * start day, end day, start time and end time.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 华润LoRaWan脉冲燃气表读取唤醒时间通讯者
 * <p>
 * Pos1 开始周期第几天
 * Pos2 结束周期第几天
 * Pos3 开始时间点
 * Pos4 结束时间点
 */
public class HuaRunLoRaWanGasMeterGatherWeakupTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x0B;

    /**
     * Code 0x0B is set on the tool here, so this tool must be the one used for this command's
     * packing and unpacking.
     */
    public HuaRunLoRaWanGasMeterGatherWeakupTimeCmd(BasePackageTool packageTool) {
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
        if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
        // Offsets 0 to 3 map one byte per key, each kept as text with no scaling.
        hrMeter.addPara("WeakupTimeStartDay", Conversion.HexByteToString(data, 0, 1, ""));
        hrMeter.addPara("WeakupTimeEndDay", Conversion.HexByteToString(data, 1, 1, ""));
        hrMeter.addPara("WeakupTimeStartTime", Conversion.HexByteToString(data, 2, 1, ""));
        hrMeter.addPara("WeakupTimeEndTime", Conversion.HexByteToString(data, 3, 1, ""));
    }
}
