/*
 * Reads the alarm valve-closing mode. Coding sends command code 0x11 with an empty payload.
 * Decoding unpacks the reply and stores its first byte on the meter as an unsigned integer.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 华润LoRaWan脉冲燃气表读取 告警关阀模式
 *
 */
public class HuaRunLoRaWanGasMeterGatherWarningCloseValveModeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x11;

    /**
     * Writes command code 0x11 into the given package tool, which then frames this read.
     */
    public HuaRunLoRaWanGasMeterGatherWarningCloseValveModeCmd(BasePackageTool packageTool) {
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
        // Unpacking runs before this check, so a reply is unpacked even when the meter turns out
        // to be the wrong class.
        if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
        // Masking with 0xFF keeps the mode in the range 0 to 255, e.g. 0xFF is stored as 255
        // rather than -1.
        hrMeter.addPara("WarningCloseValveMode", ((int) data[0]) & 0xFF);
    }
}
