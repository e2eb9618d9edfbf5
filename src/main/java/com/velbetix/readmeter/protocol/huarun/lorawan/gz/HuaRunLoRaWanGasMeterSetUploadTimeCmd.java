/*
 * Sets three daily upload times, command code 38, each carried as three bytes, nine in all.
 * loadPara reads UploadTime1 to UploadTime3 as strings and converts each with stringTimeToBytes.
 * Coding lays the three arrays out back to back, and decoding splits the unpacked reply into the
 * same three 3-byte groups and formats each one as HH:mm:ss on the meter. A missing or short time
 * string becomes three 0xFF bytes.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置上报时间
 */
public class HuaRunLoRaWanGasMeterSetUploadTimeCmd extends GatherMeterCmd {

    private BasePackageTool      packageTool;

    private byte codeCmd = 38;


    /**
     * Always three bytes, because stringTimeToBytes returns a new 3-byte array, so coding can
     * index 0 to 2 of each slot.
     */
    private byte[] time1 = new byte[3];
    private byte[] time2 = new byte[3];
    private byte[] time3 = new byte[3];

    public HuaRunLoRaWanGasMeterSetUploadTimeCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] body = new byte[9];
        body[0] = time1[0];
        body[1] = time1[1];
        body[2] = time1[2];
        body[3] = time2[0];
        body[4] = time2[1];
        body[5] = time2[2];
        body[6] = time3[0];
        body[7] = time3[1];
        body[8] = time3[2];

        byte[] result = packageTool.packing(body);
        return  result;
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter) {
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            // Three bytes per time at offsets 0, 3 and 6 mirror the layout built in coding; a
            // reply shorter than nine bytes throws ArrayIndexOutOfBoundsException.
            byte[] bTime1 = new byte[]{data[0],data[1],data[2]};
            String sTime = Conversion.HexByteToString(bTime1,0, 3, "");
            // The converted text is treated as six digits in HHmmss form, so a group whose text is
            // "083000" is shown as "08:30:00".
            sTime = Conversion.FormatTime(sTime,"HHmmss","HH:mm:ss");
            hrMeter.addPara("UploadTime1",sTime);
            byte[] bTime2 = new byte[]{data[3],data[4],data[5]};
            sTime = Conversion.HexByteToString(bTime2,0, 3, "");
            sTime = Conversion.FormatTime(sTime,"HHmmss","HH:mm:ss");
            hrMeter.addPara("UploadTime2",sTime);
            byte[] bTime3 = new byte[]{data[6],data[7],data[8]};
            sTime = Conversion.HexByteToString(bTime3,0, 3, "");
            sTime = Conversion.FormatTime(sTime,"HHmmss","HH:mm:ss");
            hrMeter.addPara("UploadTime3",sTime);
        }else{
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if (((map != null) & (map.size() > 0))) {
                // A non-empty map always rewrites all three slots, so an absent key resets that
                // slot to 0xFF instead of keeping the older time; a value that is not a String
                // throws ClassCastException.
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
     * 时间字符串转为3字节，无效时为0xFF
     */
    private  byte[] stringTimeToBytes(String time){
        byte[] result = new byte[3];
        for (int i=0;i<result.length;i++){
            result[i] = -1;
        }

        // A null string, or one under six characters, leaves the 0xFF filler; only the first three
        // bytes of the converted string are copied, so any extra characters are ignored.
        boolean ok = ((time != null) && (time.length() >= 6));
        if (ok) {
            byte[] temp = Conversion.HexStringToByte(time);
            for (int i=0;i<result.length;i++){
                result[i] = temp[i];
            }
        }
        return result;

    }
}
