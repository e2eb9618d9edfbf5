/*
 * Handles code 0x80, the report a meter uploads; coding sends an empty payload and decoding does
 * the parsing. The reply has six reversed time bytes, two swapped state bytes, a battery byte and
 * four usage bytes. The usage is stored here as the balance-day usage.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

public class HuaRunLoRaWanGasMeterUpLoadCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x80;

    public HuaRunLoRaWanGasMeterUpLoadCmd(BasePackageTool packageTool) {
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
    public void decoding(byte[] readData, BaseMeter baseMeter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (baseMeter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) baseMeter;
            byte[] bTime = {data[5], data[4], data[3], data[2], data[1], data[0]};
            hrMeter.addPara("MeterTime", "20"+ Conversion.HexByteToString(bTime, 0, bTime.length, ""));
            hrMeter.setMeterState(new byte[]{data[7], data[6]});
            hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
            String sTemp= Conversion.HexByteToString(data,8,1,"");
            float fBatteryPow=0.0f;
            try {
                // If the battery text fails to parse, the code falls back to the raw signed byte
                // divided by 10, so BatteryPow is set on every path; for example, a raw value of
                // 58 gives 5.8V.
                fBatteryPow = Integer.valueOf(sTemp) / 10f;
            }catch (Exception ex)
            {
                fBatteryPow = data[8] / 10f;
            }
            hrMeter.addPara("BatteryPow", fBatteryPow + "V");
            // The four bytes are reversed into text and the first character is dropped. For
            // example, "00012345" becomes "0012345", which is read as 12345 and stored as 123.45.
            String sValue = Conversion.HexByteToStringReverse(new byte[]{data[9], data[10], data[11], data[12]});
            sValue = sValue.substring(1, sValue.length());
            try
            {
                // only record the value when it holds no hex letters
                if(!sValue.matches(".*[a-zA-z].*")){
                    int iValue = Integer.valueOf(sValue);
                    hrMeter.addPara("BalanceDayUsedValue", iValue / 100.0);
                }
            }catch (NumberFormatException npe)
            {
                // Text that passes the letter check but still fails to parse is printed, and
                // BalanceDayUsedValue is left unset.
                npe.printStackTrace();
            }
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
