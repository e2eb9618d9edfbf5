/*
 * Builds the balance-sync frame (code 0x16) and parses the meter's reply. loadPara fills the
 * balance date, balance amount, recharge date, recharge amount and a valve control byte, and
 * coding concatenates them into a 13-byte payload for the package tool. decoding reads the reply
 * as a status report: meter time, meter state, battery voltage and total usage, each stored as a
 * meter parameter.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

public class HuaRunLoRaWanGasMeterSynchronousBalanceCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;

    private byte codeCmd = 0x16;
    /**
     * The arrays start zero-filled. loadPara replaces the array references rather than copying
     * into them.
     */
    private byte[] lastBalanceDate = new byte[2];
    private byte[] lastBalanceMoney = new byte[4];
    private byte[] lastRechargeDate = new byte[2];
    private byte[] lastRechargeMoney = new byte[4];
    private byte valveControl = 0x00;

    public HuaRunLoRaWanGasMeterSynchronousBalanceCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // Layout: bytes 0-1 balance date, 2-5 balance amount, 6-7 recharge date, 8-11 recharge
        // amount, 12 valve control. Arrays from loadPara must hold at least the 2 or 4 bytes read
        // here or an index throws; any extra bytes are not sent.
        byte[] result = new byte[13];
        result[0] = lastBalanceDate[0];
        result[1] = lastBalanceDate[1];
        result[2] = lastBalanceMoney[0];
        result[3] = lastBalanceMoney[1];
        result[4] = lastBalanceMoney[2];
        result[5] = lastBalanceMoney[3];
        result[6] = lastRechargeDate[0];
        result[7] = lastRechargeDate[1];
        result[8] = lastRechargeMoney[0];
        result[9] = lastRechargeMoney[1];
        result[10] = lastRechargeMoney[2];
        result[11] = lastRechargeMoney[3];
        result[12] = valveControl;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter baseMeter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (baseMeter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) baseMeter;
            // The first six bytes arrive in reverse order. They are flipped before being turned to
            // text and prefixed with "20", so the stored time starts from its most significant
            // byte.
            byte[] bTime = {data[5], data[4], data[3], data[2], data[1], data[0]};
            hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
            // The two state bytes are also swapped, byte 7 first, before the meter keeps them as
            // its state.
            hrMeter.setMeterState(new byte[]{data[7], data[6]});
            hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
            try {
                // The text of byte 8 is parsed as a decimal and divided by 10, so text "36" gives
                // 3.6V. Text that does not parse is printed and BatteryPow is left unset.
                String sTemp = Conversion.HexByteToString(data, 8, 1, "");
                float fBatteryPow = (Integer.valueOf(sTemp) / 10f);
                hrMeter.addPara("BatteryPow", fBatteryPow + "V");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The four usage bytes become text in reverse order, and the first character is
            // dropped. For example, "00012345" becomes 12345, stored as 123.45. With a letter
            // among the digits TotalUsedValue is left unset.
            String	sValue = Conversion.HexByteToStringReverse(new byte[] { data[9], data[10], data[11], data[12] });
            sValue = sValue.substring(1, sValue.length());
            if (!sValue.matches(".*[a-zA-z].*"))
                hrMeter.addPara("TotalUsedValue", Integer.valueOf(sValue)/100.0);
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map == null || map.size() <= 0) {
                return;
            }
            if (map.get("LastBalanceDate") != null) {
                if (map.get("LastBalanceDate") instanceof byte[]) {
                    lastBalanceDate = (byte[]) map.get("LastBalanceDate");
                }
            }
            if ((map.get("LastBalanceMoney") != null) && map.get("LastBalanceMoney") instanceof byte[]) {
                lastBalanceMoney = (byte[]) map.get("LastBalanceMoney");
            }
            if ((map.get("LastRechargeDate") != null) && map.get("LastRechargeDate") instanceof byte[]) {
                lastRechargeDate = (byte[]) map.get("LastRechargeDate");

            }
            if ((map.get("LastRechargeMoney") != null) && map.get("LastRechargeMoney") instanceof byte[]) {
                lastRechargeMoney = (byte[]) map.get("LastRechargeMoney");
            }
            if ((map.get("ValveControl") != null) && map.get("ValveControl") instanceof Byte) {
                valveControl = (Byte) map.get("ValveControl");
            }

        }
    }
}
