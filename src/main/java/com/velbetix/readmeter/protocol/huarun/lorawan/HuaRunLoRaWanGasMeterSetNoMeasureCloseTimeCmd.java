/*
 * Sends one configurable byte under command code 0x12 and stores the first byte of the reply as
 * text under NoMeasureCloseValveTime. loadPara takes the byte from the map entry of the same name,
 * coding packs it as a one-byte payload, and decoding unpacks the answer before storing it.
 * Calling coding without loadPara sends the default.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 保存不计量关阀时间的指令
 */
public class HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x12;
    /**
     * Defaults to 0x00 and stays so until loadPara finds a Byte under NoMeasureCloseValveTime.
     */
    private byte time = 0x00;

    public HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd(BasePackageTool packageTool) {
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
        byte[] result = new byte[1];
        result[0] = time;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // Only byte 0 of the unpacked reply is read, and it is converted to text.
            hrMeter.addPara("NoMeasureCloseValveTime", Conversion.HexByteToString(data, 0, 1, ""));
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) para;
            // A non-Map argument, a null map or an empty map leaves the byte unchanged.
            if (map != null && map.size() > 0) {
                if (map.get("NoMeasureCloseValveTime") != null && map.get("NoMeasureCloseValveTime") instanceof Byte) {
                    time=(Byte)map.get("NoMeasureCloseValveTime");
                }
            }
        }
    }
}
