package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * LoRaWan按键命令
 */
public class HuaRunLoRaWanGasMeterButtonCmd extends GatherMeterCmd {

    private byte codeCmd = (byte)0x07;

    private BasePackageTool packageTool;

    private byte[] clock = new byte[6];

    /**
     * Sets command code 0x07 on the supplied tool before keeping it, so the tool carries this
     * command's code from then on.
     */
    public HuaRunLoRaWanGasMeterButtonCmd(BasePackageTool packageTool) {
        super();
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Sends the six clock bytes. These stay all zero until loadPara copies a clock in.
        return packageTool.packing(clock);

    }

    @Override
    public void decoding(byte[] readData , BaseMeter meter) throws SceException {

        byte[] data = packageTool.unPacking(readData);

        if(!(meter instanceof HuaRunLoRaWanGZGasMeter))
        {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }

        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;

        // Bytes 0-5 are turned into 12 hex digits and prefixed with "20" for a yyyyMMddHHmmss
        // parse. If parsing fails, the trace is printed and MeterTime is not set.
        byte[] bTime = new byte[]{ data[0] ,data[1] ,data[2] ,data[3] , data[4],data[5] };

        String time = "20" + Conversion.HexByteToString(bTime, 0, bTime.length,"");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            Date date = simpleDateFormat.parse(time);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedTime = simpleDateFormat.format(date);
            hrMeter.addPara("MeterTime", formattedTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // The status bytes are passed with byte 7 first and byte 6 second.
        hrMeter.setMeterState(new byte[]{ data[7],data[6]});
        hrMeter.addPara("MeterStatus", hrMeter.getMeterState());

        try {
            // The battery byte is read as hex digits, so 0x36 becomes "36", which gives 3.6V.
            // Digits that do not parse fall back to the signed raw byte / 10.
            String sTemp = Conversion.HexByteToString(data, 8, 1, "");

            float fBatteryPow = 0;

            try
            {
                fBatteryPow = Integer.valueOf(sTemp) / 10F;
            }
            catch (Exception e)
            {
                fBatteryPow = data[8] / 10F;
            }

            hrMeter.addPara("BatteryPow", fBatteryPow + "V");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Bytes 9-12 are read as hex text, so 00 01 23 45 gives 12345, which becomes 123.45. Text
        // containing letters is skipped and TotalUsedValue is not set.
        String sValue = Conversion.HexByteToString(new byte[]{data[9],data[10],data[11],data[12]},4,"");

        try
        {
            if(!sValue.matches(".*[a-zA-z].*"))
            {
                int iValue = Integer.valueOf(sValue);
                hrMeter.addPara("TotalUsedValue", iValue / 100D);
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {

                String sClock = (String)map.get("Clock");

                // Spaces are removed from the Clock hex string. Fewer than 6 bytes leaves the
                // previous clock untouched, and extra bytes are ignored.
                byte[] bTemp = sClock == null ? new byte[0] : Conversion.HexStringToByte(sClock.replace(" ",""));
                if (bTemp.length >= clock.length) {
                    for (int i = 0; i < clock.length; i++) {
                        clock[i] = bTemp[i];
                    }
                }
            }
        }
    }
}
