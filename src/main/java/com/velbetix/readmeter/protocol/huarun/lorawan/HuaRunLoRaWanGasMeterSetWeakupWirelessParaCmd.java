/*
 * Builds and parses the frame for code 0x08, which carries the wake-up radio settings: channel
 * group, spreading factor, send power and sleep cycle, in that order. loadPara fills them from a
 * map, and coding packs the four bytes through the package tool. decoding stores the reply's four
 * bytes on the meter.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

public class HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x08;
    private byte channelNo = 0x00;
    private byte factorNo = 0x00;
    private byte powerNo = 0x00;
    /**
     * The sleep cycle defaults to 6; the other three default to 0.
     */
    private byte sleepCycleValue= 0x06;

    public HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool=packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result=new byte[4];
        result[0]=channelNo;
        result[1]=factorNo;
        result[2]=powerNo;
        result[3]=sleepCycleValue;

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            hrMeter.addPara("WeakupChannelGroupNo", data[0]);
            hrMeter.addPara("WeakupSpreadingFactorNo", data[1]);
            hrMeter.addPara("WeakupSendPowerNo", data[2]);
            // Only the sleep cycle is masked to 0..255. The other three stay signed, so a byte
            // 0x80 is stored as 128 here but as -128 in them.
            hrMeter.addPara("WeakupSleepCycle", (0x00ff &data[3]) );
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String,Object> map = (Map<String, Object>) para;
            if (map == null || map.size() <= 0) {
                return;
            }
            // All four keys must be present and hold a Byte. A missing key throws
            // NullPointerException on unboxing and another type throws ClassCastException, either
            // one possibly after earlier fields were already set.
            channelNo=(Byte)map.get("WeakupChannelGroupNo");
            factorNo=(Byte)map.get("WeakupSpreadingFactorNo");
            powerNo=(Byte)map.get("WeakupSendPowerNo");
            sleepCycleValue=(Byte)map.get("WeakupSleepCycle");
        }
    }
}
