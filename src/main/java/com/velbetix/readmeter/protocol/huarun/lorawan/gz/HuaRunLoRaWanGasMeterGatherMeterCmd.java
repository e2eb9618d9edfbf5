/*
 * Builds and parses the general meter read. Coding packs the six-byte clock under command code
 * 0x21. Decoding unpacks a reply of at least 15 bytes into meter time, status, battery voltage,
 * total usage, SNR and RSSI, all stored on the meter. loadPara fills the clock from a hex string
 * and must run before coding for that clock to be sent; otherwise six zero bytes go out.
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
 * 华润燃气表集中器读表【发表时钟】【寻表】通讯者
 * 读表数据解析
 * 电池电压
 * 信噪比
 * 信号强度
 *
 * 发表时钟  {
 * BYTE[] Clock 6字节时钟，十六进制字符串
 *}
 * 寻表 {}
 *
 *
 * */
public class HuaRunLoRaWanGasMeterGatherMeterCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x21;
    /**
     * Payload for coding; it keeps its last loaded value across calls because only loadPara
     * overwrites it.
     */
    private byte[] clock = new byte[6];

    public HuaRunLoRaWanGasMeterGatherMeterCmd(BasePackageTool packageTool){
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
        if( ! (meter instanceof HuaRunLoRaWanGZGasMeter)){
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter)meter;


        // 表时间 byte 0-5
        byte[] bTime = new byte[]{data[0],data[1]
                ,data[2],data[3],data[4],data[5]};
        hrMeter.addPara("MeterTime", "20"+ Conversion.HexByteToString(bTime, 0, bTime.length, ""));

        // 表状态 byte 7 byte 6
        hrMeter.setMeterState(new byte[]{data[7], data[6]}); // 高字节在前，低字节在后。 byte7 在前，byte 6在后
        hrMeter.addPara("MeterStatus", hrMeter.getMeterState());

        // 电池电压
        try{

            // If the byte's text parses as a decimal integer, it is read as tenths of a volt, e.g.
            // "36" gives 3.6V; otherwise the raw signed byte is divided by ten.
            String sTemp = Conversion.HexByteToString(data, 8, 1, "");
            float fBatteryPow = 0.0f;
            try{
                fBatteryPow = Integer.valueOf(sTemp) / 10.0f;
            }
            catch(Exception e){
                fBatteryPow = data[8] / 10.0f;
            }
            hrMeter.addPara("BatteryPow", fBatteryPow + "V");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 总用气量
        String sValue = Conversion.HexByteToString(new byte[]{data[9],data[10], data[11], data[12]},4,"");
        try{
            if(!sValue.matches(".*[a-zA-z].*")){
                int iValue = Integer.valueOf(sValue);
                hrMeter.addPara("TotalUsedValue", iValue / 100.0d);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 信噪比
        hrMeter.addPara("SNR", (int) data[13]);
        // 信号强度 byte14
        int rssi = ((int)data[14] & 0xFF);
        hrMeter.addPara("RSSI", 0 - rssi); // 为负值
    }

    @Override
    public void loadPara(Object para){
        if(para instanceof Map){
            Map<String, Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if(map != null && map.size() > 0) {
                String sClock = (String) map.get("Clock");
                // Spaces are stripped before conversion. A missing Clock yields an empty array,
                // and a result shorter than six bytes leaves the clock unchanged; bytes past the
                // sixth are ignored.
                byte[] bTemp = sClock == null ? new byte[0] : Conversion.HexStringToByte(sClock.replace(" " ,""));
                if(bTemp.length >= clock.length){
                    for(int i=0; i< clock.length; i++){
                        clock[i] = bTemp[i];
                    }
                }
            }
        }
    }
}
