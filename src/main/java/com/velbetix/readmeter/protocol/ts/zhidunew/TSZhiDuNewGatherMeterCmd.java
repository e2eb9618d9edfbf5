/*
 * Main reading command. The request carries a date field, a set flag, a statistics day and two
 * balance-day bytes, which callers configure through the setters before coding. After unpacking,
 * the reply holds the state byte at 3, the before-check time at 4-9, the meter time at 10-15, the
 * battery at 16, the balance date at 17-18, the month statistics date at 19, the balance value at
 * 20-22, the total at 23-25 and the version at 26. Unlike the sibling commands, an unpack failure
 * here propagates as SceException.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

public class TSZhiDuNewGatherMeterCmd extends GatherMeterCmd {
    protected TSZhiDuNewPackageTool packageTool;
    /**
     * setBlanceDayFlag sets bit 0 and setStatisDayFlag sets bit 1. Bits accumulate over calls and
     * nothing here clears them, so a reused instance keeps earlier bits.
     */
    private byte setFlag;
    private byte statisDay;
    private byte[] balanceDay = new byte[2];

    public TSZhiDuNewGatherMeterCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0x900f);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Layout: six date bytes at 0-5, the flag at 6, statisDay at 7 and balanceDay at 8-9;
        // fields never set go out as zero.
        byte[] result = new byte[10];
        TSZhiDuNewCmdTools.insertDateBCD(result, 0);
        result[6] = setFlag;
        result[7] = statisDay;
        result[8] = balanceDay[0];
        result[9] = balanceDay[1];
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        readData = packageTool.unPacking(readData);
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        tsMeter.setCmdType(getCmdType().toString());
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        tsMeter.setMeterStatus(tsMeter.getMeterState(readData[3]));

        para.put("BeforeCheckTime", Conversion.HexByteToString(readData, 4, 6, ""));
        tsMeter.setMeterTime(Conversion.HexByteToString(readData, 10, 6, ""));
        // The battery byte is in tenths of a volt, so 36 becomes "3.6V".
        para.put("BatteryPow", String.format("%.1f", (readData[16] / 10f)) + "V");
        para.put("BlanceDate", Conversion.HexByteToString(readData, 17, 2, ""));
        para.put("MonthStatisDate", Conversion.HexByteToString(readData, 19, 1, ""));

        String bance = Conversion.HexByteToString(readData, 20, 3, "");
        // The first hex digit of the three bytes is dropped, leaving five digits; for example,
        // "012345" becomes "12345", and any F in the remainder turns it into "0".
        bance = bance.substring(1, bance.length());
        if (bance.contains("F")) bance = "0";
        para.put("BlanceDateValue", bance);

        String value = Conversion.HexByteToString(readData, 23, 3, "");
        // The total follows the same rule of dropping the first digit, but only when isLegalData
        // accepts the six-digit string; otherwise the previous total stays.
        if (TSZhiDuNewCmdTools.isLegalData(value))
            tsMeter.setTotalUsedValue(Integer.valueOf(value.substring(1,value.length())));

        // Masking with 0xff reads the version byte unsigned, so 0x96 (150) becomes "1.50".
        float f = (readData[26] & 0xff) / 100f;
        String str = String.format("%.2f", f);
        para.put("MeterVersion", str);
    }

    public void setBlanceDayFlag() {
        setFlag |= 0X01;
    }

    public void setStatisDayFlag() {
        setFlag |= 0X02;
    }

    /**
     * The string is parsed as hex and only its first byte is kept, so "15" gives 0x15; a null or
     * empty string leaves the previous value.
     */
    public void setStatisDay(String statisDay) {
        if (statisDay != null && !statisDay.equals("")) {
            this.statisDay = Conversion.HexStringToByte(statisDay)[0];
        }
    }

    /**
     * Only the first two bytes are copied, and a shorter array is ignored.
     */
    public void setBalanceDay(byte[] balanceDay) {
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
