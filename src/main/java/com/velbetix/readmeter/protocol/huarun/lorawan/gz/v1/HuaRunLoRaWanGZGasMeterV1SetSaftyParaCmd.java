/*
 * Writes the meter's flux limit settings with command 0x35. loadPara, or direct writes to the
 * public fields, fill a flag, two two-byte pulse limit points and two counts. coding packs these
 * into a seven-byte data area. decoding reads the reply's limit points back as speeds through
 * getSpeed, along with the two counts. Parameters that are out of range or of the wrong type are
 * skipped, so the previous field values stay in place.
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

public class HuaRunLoRaWanGZGasMeterV1SetSaftyParaCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x35;

    public byte flag = 0x00;
    public byte[] maxFluxPoint = new byte[2];
    public byte[] minFluxPoint = new byte[2];
    public byte maxFluxCount = 0x00;
    public byte minFluxCount = 0x00;

    public HuaRunLoRaWanGZGasMeterV1SetSaftyParaCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Layout: flag at 0, max point at 1–2, min point at 3–4, max count at 5 and min count at
        // 6.
        byte[] result = new byte[7];
        result[0] = flag;
        for (int i = 0; i < maxFluxPoint.length; i++) {
            result[1 + i] = maxFluxPoint[i];
        }
        for (int i = 0; i < minFluxPoint.length; i++) {
            result[i + 3] = minFluxPoint[i];
        }
        result[5] = maxFluxCount;
        result[6] = minFluxCount;
        return packageTool.packing(result);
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
        // The reply's data area has no flag byte: the max point is at 0–1 and the min point at
        // 2–3, each read with HexByteToIntReverse, then the two counts follow as unsigned bytes at
        // 4 and 5.
        hrMeter.addPara("MaxFluxPulseLimitPoint", getSpeed(Conversion.HexByteToIntReverse(data, 0, 2)));
        hrMeter.addPara("MinFluxPulseLimitPoint", getSpeed(Conversion.HexByteToIntReverse(data, 2, 2)));
        hrMeter.addPara("MaxFluxCount", data[4] & 0xff);
        hrMeter.addPara("MinFluxCount", data[5] & 0xff);
    }

    /**
     * Computes 3600 / value / 100 in double arithmetic, so 360 gives 0.1; a value of 0 yields
     * Infinity instead of throwing.
     */
    private double getSpeed(int value) {
        return (3600 / (double) (value)) / 100.0;
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map<String, Object>) para;
            // Only a Byte is accepted here; an Integer flag is ignored.
            if (map.get("Flag") != null && map.get("Flag") instanceof Byte) {
                flag = (byte) map.get("Flag");
            }
            if (map.get("MaxFluxPulseLimitPoint") != null && map.get("MaxFluxPulseLimitPoint") instanceof Integer) {
                int iTemp = (Integer) map.get("MaxFluxPulseLimitPoint");
                // Stored low byte first, so 1000 = 0x03E8 becomes [0xE8, 0x03], the same order
                // decoding reads back.
                if (iTemp <= 0xFFFF && iTemp >= 0) {
                    maxFluxPoint[0] = (byte) (iTemp & 0xff);
                    maxFluxPoint[1] = (byte) (iTemp >> 8 & 0xff);
                }
            }
            if (map.get("MinFluxPulseLimitPoint") != null && map.get("MinFluxPulseLimitPoint") instanceof Integer) {
                int iTemp = (Integer) map.get("MinFluxPulseLimitPoint");
                if (iTemp <= 0xFFFF && iTemp >= 0) {
                    minFluxPoint[0] = (byte) (iTemp & 0xff);
                    minFluxPoint[1] = (byte) (iTemp >> 8 & 0xff);
                }
            }
            if (map.get("MaxFluxCount") != null && map.get("MaxFluxCount") instanceof Integer) {
                int iTemp = (Integer) map.get("MaxFluxCount");
                // Counts must fit in one unsigned byte, 0 to 255.
                if (iTemp <= 0xFF && iTemp >= 0) {
                    maxFluxCount = (byte) (iTemp & 0xff);
                }
            }
            if (map.get("MinFluxCount") != null && map.get("MinFluxCount") instanceof Integer) {
                int iTemp = (Integer) map.get("MinFluxCount");
                if (iTemp <= 0xFF && iTemp >= 0) {
                    minFluxCount = (byte) (iTemp & 0xff);
                }
            }
        }
    }
}
