/*
 * Reads the meter's communication-loss valve-closing time. Coding sends command code 0x25 with an
 * empty payload through the package tool. Decoding unpacks the reply and stores the text of its
 * first byte on the meter under LostCloseValveTime.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 华润LoraWan脉冲燃气表读取通讯失败关阀时间
 * */
public class HuaRunLoRaWanGasMeterGatherLostCloseTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x25;

    /**
     * Sets the command code on the given tool before keeping it, so later packing and unpacking
     * run under code 0x25.
     */
    public HuaRunLoRaWanGasMeterGatherLostCloseTimeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[0];
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        // A meter of any other class is rejected with an SceException carrying a type-mismatch
        // message, after the reply has already been unpacked.
        if( ! (meter instanceof HuaRunLoRaWanGZGasMeter)){
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter)meter;
        hrMeter.addPara("LostCloseValveTime", Conversion.HexByteToString(data, 0, 1, ""));
    }
}
