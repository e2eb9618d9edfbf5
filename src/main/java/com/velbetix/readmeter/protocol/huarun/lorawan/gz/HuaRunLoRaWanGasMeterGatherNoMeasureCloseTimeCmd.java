/*
 * Reads the valve-closing time used for the no-measurement alarm. Coding sends command code 0x2E
 * with an empty payload. Decoding unpacks the reply and stores the text of its first byte on the
 * meter as NoMeasureCloseValveTime.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 燃气表无计量报警上报系统关阀时间读取命令者
 * */
public class HuaRunLoRaWanGasMeterGatherNoMeasureCloseTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x2E;

    /**
     * The tool is given code 0x2E here, before coding or decoding uses it.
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
        // Decoding accepts only the meter class it casts to; any other meter raises an
        // SceException after unpacking.
        if( ! (meter instanceof HuaRunLoRaWanGZGasMeter)){
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter)meter;
        hrMeter.addPara("NoMeasureCloseValveTime", Conversion.HexByteToString(data, 0, 1, ""));
    }
}
