/*
 * Builds the sleep command (code 0x19), whose frame carries no payload. A reply is checked only by
 * unpacking it and testing the meter type, and nothing is stored on the meter.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

public class HuaRunLoRaWanGasMeterSleepCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x19;

    public HuaRunLoRaWanGasMeterSleepCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool=packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // An empty payload, so the frame holds only what the package tool adds around it.
        return packageTool.packing(new byte[0]);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // The unpacked payload is discarded; unpacking runs before the meter type check, so its
        // exceptions come first.
        packageTool.unPacking(readData);
        if (!(meter instanceof HuaRunLoRaWanGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

}
