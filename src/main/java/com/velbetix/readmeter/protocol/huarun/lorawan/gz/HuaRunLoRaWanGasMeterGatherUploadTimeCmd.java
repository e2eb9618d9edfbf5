/*
 * Reads the meter's three system upload times. Coding sends command code 0x27 with an empty
 * payload. Decoding unpacks a reply of at least nine bytes, splits it into three three-byte groups
 * and stores each group on the meter as a formatted time of day.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 华润LoRaWan脉冲燃气表上报系统时间读取器
 * <p>
 * Pos1 上报系统时间1 时分秒
 * Pos2 上报系统时间2 时分秒
 * Pos3 上报系统时间3 时分秒
 *
 */
public class HuaRunLoRaWanGasMeterGatherUploadTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x27;

    public HuaRunLoRaWanGasMeterGatherUploadTimeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(new byte[0]);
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

        // Each group is turned to text and passed to FormatTime with the pattern HHmmss going in
        // and HH:mm:ss coming out, so "083000" is read as hour 08, minute 30, second 00.
        String sTime = Conversion.HexByteToString(new byte[]{data[0], data[1], data[2]}, 0, 3, "");
        sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
        hrMeter.addPara("UploadTime1", sTime);
        // Bytes 3 to 5 give the second time and bytes 6 to 8 the third, each under its own key.
        sTime = Conversion.HexByteToString(new byte[]{data[3], data[4], data[5]}, 0, 3, "");
        sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
        hrMeter.addPara("UploadTime2", sTime);
        sTime = Conversion.HexByteToString(new byte[]{data[6], data[7], data[8]}, 0, 3, "");
        sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
        hrMeter.addPara("UploadTime3", sTime);
    }
}
