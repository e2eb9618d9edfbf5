/*
 * Tests the LoRa tiered-price meter's commands and holds static helpers that other LoRa test
 * classes use. reply wraps data in a frame built by the project's LoRaSinglePackage, and masked
 * blanks the clock and checksum so frames compare as fixed hex. decode checks the routing from
 * getCmdTypeByReturnCode, then decodes with the command of that type. Each test builds a fresh
 * meter, so anything a reply sets is observed only within that test. The group test shows one
 * reply supplying the production number that the next addressed frame carries.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.ILadderPrice;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.*;

public class LoRaTieredPriceJobsTest {

    /** A reply from device 12345678, framed by the project's own package. */
    public static byte[] reply(int type, int ctrl, String data) throws Exception {
        // The address travels low byte first, which is why frames show 78 56 34 12 after the 0x68
        // start and the type byte.
        LoRaSinglePackage p = new LoRaSinglePackage("12345678", (byte) type);
        p.setControlCode((byte) ctrl);
        return p.packing(Conversion.HexStringToByte(data));
    }

    /** The frame in hex with the current time (frame bytes 14-19) and the checksum zeroed. */
    public static String masked(byte[] f) {
        // This works on a copy, so callers can still read the real frame afterwards, as the
        // recharge test does.
        byte[] c = f.clone();
        for (int i = 14; i < 20; i++) c[i] = 0;
        // The second-last byte is the checksum, and the final 0x16 is kept.
        c[c.length - 2] = 0;
        return Conversion.HexByteToString(c, c.length, "");
    }

    public static void decode(BaseMeter meter, byte[] reply, ECommandType type) throws Exception {
        // The type must resolve first, because decoding uses the command fetched from the meter
        // for that type.
        assertEquals(type, meter.getCmdTypeByReturnCode(reply));
        meter.getCommand(type).decoding(reply, meter);
    }

    private static LoRaTieredPriceMeter meter() {
        return new LoRaTieredPriceMeter(new BarCode14LoRa("00000123456789"), (byte) 0x30);
    }

    @Test
    public void gatherSendsStaticTotalLowByteFirst() throws Exception {
        LoRaTieredPriceMeter m = meter();
        LoRaGatherMeterCmd cmd = (LoRaGatherMeterCmd) m.getCommand(ECommandType.GatherMeter);
        // 300 is 0x012C and appears as 2C 01 in the frame.
        cmd.setStaticTotalValue(300);
        assertEquals("6830785634120000000114900F01000000000000020101012C0100000000000016", masked(cmd.coding()));

        decode(m, reply(0x30, 0x81, "900F015202202406011230202406011230120115"
                + "2C01" + "4501" + "40E201" + "00000000" + "102700" + "01" + "00000000" + "000000000000"
                + "0300" + "000000" + "000000000000000000000000" + "0102"), ECommandType.GatherMeter);
        // Low byte first, 2C 01 is 300, 45 01 is 325 hundredths, 40 E2 01 is 123456 hundredths and
        // 10 27 00 is 10000 hundredths.
        assertEquals(300, m.getStaticTotalValue());
        assertEquals(3.25f, m.getPrice(), 0);
        assertEquals(1234.56f, m.getTotalUsedValue(), 0.001);
        assertEquals(100f, m.getSpare(), 0);
        assertEquals("2024-06-01 12:30", m.getNonceDateTime());
        // The status parameter is text, and it must include the closed-valve wording.
        assertTrue(((String) m.getParameters().get(0).get("MeterStatus")).contains("关阀"));
    }

    @Test
    public void valveClosedIsReadFromBit1() throws Exception {
        LoRaTieredPriceMeter m = meter();
        LoRaControlValveCmd cmd = (LoRaControlValveCmd) m.getCommand(ECommandType.ControlValve);
        cmd.setValveMovement(EValveMovement.off);
        byte[] f = cmd.coding();
        assertEquals("6830785634120000000404A01701990516", Conversion.HexByteToString(f, f.length, ""));
        // The status byte 02 has bit 1 set, which must read as a closed valve and record the
        // command as ControlValveOff.
        decode(m, reply(0x30, 0x84, "A017010299"), ECommandType.ControlValve);
        assertEquals(EValveStatus.off, m.getValve());
        assertEquals("ControlValveOff", m.getCmdType());
    }

    @Test
    public void rechargeSendsFenAndCountLowByteFirst() throws Exception {
        LoRaTieredPriceMeter m = meter();
        LoRaRechargeCmd cmd = (LoRaRechargeCmd) m.getCommand(ECommandType.RechargeCmd);
        cmd.setSetRechargeTimes(true);
        cmd.setRechargeTimes(0x0102);
        cmd.setRechargeValue(50.25f);
        byte[] f = cmd.coding();
        assertEquals("683078563412000000041EA04501", masked(f).substring(0, 28));
        // Frame bytes 20 to 22 hold the count flag 01 and the count 0x0102 as 02 01; they are
        // checked before the loop below rewrites f.
        assertEquals("010201", Conversion.HexByteToString(f, 20, 3, ""));
        // 解扰后, 第 23 字节为金额在数据域中的位置
        for (int i = 23; i < f.length - 2; i++) f[i] = (byte) ~(f[i] ^ f[i % 2 == 0 ? 3 : 2]);
        // The offset at byte 23 counts from frame byte 11. The amount 50.25 becomes 5025
        // hundredths, 0x0013A1, read low byte first.
        assertEquals(5025, Conversion.HexByteToIntReverse(f, 11 + f[23], 3));

        // The reply carries the date, state 01, count 02 01 and amount A1 13 00, which is 5025
        // hundredths or 50.25.
        decode(m, reply(0x30, 0x84, "A04501202406011230010201A11300"), ECommandType.RechargeCmd);
        assertEquals("2024-06-01 12:30", m.getNonceDateTime());
        assertEquals(1, m.getRechargeState());
        assertEquals(0x0102, m.getRechargeTimesByNet());
        assertEquals(50.25, m.getTotalRechargeValueByNet(), 0.001);
        assertEquals(0, m.getLogicStatus());
    }

    /** Replies whose bytes 3-8 are a date carry no meter status. */
    @Test
    public void dateRepliesLeaveStatus() throws Exception {
        LoRaTieredPriceMeter m = meter();
        decode(m, reply(0x30, 0x84, "A01601202406011230000000000000"), ECommandType.ElectricalSynchronous);
        decode(m, reply(0x30, 0x84, "A04401202406011230000000000000000000"), ECommandType.SetMeterParameters);
        assertEquals(2024, m.getMeterTimeYear());
        assertEquals(0, m.getLogicStatus());
        assertNull(m.getParameters().get(0).get("MeterStatus"));
    }

    @Test
    public void historyReadsMonthsAfterTheHead() throws Exception {
        LoRaTieredPriceMeter m = meter();
        // History is fetched through the GetTime command, whose frame sends the D1 44 01 code.
        assertEquals("6830785634120000000109D144010000000000000016", masked(m.getCommand(ECommandType.GetTime).coding()));
        // There are twelve two-byte months: 01 23, ten zero months, then 45 67. These must read as
        // 123 and 4567, so the month fields are taken as BCD high byte first, unlike the binary
        // fields elsewhere.
        StringBuilder months = new StringBuilder("0123");
        for (int i = 0; i < 10; i++) months.append("0000");
        decode(m, reply(0x30, 0x81, "D144015200202406011230" + months + "4567" + "240101102700" + "000000000000000000000000"),
                ECommandType.GetTime);
        assertEquals(123f, m.getMonthTotalValue(0), 0);
        assertEquals(4567f, m.getMonthTotalValue(11), 0);
        assertEquals("240101", m.getChangePriceTime1());
        // 10 27 00 is 0x2710, which is 10000.
        assertEquals(10000, m.getChangePriceTotalValue1());
    }

    @Test
    public void changePriceKeepsStartDateAndReadsBcdYear() throws Exception {
        LoRaTieredPriceMeter m = meter();
        LoRaGatherChangePriceCmd cmd = (LoRaGatherChangePriceCmd) m.getCommand(ECommandType.ChangePrice);
        LadderPrice lp = new LadderPrice();
        for (double p : new double[]{3, 3.5, 4, 4.5, 5}) lp.addPrice(p);
        for (double v : new double[]{100, 200, 300, 400}) lp.addInterval(v);
        cmd.setiLadderPriceArray(Collections.<ILadderPrice>singletonList(lp));
        cmd.setChangePriceStartDate("240601");
        cmd.setUseGasType((byte) 1);
        byte[] f = cmd.coding();
        assertEquals("6830785634120000000422A01001000000000000550001240601", masked(f).substring(0, 52));
        // The price bytes are masked by XOR with frame bytes 2 and 3. Undone, bytes 26 and 27 give
        // 2C 01, the first price 3 as 300 hundredths, low byte first.
        assertEquals(0x2C, (f[26] ^ f[2]) & 0xFF);
        assertEquals(0x01, (f[27] ^ f[3]) & 0xFF);

        // The prices 2C01, 5E01, 9001, C201 and F401 are 300 to 500 hundredths, and the bounds
        // 6400, C800, 2C01 and 9001 are 100 to 400. The year bytes 20 24 must read as 2024.
        decode(m, reply(0x30, 0x84, "A01001202406011230521201240601"
                + "2C015E019001C201F4016400C8002C019001" + "000000000000000000000000000000000000" + "00012C01"),
                ECommandType.ChangePrice);
        assertEquals(2024, m.getMeterTimeYear());
        assertEquals(12, m.getMeterTimeHour());
        assertEquals(30, m.getMeterTimeMinute());
        assertEquals("240601", m.getPriceStartDate());
        assertEquals(3.0, m.getLadderPrice().getPrice().get(0), 0);
        // The type 0x30 given at construction is kept after this reply.
        assertEquals(0x30, m.getMeterType());
        assertEquals(1, m.getChangePriceState());
    }

    @Test
    public void groupReplyAddressesTheNextCommand() throws Exception {
        LoRaTieredPriceMeter m = new LoRaTieredPriceMeter();
        byte[] f = m.getCommand(ECommandType.GroupCmd).coding();
        // This meter has no bar code, so only the group reply below can give it an address.
        assertEquals("4504FF30010016", Conversion.HexByteToString(f, f.length, ""));
        // 时间 BCD 24 11 25 12, 单价在 16-17, 结算日总用气量在 18-19
        decode(m, Conversion.HexStringToByte("00785634123024112512" + "40E201" + "002710" + "0145" + "012C"), ECommandType.GroupCmd);
        // The address bytes 78 56 34 12 read back as 12345678.
        assertEquals("12345678", m.getProductionNo());
        assertEquals(2024, m.getMeterTimeYear());
        assertEquals(11, m.getMeterTimeMonth());
        assertEquals(25, m.getMeterTimeDay());
        assertEquals(12, m.getMeterTimeHour());
        assertEquals(1234.56f, m.getTotalUsedValue(), 0.001);
        // Unlike the gather reply, the price 01 45 and the static total 01 2C are read high byte
        // first here, giving 325 and 300. The total 40 E2 01 stays low byte first.
        assertEquals(3.25f, m.getPrice(), 0);
        assertEquals(300, m.getStaticTotalValue());
        // The gather frame built afterwards carries the address taken from the group reply.
        assertEquals("6830785634120000000114", masked(m.getCommand(ECommandType.GatherMeter).coding()).substring(0, 22));
    }

    @Test
    public void refusedReplyIsIgnored() throws Exception {
        LoRaTieredPriceMeter m = meter();
        // Two replies must both leave getCmdType null: a 0x84 gather reply with only its three
        // code bytes, and a 13-byte group reply.
        m.getCommand(ECommandType.GatherMeter).decoding(reply(0x30, 0x84, "900F01"), m);
        m.getCommand(ECommandType.GroupCmd).decoding(Conversion.HexStringToByte("0078563412302406011240E201"), m);
        assertNull(m.getCmdType());
    }
}
