/*
 * Sets the wake-up period, command code 10, as four bytes: start day, end day, start time and end
 * time. loadPara copies whichever of the four map values are Byte, and coding packs them in that
 * fixed order. Decoding reads the same four offsets from the unpacked reply, converts each through
 * Conversion.HexByteToString and stores each as a separate meter parameter. The four fields
 * persist between calls, so values missing from a later map keep their earlier setting.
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
 * 设置唤醒时段
 */
public class HuaRunLoRaWanGasMeterSetWeakupTimeCmd extends GatherMeterCmd {

    private BasePackageTool      packageTool;

    private byte codeCmd = 10;


    private byte bDayStart = 0x00;
    private byte bDayEnd = 0;
    private byte bTimeStart = 0;
    private byte bTimeEnd = 0;

    public HuaRunLoRaWanGasMeterSetWeakupTimeCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // The order is fixed: decoding reads start day at 0, end day at 1, start time at 2 and end
        // time at 3.
        byte[] body = new byte[4];
        body[0] = bDayStart;
        body[1] = bDayEnd;
        body[2] = bTimeStart;
        body[3] = bTimeEnd;

        byte[] result = packageTool.packing(body);
        return  result;
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter) {
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            // Each field is one byte, so the reply must hold at least four bytes or an
            // ArrayIndexOutOfBoundsException is thrown.
            String sWeakupTimeStartDay = Conversion.HexByteToString(data,0, 1, "");
            hrMeter.addPara("WeakupTimeStartDay",sWeakupTimeStartDay);
            String sWeakupTimeEndDay = Conversion.HexByteToString(data,1, 1, "");
            hrMeter.addPara("WeakupTimeEndDay",sWeakupTimeEndDay);
            String sWeakupTimeStartTime = Conversion.HexByteToString(data,2, 1, "");
            hrMeter.addPara("WeakupTimeStartTime",sWeakupTimeStartTime);
            String sWeakupTimeEndTime = Conversion.HexByteToString(data,3, 1, "");
            hrMeter.addPara("WeakupTimeEndTime",sWeakupTimeEndTime);

        }else{
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if ((map != null) & (map.size() > 0)) {
                // A value that is not a Byte, such as an Integer 8, fails the instanceof test and
                // leaves the field unchanged.
                if ((map.get("WeakupTimeStartDay") != null) & (map.get("WeakupTimeStartDay") instanceof Byte)) {
                    bDayStart = (byte) map.get("WeakupTimeStartDay");
                }
                if ((map.get("WeakupTimeEndDay") != null) & (map.get("WeakupTimeEndDay") instanceof Byte)) {
                    bDayEnd = (byte) map.get("WeakupTimeEndDay");
                }
                if ((map.get("WeakupTimeStartTime") != null) & (map.get("WeakupTimeStartTime") instanceof Byte)) {
                    bTimeStart = (byte) map.get("WeakupTimeStartTime");
                }
                if ((map.get("WeakupTimeEndTime") != null) & (map.get("WeakupTimeEndTime") instanceof Byte)) {
                    bTimeEnd = (byte) map.get("WeakupTimeEndTime");
                }

            }
        }

    }
}
