/*
 * Sends balance and price data with command 0x30 and reads back the meter time and state. loadPara
 * converts a Spare amount and a Price into BCD bytes. coding lays these out with the flag and show
 * flag in a nine-byte data area. decoding stores the reply's time and two state bytes, and accepts
 * only a HuaRunLoRaWanGZGasMeterV1 meter.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeterV1;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.HashMap;
import java.util.Map;

public class HuaRunLoRaWanGZGasMeterV1SynBalanceCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x30;

    private byte flag = 0x00;
    private byte[] spare = new byte[5];
    private byte[] price = new byte[2];
    private byte showFlag = 0x00;

    public HuaRunLoRaWanGZGasMeterV1SynBalanceCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Layout: flag at 0, spare at 1–5, price integer byte at 6, price fraction byte at 7 and
        // show flag at 8.
        byte[] result = new byte[9];
        result[0] = flag;
        for (int i = 0; i < spare.length; i++) {
            result[i + 1] = spare[i];
        }
        result[6] = price[0];
        result[7] = price[1];
        result[8] = showFlag;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (!(meter instanceof HuaRunLoRaWanGZGasMeterV1)) {
            SceException sce = new SceException(this);
            sce.setExMsg("\u8868\u7c7b\u578b\u4e0d\u5339\u914d");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeterV1 hrMeter = (HuaRunLoRaWanGZGasMeterV1) meter;
        byte[] bTime = {data[0], data[1], data[2], data[3], data[4], data[5]};
        hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
        // The state bytes are passed in swapped order, byte 7 first and then byte 6.
        hrMeter.setMeterState(new byte[]{data[7],data[6]});
        hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map<String, Object>) para;
            if (map.get("Flag") != null && map.get("Flag") instanceof Byte) {
                flag = (byte) map.get("Flag");
            }
            if (map.get("Spare") != null && map.get("Spare") instanceof Double) {
                double dTemp = (double) map.get("Spare");
                String sTemp = String.valueOf(dTemp);
                // The sign is stripped here and recorded separately in spare[0] further down.
                String[] sTemps = sTemp.replace("-", "").split("\\.");
                if (sTemps.length == 2) {
                    //整数部分取6位BCD，小数部分取2位BCD
                    String sInt = sTemps[0];
                    String sFloat = sTemps[1];
                    // The integer part is left-padded to six digits or cut to its last six; the
                    // fraction is right-padded or cut to two digits.
                    if (sInt.length() < 6) {
                        for (int i = 0; i < 6 - sTemps[0].length(); i++) {
                            sInt = "0" + sInt;
                        }
                    } else {
                        sInt = sInt.substring(sInt.length() - 6, sInt.length());
                    }
                    if (sFloat.length() < 2) {
                        for (int i = 0; i < 2 - sTemps[1].length(); i++) {
                            sFloat = sFloat + "0";
                        }
                    } else {
                        sFloat = sFloat.substring(0, 2);
                    }
                    // Reading the decimal digit strings as hex packs two BCD digits per byte. For
                    // example, -123.5 becomes "000123" and "50", giving spare[1..4] = 00 01 23 50
                    // and spare[0] = 0x01.
                    byte[] bInt = Conversion.HexStringToByte(sInt);
                    for (int i = 0; i < Math.min(3, bInt.length); i++) {
                        spare[spare.length - 2 - i] = bInt[bInt.length - 1 - i];
                    }
                    spare[spare.length - 1] = Conversion.HexStringToByte(sFloat)[0];
                    //负数时首字节置符号位
                    if (dTemp < 0.0) {
                        spare[0] = 0x01;
                    }
                }
            }
            if (map.get("Price") != null && map.get("Price") instanceof Double) {
                double dTemp = (double) map.get("Price");
                String priceStri = String.valueOf(dTemp);
                String priceTmep[] = priceStri.split("\\.");
                // The integer part and the two-digit fraction are each converted with intDecToBCD.
                // For example, 3.5 gives 3 and "50", that is 50, while a fraction such as .456 is
                // cut to 45.
                int iTemp = Integer.valueOf(priceTmep[0]);
                int iFloat = 0;
                if (priceTmep.length == 2) {
                    //小数部分按两位处理
                    String sPriceFloat = priceTmep[1].length() < 2 ? priceTmep[1] + "0" : priceTmep[1].substring(0, 2);
                    iFloat = Integer.valueOf(sPriceFloat);
                }
                price[0] = Conversion.intDecToBCD(iTemp);
                price[1] = Conversion.intDecToBCD(iFloat);
            }
            // Like Flag, ShowFlag is taken only when it is a Byte.
            if (map.get("ShowFlag") != null && map.get("ShowFlag") instanceof Byte) {
                showFlag = (byte) map.get("ShowFlag");
            }

        }
    }
}
