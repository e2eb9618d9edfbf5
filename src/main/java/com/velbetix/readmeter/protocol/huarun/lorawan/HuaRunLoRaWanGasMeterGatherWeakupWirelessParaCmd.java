/*
 * Reads a meter's wake-up radio settings with command code 0x09. Coding frames an empty payload,
 * and decoding unpacks the reply and stores its first four bytes on the meter.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 采集从表唤醒无线参数的指令
 */
public class HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x09;

    public HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        //请求指令和应答指令一样
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // The empty array makes the request carry only what the package tool adds around it.
        return packageTool.packing(new byte[]{});
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // Unlike the wake-up time reply, these four bytes are stored as raw byte values, not
            // as text. The order is channel group, spreading factor, send power, sleep cycle.
            hrMeter.addPara("WeakupChannelGroupNo",data[0]);
            hrMeter.addPara("WeakupSpreadingFactorNo",data[1]);
            hrMeter.addPara("WeakupSendPowerNo",data[2]);
            hrMeter.addPara("WeakupSleepCycle",data[3]);
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
