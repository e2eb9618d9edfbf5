/*
 * Reads the meter's recent valve actions with command 0x33. coding packs the six-byte clock set by
 * loadPara. decoding unpacks the reply and stores the meter time, three close-valve times with
 * reasons and three open-valve times as meter parameters. The constructor writes 0x33 into the
 * shared package tool, so a command constructed afterwards on the same tool changes the command
 * byte this one sends.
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

public class HuaRunLoRaWanGZGasMeterV1GatherValveActionReasonCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x33;
    private byte[] clock = new byte[6];

    public HuaRunLoRaWanGZGasMeterV1GatherValveActionReasonCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Sends an all-zero clock unless loadPara has received one of at least six bytes.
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
        byte[] bTime = {data[0], data[1], data[2], data[3], data[4], data[5]};
        hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
        // Close records start at offsets 6, 11 and 16; each is four time bytes shown after "20",
        // then one reason byte passed to getCloseValveReason.
        hrMeter.addPara("CloseValveTime1", "20" + Conversion.HexByteToString(data, 6, 4, ""));
        hrMeter.addPara("CloseValveReason1", hrMeter.getCloseValveReason(data[10]));
        hrMeter.addPara("CloseValveTime2", "20" + Conversion.HexByteToString(data, 11, 4, ""));
        hrMeter.addPara("CloseValveReason2", hrMeter.getCloseValveReason(data[15]));
        hrMeter.addPara("CloseValveTime3", "20" + Conversion.HexByteToString(data, 16, 4, ""));
        hrMeter.addPara("CloseValveReason3", hrMeter.getCloseValveReason(data[20]));

        // Open records are four time bytes each at offsets 21, 25 and 29, with no reason byte, so
        // the data area must reach at least 33 bytes.
        hrMeter.addPara("OpenValveTime1", "20" + Conversion.HexByteToString(data, 21, 4, ""));
        hrMeter.addPara("OpenValveTime2", "20" + Conversion.HexByteToString(data, 25, 4, ""));
        hrMeter.addPara("OpenValveTime3", "20" + Conversion.HexByteToString(data, 29, 4, ""));

    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                String sClock = (String) map.get("Clock");
                // Spaces are stripped from the hex; only the first six bytes are copied, and
                // shorter strings are ignored.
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
