/*
 * Reads the meter's three upload times. coding sends an empty payload under command code 0x07, and
 * decoding unwraps the reply and turns each three-byte group into an HH:mm:ss string stored as
 * UploadTime1 to UploadTime3. A meter of any other type raises SceException.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * @功能：读上传时间1~3命令
 */
public class HuaRunLoRaWanGasMeterGatherUploadTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x07;

    /**
     * @param packageTool 包装工具类
     */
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
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            // The reply needs nine bytes, three per upload time, in the order time 1, time 2, time
            // 3.
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //  1、上传时间1	3	时分秒
            String sTime = Conversion.HexByteToString(new byte[]{data[2], data[1], data[0]}, 0, 3, "");
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime1", sTime);
            //       2、上传时间2	3	时分秒
            sTime = Conversion.HexByteToString(new byte[]{data[5], data[4], data[3]}, 0, 3, "");
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime2", sTime);
            //        3、上传时间3	3	时分秒
            sTime = Conversion.HexByteToString(new byte[]{data[8], data[7], data[6]}, 0, 3, "");
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime3", sTime);
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
