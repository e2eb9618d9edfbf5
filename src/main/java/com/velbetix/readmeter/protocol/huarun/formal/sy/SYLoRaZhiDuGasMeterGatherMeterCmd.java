/*
 * Meter-reading command for the SY LoRa gas meter. It reuses the parent's package tool and
 * overrides the request and reply layouts. Callers may set a statistics day and a settlement day,
 * each with its own bit in setFlag. coding sends those values after a six-byte BCD clock. decoding
 * unframes the reply and fills the meter's status, clock, battery, dates, usage, money totals,
 * price, recharge count and version.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

//LoRa燃气表抄表指令
public class SYLoRaZhiDuGasMeterGatherMeterCmd extends TSZhiDuNewGatherMeterCmd {
    /**
     * Bit 0 marks the settlement day and bit 1 the statistics day; each setter sets its bit, so
     * calling one again keeps it set.
     */
    private byte setFlag;//0000 0011
    /**
     * Stored as the first byte of the parsed hex string given to setStatisDay.
     */
    private byte statisDay;
    private byte[] balanceDay = new byte[2];

    public SYLoRaZhiDuGasMeterGatherMeterCmd(TSZhiDuNewPackageTool packageTool) {
        super(packageTool);
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Offsets: 0–5 clock, 6 flag bits, 7 statistics day, 8–9 settlement day.
        byte[] result = new byte[10];
        TSZhiDuNewCmdTools.insertDateBCD(result,0);
        result[6] = setFlag;
        result[7] = statisDay;
        result[8] = balanceDay[0];
        result[9] = balanceDay[1];

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // A framing error propagates to the caller. The cast below throws ClassCastException for
        // other meter types.
        readData = this.packageTool.unPacking(readData);

        SYLoRaZhiDuGasMeter syMeter = (SYLoRaZhiDuGasMeter) meter;
        syMeter.setCmdType(this.getCmdType().toString());

        syMeter.setMeterStatus(syMeter.getMeterState(readData[3]));
        syMeter.addParameters("MeterStatus", syMeter.getMeterState(readData[3]));
        syMeter.addParameters("BeforeCheckTime", Conversion.HexByteToString(readData, 4, 6, ""));

        // Unlike the price commands, the clock is stored here as the raw twelve-digit hex string,
        // without reformatting.
        syMeter.setMeterTime(Conversion.HexByteToString(readData, 10, 6, ""));
        syMeter.addParameters("MeterTime", Conversion.HexByteToString(readData, 10, 6, ""));
        // The battery byte is in tenths of a volt, so 36 becomes "3.6V".
        syMeter.addParameters("BatteryPow", String.format("%.1f", (float)(readData[16] / 10.0f)) + "V");
        syMeter.addParameters("BlanceDate", Conversion.HexByteToString(readData, 17, 2, ""));
        syMeter.addParameters("MonthStatisDate", Conversion.HexByteToString(readData, 19, 1, ""));

        // Four bytes give eight hex digits, and the first digit is dropped; for example "00012345"
        // becomes "0012345", which parses to 12345. Any F sets the value to 0, and any other hex
        // letter makes Integer.valueOf throw NumberFormatException.
        String bance = Conversion.HexByteToString(readData, 20, 4, "");
        bance = bance.substring(1, bance.length());

        if (bance.contains("F")) {
            bance = "0";
        }

        syMeter.addParameters("BlanceDateValue", Integer.valueOf(bance));
        String value = Conversion.HexByteToString(readData, 24, 4, "");

        // Total usage is stored only when the helper accepts the string, and its first digit is
        // dropped the same way.
        if (TSZhiDuNewCmdTools.isLegalData(value)) {
            //第一位为数值类型
            int totalUseValue = Integer.valueOf(value.substring(1, value.length()));
            syMeter.setTotalUsedValue(totalUseValue);
            syMeter.addParameters("TotalUsedValue", totalUseValue);
        }

        syMeter.addParameters("MeasureMode", syMeter.getMeasureMode(readData[28]));
        // Money fields are in hundredths; four reverse-order bytes at offsets 29 and 33.
        syMeter.addParameters("RechargeTotalValue", Conversion.HexByteToIntReverse(readData, 29, 4) / 100.0);
        syMeter.addParameters("TotalUsedMoney", Conversion.HexByteToIntReverse(readData, 33, 4) / 100.0);

        // Bytes 37–40 are reordered to 40, 39, 38, 37, with the top bit of byte 40 cleared and
        // used as the sign. For example 0x10, 0x27, 0x00, 0x80 gives 0x2710 = 10000, so -100.0.
        double dSpareMoney = Conversion.HexByteToInt(new byte[] {
                (byte) (readData[40] & 0x7F), readData[39], readData[38], readData[37] }, 0, 4) / 100.0;

        if ((readData[40] & 0x80) == 0x80) {
            dSpareMoney *= -1;
        }

        syMeter.addParameters("SpareMoney", dSpareMoney);

        syMeter.addParameters("Price", Conversion.HexByteToIntReverse(readData, 41, 2) / 100.0);
        syMeter.addParameters("RechargeCount", Conversion.HexByteToIntReverse(readData, 43, 2));

        // The version byte is read unsigned and divided by 100, so 0x78 (120) becomes "1.20".
        float f = (readData[45] & 0xff) / 100.0f;
        String str = String.format("%.2f", f);
        syMeter.addParameters("MeterVersion", str);
    }

    @Override
    public void setBlanceDayFlag() {
        // Marks the settlement day as set. The bit stays set for this instance, since nothing
        // clears it.
        this.setFlag |= 0x01;
    }

    @Override
    public void setStatisDayFlag() {
        this.setFlag |= 0x02;
    }

    @Override
    public void setStatisDay(String statisDay) {
        // Null or empty input leaves the previous value. "15" is stored as 0x15.
        if (statisDay != null && !statisDay.equals("")) {
            this.statisDay = Conversion.HexStringToByte(statisDay)[0];
        }
    }

    @Override
    public void setBalanceDay(byte[] balanceDay) {
        // Input shorter than two bytes is ignored silently; a null array throws
        // NullPointerException. Only the first two bytes are copied.
        if (balanceDay.length >= this.balanceDay.length) {
            this.balanceDay[0] = balanceDay[0];
            this.balanceDay[1] = balanceDay[1];
        }
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.GatherMeter;
    }
}
