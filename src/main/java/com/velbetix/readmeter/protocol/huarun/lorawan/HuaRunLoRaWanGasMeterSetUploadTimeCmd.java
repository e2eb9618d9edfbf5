/*
 * Writes three daily upload times to a meter with command code 0x06 and stores the times the reply
 * returns. loadPara turns each time string into three bytes, and coding joins the three groups
 * into a nine-byte payload. Decoding reverses each three-byte group, converts it to text and
 * reformats it from HHmmss to HH:mm:ss. Each group is sent in reverse byte order, and both
 * loadPara and decoding undo that.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.HashMap;
import java.util.Map;

public class HuaRunLoRaWanGasMeterSetUploadTimeCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x06;
    /**
     * Each time is three bytes, and loadPara overwrites all three groups.
     */
    private byte[] time1 = new byte[3];
    private byte[] time2 = new byte[3];
    private byte[] time3 = new byte[3];

    public HuaRunLoRaWanGasMeterSetUploadTimeCmd(BasePackageTool packageTool) {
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

        // The groups are laid out back to back: bytes 0-2 are time1, 3-5 are time2 and 6-8 are
        // time3.
        byte[] result = new byte[9];
        result[0] = time1[0];
        result[1] = time1[1];
        result[2] = time1[2];
        result[3] = time2[0];
        result[4] = time2[1];
        result[5] = time2[2];
        result[6] = time3[0];
        result[7] = time3[1];
        result[8] = time3[2];
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // Each group is reversed before conversion, so payload bytes {a, b, c} are converted
            // as {c, b, a}. Reading data[8] needs a payload of at least nine bytes, or an
            // ArrayIndexOutOfBoundsException is thrown.
            String sTime = Conversion.HexByteToString(new byte[]{data[2], data[1], data[0]}, 0, 3, "");
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime1", sTime);
            sTime = Conversion.HexByteToString(new byte[]{data[5], data[4], data[3]}, 0, 3, "");
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime2", sTime);
            sTime = Conversion.HexByteToString(new byte[]{data[8], data[7], data[6]}, 0, 3, "");
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime3", sTime);
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                // All three keys are read on every call. A missing key gives null, which
                // stringTimeToBytes turns into 0xFF bytes, replacing any earlier value.
                String sTime1 = (String) map.get("UploadTime1");
                String sTime2 = (String) map.get("UploadTime2");
                String sTime3 = (String) map.get("UploadTime3");
                time1 = stringTimeToBytes(sTime1);
                time2 = stringTimeToBytes(sTime2);
                time3 = stringTimeToBytes(sTime3);
            }
        }
    }

    /**
     * Converts a time string of six or more characters through Conversion.HexStringToByte and
     * keeps the last three converted bytes in reverse order. Null or shorter input gives {0xFF,
     * 0xFF, 0xFF}.
     */
    private byte[] stringTimeToBytes(String time) {
        byte[] result = new byte[3];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) 0xFF;
        }
        if ((time != null) && (time.length() >= 6)) {
            byte[] temp = Conversion.HexStringToByte(time);
            for (int i = 0; i < result.length; i++) {
                // For converted bytes {a, b, c}, the result is {c, b, a}, and any extra leading
                // bytes are dropped.
                result[i] = temp[temp.length - 1 - i];
            }
        }
        return result;
    }
}
