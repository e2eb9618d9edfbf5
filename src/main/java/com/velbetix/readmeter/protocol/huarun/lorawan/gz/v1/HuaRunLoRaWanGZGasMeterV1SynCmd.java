/*
 * Builds and reads the LoRaWAN time-sync exchange for one gas meter type. loadPara fills in the
 * base value, valve flag and flip count, and coding lays them into a 12-byte data area that the
 * package tool then frames. decoding unframes the reply and stores the meter time, both base
 * values and the flip count on the meter. The constructor XORs its command code into the tool, so
 * the tool must already carry its encryption bit, and reCoding simply rebuilds the same request
 * from the current fields.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeterV1;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 校时命令
 */
public class HuaRunLoRaWanGZGasMeterV1SynCmd extends GatherMeterCmd {
    /**
     * Frames and unframes on this command's behalf; the constructor alters its command byte.
     */
    private BasePackageTool packageTool;
    //默认校时命令码
    private byte codeCmd = 0x34;
    //基数
    private byte[] baseValue = new byte[4];
    //阀门状态
    private byte flag = 0;
    //翻新次数
    private byte flipCount = 0x00;

    /**
     * Because setCmdCode XORs, a tool built with a key ends at 0x74 and one without at 0x34;
     * handing the same tool to a second command would XOR 0x34 again and clear those bits.
     */
    public HuaRunLoRaWanGZGasMeterV1SynCmd(BasePackageTool packageTool) {
        //设置命令码
        packageTool.setCmdCode(this.codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        //编码，第1到4字节表示基数
        //第5字节表示阀门状态
        //第6字节表示翻新次数，最大255
        byte[] result = new byte[12 ];
        // Bytes 6 to 11 stay zero; when encryption is on, packing pads these 12 bytes to one
        // 16-byte block.
        for (int i = 0; i < baseValue.length; i++) {
            result[i] = baseValue[i];
        }
        result[4] = flag;
        result[5] = flipCount;
        return packageTool.packing(result);
    }

    /**
     * @description: 解码
     * @param : readData, meter
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        //解打包
        byte[] data = packageTool.unPacking(readData);

        // The type is checked only after unPacking, so frame errors are reported before a wrong
        // meter type.
        if (! (meter instanceof HuaRunLoRaWanGZGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        // Fifteen bytes hold six time bytes, two 4-byte base values and one flip-count byte.
        if (data == null || data.length < 15) {
            SceException sce = new SceException(this);
            sce.setExMsg("数据长度错误");
            throw sce;
        }
        //将响应数据装载到表
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter)meter;
        byte[] bTime = new byte[6];
        bTime[0] = data[0];
        bTime[1] = data[1];
        bTime[2] = data[2];
        bTime[3] = data[3];
        bTime[4] = data[4];
        bTime[5] = data[5];
        // The six bytes are written as their hex digits with "20" prefixed, so BCD digits read
        // back unchanged.
        hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
        // A negative result means the field held non-digit hex, and that parameter is then left
        // unset.
        double dValue = getBaseValue(Conversion.HexByteToString(data, 6, 4, ""));
        if(dValue >= 0)
            hrMeter.addPara("BaseValueBefore", dValue);
        dValue = getBaseValue(Conversion.HexByteToString(data, 10, 4, ""));
        if(dValue >= 0) {
            hrMeter.addPara("BaseValueAfter", dValue);
            hrMeter.addPara("TotalUsedValue", dValue);
        }
        hrMeter.addPara("FlipCount", (data[14] & 0xFF));
    }

    /**
     * Reads an 8-digit BCD string as hundredths, e.g. "00012345" parses to 12345 and returns
     * 123.45; strings with letters, or that fail to parse, give -1.
     */
    private double getBaseValue(String sValue) {
        int iValue = 0;
        double result = -1;
        try
        {
            if (!sValue.matches(".*[a-zA-z].*")) {
                iValue = Integer.valueOf(sValue);
                result = iValue / 100.0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map) para;
            // The value is scaled to hundredths and its decimal digits parsed as hex to make BCD,
            // e.g. 1234.56 becomes 123456, then bytes 12 34 56, stored right-aligned as 00 12 34
            // 56; only the last four bytes fit, and bytes not overwritten keep values from an
            // earlier call.
            if(map.get("meterBaseNum") != null && map.get("meterBaseNum") instanceof java.lang.Double) {
                double dTemp = (double)map.get("meterBaseNum");
                int iTemp = (int) Math.round(dTemp * 100);
                String sTemp = String.valueOf(iTemp);
                byte[] bTemp = Conversion.HexStringToByte(sTemp);
                for(int i = 0; i < Math.min(bTemp.length, baseValue.length); i++)
                    baseValue[baseValue.length - 1 - i] = bTemp[bTemp.length - 1 - i];
            }
            // Only a Byte is taken; any other type leaves the previous flag in place.
            if(map.get("setFlag") != null && map.get("setFlag") instanceof java.lang.Byte) {
                flag = (byte)map.get("setFlag");
            }

            if(map.get("turnTimes") != null && map.get("turnTimes") instanceof java.lang.Integer) {
                int iTemp = (int)map.get("turnTimes");
                // A count outside 0-255 is sent as 0.
                if(iTemp > 255 || iTemp < 0) {
                    iTemp = 0;
                }
                flipCount = (byte)(iTemp & 0xFF);
            }
        }
    }

}
