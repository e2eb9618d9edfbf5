/*
 * Reads the close-valve duration used when no gas is measured. coding sends an empty payload under
 * command code 0x13 through the package tool, and decoding unwraps the reply and stores its first
 * byte as NoMeasureCloseValveTime. A meter that is not a HuaRunLoRaWanGasMeter raises SceException
 * instead.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * @功能：读无计量关阀时长命令
 */
public class HuaRunLoRaWanGasMeterGatherNoMeasureCloseTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x13;

    /**
     * @param packageTool 包装工具类
     */
    public HuaRunLoRaWanGasMeterGatherNoMeasureCloseTimeCmd(BasePackageTool packageTool) {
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
            // The value is stored as a two-hex-digit string, so 0x10 becomes 10, not 16; the reply
            // needs at least one byte.
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //  1、无计量关阀时长	1
            hrMeter.addPara("NoMeasureCloseValveTime", Conversion.HexByteToString(data, 0, 1, ""));
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
