/*
 * Builds and parses the frame for code 0x0a, which carries four bytes: a start day, an end day, a
 * start time and an end time for the meter's wake-up window. loadPara may set any of them, and
 * coding sends them in that order through the package tool. decoding reads the reply's first four
 * bytes back as text.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

public class HuaRunLoRaWanGasMeterSetWeakupTimeCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x0a;
    /**
     * All four bytes default to 0 until loadPara sets them.
     */
    private byte bDayStart=0x00;
    private byte bDayEnd=0x00;
    private byte bTimeStart=0x00;
    private byte bTimeEnd=0x00;

    public HuaRunLoRaWanGasMeterSetWeakupTimeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool=packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Fixed four-byte payload, in the same order that decoding reads the reply.
        byte[] result=new byte[4];
        result[0]=bDayStart;
        result[1]=bDayEnd;
        result[2]=bTimeStart;
        result[3]=bTimeEnd;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // Each byte is turned into its text through Conversion.HexByteToString with no
            // separator, one byte per key, so the meter holds strings for these keys rather than
            // numbers.
            hrMeter.addPara("WeakupTimeStartDay", Conversion.HexByteToString(data, 0, 1, ""));
            hrMeter.addPara("WeakupTimeEndDay", Conversion.HexByteToString(data, 1, 1, ""));
            hrMeter.addPara("WeakupTimeStartTime", Conversion.HexByteToString(data, 2, 1, ""));
            hrMeter.addPara("WeakupTimeEndTime", Conversion.HexByteToString(data, 3, 1, ""));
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

            // Each key is applied only when it holds a Byte. Other types and missing keys keep the
            // earlier value, so a partial map changes only the fields it names.
            if((map.get("WeakupTimeStartDay")!=null) && (map.get("WeakupTimeStartDay")instanceof Byte))
            {
                bDayStart=(Byte)map.get("WeakupTimeStartDay");
            }
            if((map.get("WeakupTimeEndDay")!=null) && (map.get("WeakupTimeEndDay")instanceof Byte))
            {
                bDayEnd=(Byte)map.get("WeakupTimeEndDay");
            }
            if((map.get("WeakupTimeStartTime")!=null) && (map.get("WeakupTimeStartTime")instanceof Byte))
            {
                bTimeStart=(Byte)map.get("WeakupTimeStartTime");
            }
            if((map.get("WeakupTimeEndTime")!=null) && (map.get("WeakupTimeEndTime")instanceof Byte))
            {
                bTimeEnd=(Byte)map.get("WeakupTimeEndTime");
            }

        }
    }
}
