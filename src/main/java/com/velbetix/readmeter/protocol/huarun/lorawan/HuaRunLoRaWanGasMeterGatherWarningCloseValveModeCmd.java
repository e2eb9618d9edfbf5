/*
 * Reads the alarm close-valve mode. coding sends an empty payload under command code 0x11 through
 * the package tool, and decoding unwraps the reply and stores its first byte as
 * WarningCloseValveMode. Another meter type makes decoding throw SceException.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * @功能：读报警关阀模式命令
 */
public class HuaRunLoRaWanGasMeterGatherWarningCloseValveModeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x11;

    /**
     * @param packageTool 包装工具类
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
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            // Masking with 0xFF stores the byte as an int from 0 to 255, so 0x01 gives 1 and 0xFF
            // gives 255 instead of -1.
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //  1、报警关阀模式	1	0x00不自动关阀;0x01自动关阀
            hrMeter.addPara("WarningCloseValveMode", data[0] & 0xFF);
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
