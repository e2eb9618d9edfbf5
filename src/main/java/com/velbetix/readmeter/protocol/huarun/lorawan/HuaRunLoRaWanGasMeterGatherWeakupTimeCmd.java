/*
 * Reads a meter's wake-up time window. The request carries no payload, and the first four bytes of
 * the reply are stored on the meter as text parameters. The constructor gives command code 0x0B to
 * the BasePackageTool, and that same tool frames the request in coding and strips the frame in
 * decoding.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 采集从表可唤醒的指定时间参数的指令
 */
public class HuaRunLoRaWanGasMeterGatherWeakupTimeCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x0B;

    /**
     * The command code is set on the passed-in tool before it is kept, so all later packing and
     * unpacking by this command goes through a tool already given 0x0B.
     */
    public HuaRunLoRaWanGasMeterGatherWeakupTimeCmd(BasePackageTool packageTool) {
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
        return packageTool.packing(new byte[]{});
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // Payload bytes 0, 1, 2 and 3 map in that order to start day, end day, start time and
            // end time, and each is read as a single byte.
            hrMeter.addPara("WeakupTimeStartDay", Conversion.HexByteToString(data, 0, 1, ""));
            hrMeter.addPara("WeakupTimeEndDay", Conversion.HexByteToString(data, 1, 1, ""));
            hrMeter.addPara("WeakupTimeStartTime", Conversion.HexByteToString(data, 2, 1, ""));
            hrMeter.addPara("WeakupTimeEndTime", Conversion.HexByteToString(data, 3, 1, ""));
        } else {
            // Any other meter type gets an SceException, and no parameter is stored.
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
