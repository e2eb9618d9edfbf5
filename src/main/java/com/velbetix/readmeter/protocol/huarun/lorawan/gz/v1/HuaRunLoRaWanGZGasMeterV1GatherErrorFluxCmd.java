/*
 * Reads the last three error-flux records with command 0x31. coding packs the six-byte clock set
 * by loadPara as the data area. decoding unpacks the reply through the shared package tool and
 * stores a meter time plus three time/value pairs as meter parameters. The constructor writes 0x31
 * into the package tool, so a command constructed later on the same tool changes the byte this one
 * sends.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeterV1;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.HashMap;
import java.util.Map;

public class HuaRunLoRaWanGZGasMeterV1GatherErrorFluxCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x31;
    private byte[] clock = new byte[6];

    public HuaRunLoRaWanGZGasMeterV1GatherErrorFluxCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // The clock stays all zeros until loadPara receives a Clock string of at least six bytes.
        return packageTool.packing(clock);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("\u8868\u7c7b\u578b\u4e0d\u5339\u914d");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
        // The data area must hold at least 27 bytes; the six time bytes become twelve hex digits
        // after "20".
        byte[] bTime = {data[0], data[1], data[2], data[3], data[4], data[5]};
        hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
        // Records sit at offsets 6, 13 and 20, each a five-byte time followed by a two-byte value
        // read with HexByteToIntReverse.
        hrMeter.addPara("ErrorTime1", "20" + Conversion.HexByteToString(data, 6, 5, ""));
        hrMeter.addPara("ErrorFluxValue1", Conversion.HexByteToIntReverse(data,11,2));
        hrMeter.addPara("ErrorTime2", "20" + Conversion.HexByteToString(data, 13, 5, ""));
        hrMeter.addPara("ErrorFluxValue2", Conversion.HexByteToIntReverse(data,18,2));
        hrMeter.addPara("ErrorTime3", "20" + Conversion.HexByteToString(data, 20, 5, ""));
        hrMeter.addPara("ErrorFluxValue3", Conversion.HexByteToIntReverse(data,25,2));
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                String sClock = (String) map.get("Clock");
                // Spaces are stripped first, so "01 02 03 04 05 06" and "010203040506" give the
                // same bytes; anything shorter than six bytes leaves the clock unchanged.
                byte[] bTemp = sClock == null ? new byte[0] : Conversion.HexStringToByte(sClock.replace(" ", ""));
                if (bTemp.length >= clock.length) {
                    for (int i = 0; i < clock.length; i++) {
                        clock[i] = bTemp[i];
                    }
                }
            }
        }
    }
}
