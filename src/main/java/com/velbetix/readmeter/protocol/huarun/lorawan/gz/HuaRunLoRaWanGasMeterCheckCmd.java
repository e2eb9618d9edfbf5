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
 * LoRaWan参数设置命令
 */
public class HuaRunLoRaWanGasMeterCheckCmd extends GatherMeterCmd {

    private byte codeCmd = (byte)0x05;

    private BasePackageTool packageTool;

    private byte[] time1 = new byte[3];

    private byte[] time2 = new byte[3];

    private byte[] time3 = new byte[3];

    private byte[] taskNO = new byte[3];

    private byte[] appKey = new byte[16];

    /**
     * Must hold 4 bytes, because coding reads indices 0-3.
     */
    private byte[] totalValue = {0,0,0,0} ;

    /**
     * Sent as 3 unless loadPara replaces it.
     */
    private byte uploadTimes = 3;

    private byte flag;

    /** 最大流速定值 */

    public byte[] maxFluxPoint = new byte[2];

    /** 最小流速定值 */
    public byte[] minFluxPoint = new byte[2];

    /** 连续几次超最大流速 */
    public byte maxFluxCount = 0;

    /** 连续几次超最小流速 */
    public byte minFluxCount = 0;



    public HuaRunLoRaWanGasMeterCheckCmd(BasePackageTool packageTool) {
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

        // Payload layout: 0-8 upload times 1-3, 9-12 total value, 13-28 app key, 29-31 task
        // number, 32 upload count, 33 flag, 34-35 max flux point, 36-37 min flux point, 38 max
        // count, 39 min count.
        byte[] result = new byte[40];

        result[0] = time1[0];
        result[1] = time1[1];
        result[2] = time1[2];

        result[3] = time2[0];
        result[4] = time2[1];
        result[5] = time2[2];

        result[6] = time3[0];
        result[7] = time3[1];
        result[8] = time3[2];



        result[9]  = totalValue[0];
        result[10] = totalValue[1];
        result[11] = totalValue[2];
        result[12] = totalValue[3];

        // appKey is expected to hold 16 bytes. A longer key would write into the task-number bytes
        // and the fields after them.
        for (int i = 0; i < appKey.length; i++) {
            result[13 + i] = appKey[i];
        }

        result[29] = taskNO[0];
        result[30] = taskNO[1];
        result[31] = taskNO[2];


        result[32] = uploadTimes;
        result[33] = flag;

        for (int i = 0; i < maxFluxPoint.length; i++) {
            result[34 + i] = maxFluxPoint[i];
        }

        for (int i = 0; i < minFluxPoint.length; i++) {
            result[i+36] = minFluxPoint[i];
        }

        result[38] = maxFluxCount;
        result[39] = minFluxCount;

        return packageTool.packing(result);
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


        // Upload time 1 is always reported. Times 2 and 3 are skipped when they read FFFFFF, which
        // is the filler stringTimeToBytes writes for an unset time.
        String sTime = Conversion.HexByteToString(new byte[] {data[0],data[1],data[2]},0,3,"");
        sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
        hrMeter.addPara("UploadTime1", sTime);

        sTime = Conversion.HexByteToString(new byte[] {data[3],data[4],data[5]},0,3,"");
        if (!sTime.equals("FFFFFF")) {
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime2", sTime);
        }

        sTime = Conversion.HexByteToString(new byte[] {data[6],data[7],data[8]},0,3,"");
        if (!sTime.equals("FFFFFF")) {
            sTime = Conversion.FormatTime(sTime, "HHmmss", "HH:mm:ss");
            hrMeter.addPara("UploadTime3", sTime);
        }

        // The meter clock sits at bytes 9-14 in the same 12-digit form as the other commands.
        byte[] bTime = new byte[]{ data[9],data[10],data[11],data[12] , data[13],data[14] };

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

        // The status bytes are passed with byte 16 first and byte 15 second.
        hrMeter.setMeterState(new byte[]{ data[16],data[15]});
        hrMeter.addPara("MeterStatus", hrMeter.getMeterState());

        try {
            String sTemp = Conversion.HexByteToString(new byte[]{ data[17]},1,"");

            float fBatteryPow = 0;

            try
            {
                fBatteryPow = Integer.valueOf(sTemp) / 10F;
            }
            catch (Exception e)
            {
                fBatteryPow = data[17] / 10F;
            }

            hrMeter.addPara("BatteryPow", fBatteryPow + "V");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String sValue = Conversion.HexByteToString(new byte[]{data[18],data[19],data[20],data[21]},4,"");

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

        // Only bytes 22-23 are read back as the task number.
        byte [] tasknoByte = new byte[]{data[22],data[23]};
        hrMeter.addPara("taskNO",Conversion.HexByteToInt(tasknoByte));

        // The version byte is read unsigned and divided by 100, so 0x65 (101) becomes 1.01.
        hrMeter.addPara("MeterVer",(data[24] & 0xFF)  / 100D);

        // The flux limits come from bytes 27-28 and 29-30, read in reversed byte order and
        // converted by getSpeed. Bytes 25-26 are not read.
        hrMeter.addPara("MaxFluxPulseLimitPoint",  getSpeed(Conversion.HexByteToIntReverse(data,27,2)));
        hrMeter.addPara("MinFluxPulseLimitPoint", getSpeed(Conversion.HexByteToIntReverse(data,29,2)));
        hrMeter.addPara("MaxFluxCount",data[31] & 0xFF );
        hrMeter.addPara("MinFluxCount",data[32] & 0xFF );


    }

    //脉冲格式转成实际的流速格式
    private double getSpeed(int value){
        // A zero pulse value is reported as 0 and skips the division. Otherwise the speed is 3600
        // / value / 100, so 360 becomes 0.1.
        if (value ==0)
            return 0;
        else
            return 3600.0D / value /100D;


    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {

                // taskNO, appKey, uploadTime, uploadTime2, uploadTime3, uploadTimes and flag must
                // all be present. A missing one fails on unboxing or on replace.
                int taskNOInt = (int)map.get("taskNO");

                taskNO = Conversion.intToHex(taskNOInt, 3);

                String appKeyStr = (String) map.get("appKey");

                appKey = Conversion.HexStringToByte(appKeyStr);

                String time = (String)map.get("uploadTime");

                // "HH:mm:ss" loses its colons, and each digit pair becomes one byte, so "08:30:00"
                // becomes 08 30 00.
                time = time.replace(":","");

                time1 = stringTimeToBytes(time);

                String timestr2 = (String)map.get("uploadTime2");

                timestr2 = timestr2.replace(":","");

                time2 = stringTimeToBytes(timestr2);

                String timestr3 = (String)map.get("uploadTime3");

                timestr3 = timestr3.replace(":","");

                time3 = stringTimeToBytes(timestr3);

                // These values must be boxed Byte. An Integer here throws ClassCastException.
                uploadTimes = (Byte)map.get("uploadTimes");
                flag = (Byte)map.get("flag");

                // totalValue is optional, and the previous array stays when it is absent. A
                // supplied array needs at least 4 bytes.
                if (null != map.get("totalValue")) {
                    totalValue = (byte[]) map.get("totalValue");
                }

                // The flux point is stored low byte first, so 1000 becomes E8 03. Values outside
                // 0-65535, or values that are not Integer, leave the previous bytes in place.
                if (map.get("MaxFluxPulseLimitPoint") != null && map.get("MaxFluxPulseLimitPoint") instanceof Integer)
                {
                    int iTemp = (int)map.get("MaxFluxPulseLimitPoint");
                    if (iTemp <= 65535 && iTemp >= 0)
                    {
                        maxFluxPoint[0] = (byte)(iTemp & 0xFF);
                        maxFluxPoint[1] = (byte)(iTemp >> 8 & 0xFF);
                    }
                }

                if (map.get("MinFluxPulseLimitPoint") != null && map.get("MinFluxPulseLimitPoint") instanceof Integer)
                {
                    int iTemp = (int)map.get("MinFluxPulseLimitPoint");
                    if (iTemp <= 65535 && iTemp >= 0)
                    {
                        minFluxPoint[0] = (byte)(iTemp & 0xFF);
                        minFluxPoint[1] = (byte)(iTemp >> 8 & 0xFF);
                    }
                }

                // The counts take one byte each. Values outside 0-255 are ignored.
                if (map.get("MaxFluxCount") != null && map.get("MaxFluxCount") instanceof Integer)
                {
                    int iTemp = (int)map.get("MaxFluxCount");
                    if (iTemp <= 255 && iTemp >= 0)
                    {
                        maxFluxCount = (byte)(iTemp & 0xFF);
                    }
                }

                if (map.get("MinFluxCount") != null && map.get("MinFluxCount") instanceof Integer)
                {
                    int iTemp = (int)map.get("MinFluxCount");
                    if (iTemp <= 255 && iTemp >= 0)
                    {
                        minFluxCount = (byte)(iTemp & 0xFF);
                    }
                }
            }
        }
    }

    /**
     * Returns FF FF FF for strings shorter than 6 characters, and decoding treats that as an unset
     * time. Only the first three bytes are used.
     */
    private byte[] stringTimeToBytes(String time){
        byte[] result = new byte[3];

        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) 0xFF;
        }

        if (null != time & time.length() >= 6) {
            byte[] temp = Conversion.HexStringToByte(time);

            for (int i = 0; i < result.length; i++) {
                result[i] = temp[i];
            }
        }
        return result;
    }
}
