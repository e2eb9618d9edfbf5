/*
 * Collects a meter's reading. loadPara turns a Clock string into a six-byte time in hardware
 * order, and coding packs that time under command code 0x01. decoding unwraps the reply into meter
 * time, status, battery voltage, accumulated volume, SNR and RSSI on the meter. The clock field
 * persists between calls, so coding sends whatever loadPara last set.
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

/**
 * @功能：集中器收集表命令
 */
public class HuaRunLoRaWanGasMeterGatherMeterCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x01;
    private byte[] clock = new byte[6];                //对系统时间进行校时,格式：时间按硬件接收顺序

    /**
     * @param packageTool 包装工具类
     */
    public HuaRunLoRaWanGasMeterGatherMeterCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(clock);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //1、表时间	6	格式：时间按硬件接收顺序
            byte[] bTime = new byte[]{data[5], data[4], data[3], data[2], data[1], data[0]};
            // This is the same reversal as the time check command: 03 05 09 02 01 18 becomes
            // 20180102090503.
            hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
            //2、表状态	2	具体参照表状态信息
            hrMeter.setMeterState(new byte[]{data[7], data[6]});
            hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
            //3、电池电压	1	高4位代表小数点前面，低4位代表小数点后面，单位V
            try {
                // The byte is read as hex digits, so 0x36 gives 36 and then 3.6V. If the digits do
                // not parse, as with 0x3A, the signed byte value is used instead: 58 / 10 = 5.8V.
                String sTemp = Conversion.HexByteToString(data, 8, 1, "");
                float fBatteryPow = 0.0F;
                try {
                    fBatteryPow = Integer.valueOf(sTemp) / 10f;
                } catch (Exception e2) {
                    fBatteryPow = data[8] / 10f;
                }
                hrMeter.addPara("BatteryPow", fBatteryPow + "V");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            //4、累计用气量	4	小端模式
            String sValue = Conversion.HexByteToStringReverse(new byte[]{data[9], data[10], data[11], data[12]});
            // As in the balance record, the eight reversed hex digits lose their first digit
            // before the decimal parse, and the value is skipped when a letter is present.
            sValue = sValue.substring(1, sValue.length());
            try {
                if(!sValue.matches(".*[a-zA-z].*")){
                    int iValue = Integer.valueOf(sValue);
                    hrMeter.addPara("TotalUsedValue", iValue / 100.0);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            //5、上行信噪比	1	测试和定位功能使用，正常模块可以不做。
            hrMeter.addPara("SNR", (int) data[13]);
            //6、上行信号强度	1	测试和定位功能使用，正常模块可以不做。
            int rssi = data[14] & 0xFF;
            // RSSI is the unsigned byte negated, so 0x5A gives -90, while SNR above keeps the
            // signed byte, so 0xF6 gives -10.
            hrMeter.addPara("RSSI", 0 - rssi);
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {
                // Without a Clock string the clock is left unchanged; spaces are stripped, so
                // 18 01 02 09 05 03 is accepted too.
                String sClock = (String) map.get("Clock");      //格式：yyMMddHHmmss(大端模式)
                byte[] bTemp = sClock == null ? new byte[0] : Conversion.HexStringToByte(sClock.replace(" ", ""));
                // Only the last six bytes are used, in reverse order: 180102090503 gives 03 05 09
                // 02 01 18. Fewer than six bytes leave the old clock in place.
                if (bTemp.length >= clock.length) {
                    int len = clock.length;     // 格式：时间按硬件接收顺序
                    for (int i = 0; i < len; i++) {
                        clock[i] = bTemp[bTemp.length - 1 - i];
                    }
                }
            }
        }
    }
}
