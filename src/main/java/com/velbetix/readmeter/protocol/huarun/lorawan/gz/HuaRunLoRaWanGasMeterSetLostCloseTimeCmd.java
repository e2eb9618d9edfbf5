/*
 * Sets the communication-loss valve-closing time. loadPara may replace the time byte, and coding
 * packs that single byte under command code 0x24. Decoding unpacks the reply and stores the text
 * of its first byte on the meter as LostCloseValveTime.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置通讯失败关阀时间
 */
public class HuaRunLoRaWanGasMeterSetLostCloseTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x24;
    /**
     * Payload byte for coding; it is package-private and zero until loadPara sets it, so calling
     * coding before loadPara sends {0x00}.
     */
    byte time = 0x00;

    public HuaRunLoRaWanGasMeterSetLostCloseTimeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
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
        if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
        hrMeter.addPara("LostCloseValveTime", Conversion.HexByteToString(data, 0, 1, ""));
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                // The value must be a Byte; any other type, a missing key or an empty map leaves
                // the time as it was. For example, (byte) 0x0C makes coding send {0x0C}.
                if (map.get("LostCloseValveTime") != null && map.get("LostCloseValveTime") instanceof Byte) {
                    time = (Byte) map.get("LostCloseValveTime");
                }
            }
        }
    }
}
