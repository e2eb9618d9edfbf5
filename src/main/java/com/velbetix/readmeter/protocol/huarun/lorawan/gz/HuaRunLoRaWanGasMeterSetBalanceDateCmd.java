/*
 * Sets the meter's settlement day. loadPara may replace the default day byte 0x20, and coding
 * packs that single byte under command code 0x28. Decoding unpacks the reply and stores the text
 * of its first byte on the meter as BalanceDate.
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
 * 设置表的结算日
 *
 */
public class HuaRunLoRaWanGasMeterSetBalanceDateCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x28;
    /**
     * Single payload byte for coding; it holds 0x20 until loadPara supplies another value, and
     * keeps the last loaded value across calls.
     */
    private byte bBalanceDate = 0x20;

    public HuaRunLoRaWanGasMeterSetBalanceDateCmd(BasePackageTool packageTool) {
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
        result[0] = bBalanceDate;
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
        hrMeter.addPara("BalanceDate", Conversion.HexByteToString(data, 0, 1, ""));
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                // Only a Byte value is taken; an Integer or String under BalanceDate is ignored
                // and the previous day stays. For example, (byte) 0x15 leads coding to send the
                // payload {0x15}.
                if (map.get("BalanceDate") != null && map.get("BalanceDate") instanceof Byte) {
                    bBalanceDate = (Byte) map.get("BalanceDate");
                }
            }
        }
    }
}
