/*
 * Writes a meter's balance date with command code 0x0C and records the value the meter echoes
 * back. loadPara may replace the one-byte payload, coding frames it through the package tool, and
 * decoding stores the reply's first byte as text under BalanceDate. So loadPara must run before
 * coding for a chosen value to be sent.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

public class HuaRunLoRaWanGasMeterSetBalanceDateCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x0C;
    /**
     * This value is sent as it is when loadPara never supplies a Byte.
     */
    private byte bBalanceDate = 0x20;

    public HuaRunLoRaWanGasMeterSetBalanceDateCmd(BasePackageTool packageTool) {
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
        result[0] = bBalanceDate;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            hrMeter.addPara("BalanceDate", Conversion.HexByteToString(data, 0, 1, ""));
        } else {
            // Any other meter type gets an SceException, and no parameter is stored.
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
            if (map != null && map.size() > 0) {
                // Only a Byte is accepted. A map holding BalanceDate as Integer 5 leaves the field
                // at its previous value, which is 0x20 if it was never set.
                if (map.get("BalanceDate") != null && map.get("BalanceDate") instanceof Byte) {
                    bBalanceDate = (Byte) map.get("BalanceDate");
                }
            }
        }
    }
}
