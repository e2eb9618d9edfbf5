/*
 * Tests the HM pulse meter with the LoRa helpers from LoRaTieredPriceJobsTest, and publishes the
 * GATHER and GROUP reply data that the IC-card and LW meter tests reuse. It covers a gather round
 * trip, and a group request and reply followed by an addressed gather. It also routes group
 * replies by head and length for both this meter and LoRaIcCardGasMeter, and turns the
 * twelve-month history rings from two reply layouts.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.comm.meter.LoRaIcCardGasMeter;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import org.junit.Test;

import java.util.Map;

import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.decode;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.masked;
import static com.velbetix.readmeter.protocol.lora.LoRaTieredPriceJobsTest.reply;
import static org.junit.Assert.*;

public class HMPulseZhiDuJobsTest {

    /** Gather reply data of a 0x52 meter: valve closed, battery 3.6 V, 1234.56 used, 100.00 left. */
    public static final String GATHER = "900F015202202406011230" + "2024060112" + "24" + "120115" + "2C01" + "4501"
            + "40E201" + "00000000" + "102700" + "00" + "00000000" + "000000000000" + "0300" + "000000"
            + "000000000000000000000000" + "0102";

    /** Group reply of meter 12345678: valve closed, 2024-06-01 12h, 1234.56 used, 100.00 left, 3.25. */
    public static final String GROUP = "0002785634125224060112" + "40E201" + "102700" + "4501" + "2C01";

    @Test
    public void gather() throws Exception {
        HMPulseZhiDuMeter m = new HMPulseZhiDuMeter(new BarCode14LoRa("00000123456789"), (byte) 0x52);
        assertEquals("6830785634120000000114900F0100000000000000010101000000000000000016",
                masked(m.getCommand(ECommandType.GatherMeter).coding()));
        decode(m, reply(0x30, 0x81, GATHER), ECommandType.GatherMeter);
        Map<String, Object> p = m.getParameters().get(0);
        assertEquals(EValveStatus.off, m.getValve());
        // MeterTime comes from 202406011230 and NonceDateTime from 2024060112, both padded out to
        // seconds.
        assertEquals("2024-06-01 12:30:00", p.get("MeterTime"));
        assertEquals("2024-06-01 12:00:00", p.get("NonceDateTime"));
        // The battery byte 0x24 is 36 tenths of a volt.
        assertEquals(3.6f, m.getBatteryValue(), 0.001);
        assertEquals(1234.56f, m.getTotalUsedValue(), 0.001);
        assertEquals(100f, m.getSpare(), 0);
        // This count is read from 03 00, low byte first.
        assertEquals(3, m.getRechargeTimesByNet());
    }

    @Test
    public void groupThenNextCommand() throws Exception {
        HMPulseZhiDuMeter m = new HMPulseZhiDuMeter((byte) 0x52);
        byte[] f = m.getCommand(ECommandType.GroupCmd).coding();
        // The group request carries the meter type 0x52 at byte 3, where the tiered meter's frame
        // had 0x30.
        assertEquals("4504FF52FF0016", Conversion.HexByteToString(f, f.length, ""));
        decode(m, Conversion.HexStringToByte(GROUP), ECommandType.GroupCmd);
        assertEquals("12345678", m.getProductionNo());
        assertEquals("2024-06-01 12:00:00", m.getMeterTime());
        assertEquals(1234.56f, m.getTotalUsedValue(), 0.001);
        // In this group reply, 45 01 and 2C 01 are read low byte first, giving 325 and 300.
        assertEquals(3.25f, m.getPrice(), 0);
        assertEquals(300, m.getStaticTotalValue());
        assertEquals("6830785634120000000114", masked(m.getCommand(ECommandType.GatherMeter).coding()).substring(0, 22));
    }

    /** Group replies open with 0xC5 and are 17, 18 or 22 bytes; an 18-byte valve reply stays a valve reply. */
    @Test
    public void groupRepliesAreRoutedByTheirHead() throws Exception {
        // The head is 17 bytes: C5, one byte, four address bytes, the type, four clock bytes, then
        // two three-byte totals.
        String head = "C502785634125224060112" + "40E201" + "102700";
        // LoRaIcCardGasMeter fits this array, so both classes run through the same routing checks.
        for (HMPulseZhiDuMeter m : new HMPulseZhiDuMeter[]{new HMPulseZhiDuMeter((byte) 0x52), new LoRaIcCardGasMeter((byte) 0x52)}) {
            decode(m, Conversion.HexStringToByte(head), ECommandType.GroupCmd);
            assertEquals(1234.56f, m.getTotalUsedValue(), 0.001);
            decode(m, Conversion.HexStringToByte(head + "03"), ECommandType.GroupCmd);
            decode(m, Conversion.HexStringToByte(head + "4501" + "2C01" + "05"), ECommandType.GroupCmd);
            // The 22-byte form adds the price, the static total and a last byte that is read as
            // the flip count.
            assertEquals(5, m.getFlipCountAfterChange());
            // This 18-byte frame has the same length as the extended group reply, but it opens
            // with 0x68 instead of 0xC5, so it must route as a valve reply.
            assertEquals(ECommandType.ControlValve, m.getCmdTypeByReturnCode(
                    Conversion.HexStringToByte("683078563412000000" + "84" + "05" + "A017010299" + "88" + "16")));
        }
    }

    /** On a fresh meter the 12-month rings turn by the reply's own month (2024-03-20), settlement day BCD 25. */
    @Test
    public void monthRingsTurnByTheReplyMonth() throws Exception {
        HMPulseZhiDuMeter m = new HMPulseZhiDuMeter(new BarCode14LoRa("00000123456789"), (byte) 0x52);
        StringBuilder two = new StringBuilder(), three = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            two.append(String.format("%02X00", i));
            three.append(String.format("%02X0000", i));
        }
        // Byte 0x35 = 53 matches the data that follows: 11 head bytes, 24 month bytes, then 6 and
        // 12 more.
        decode(m, Conversion.HexStringToByte("683078563412000000" + "81" + "35" + "D144015200202403201230" + two
                + "240101102700" + "000000000000000000000000" + "1E" + "16"), ECommandType.GetTime);
        Map<String, Object> p = m.getParameters().get(0);
        // The slots hold 1 to 12 and the reply month is 3, so 2023-03 to 2024-02 start from the
        // fourth slot and wrap round, giving 4 and then 3.
        assertEquals("4", p.get("202303"));
        assertEquals("3", p.get("202402"));

        m = new HMPulseZhiDuMeter(new BarCode14LoRa("00000123456789"), (byte) 0x52);
        // Here 0x34 counts 52 data bytes with three-byte months, and 0x25 is the settlement day.
        decode(m, Conversion.HexStringToByte("683078563412000000" + "81" + "34" + "A046015200202403201230" + three
                + "000000" + "05" + "25" + "BB" + "16"), ECommandType.GatherMeterMonth);
        p = m.getParameters().get(0);
        // Three-byte months are hundredths, so 4 shows as 0.04.
        assertEquals("0.04", p.get("202303"));
        assertEquals("0.03", p.get("202402"));
        // The day byte 0x25 reads as BCD, giving 25 rather than 37.
        assertEquals(25, m.getMonthStaticDay());
    }
}
