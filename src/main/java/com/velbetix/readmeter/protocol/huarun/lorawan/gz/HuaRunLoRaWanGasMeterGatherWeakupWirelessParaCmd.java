/*
 * Reads the wake-up wireless parameters. Coding sends command code 0x09 with an empty payload.
 * Decoding unpacks a reply of at least four bytes and stores them on the meter as channel group,
 * spreading factor, send power and sleep cycle.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

public class HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x09;

    /**
     * The tool takes code 0x09 before it is kept.
     */
    public HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd(BasePackageTool packageTool) {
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
        // Values are stored as raw signed bytes with no text conversion, so a sleep-cycle byte of
        // 0x80 or above comes out negative.
        hrMeter.addPara("WeakupChannelGroupNo", data[0]);
        hrMeter.addPara("WeakupSpreadingFactorNo", data[1]);
        hrMeter.addPara("WeakupSendPowerNo", data[2]);
        hrMeter.addPara("WeakupSleepCycle", data[3]);
    }
}
