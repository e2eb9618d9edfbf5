/*
 * Drives the HuaRun and ZhiDu gas meter classes through whole jobs. A test asks a meter for a
 * command by ECommandType and checks the frame it codes. It then builds the reply the meter would
 * send, checks that getCmdTypeByReturnCode routes it to the same type, decodes it into the meter,
 * and reads the result from the meter's first parameter map. ZhiDu frames are encrypted, so ts
 * gives each meter KEY, and plain and reply decrypt and encrypt with that same KEY. zhiDuJobs
 * holds the checks shared by the TS ZhiDu new meter and the HuaRun pulse meter.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.meter.barcode.BarCode12LoRa;
import com.velbetix.comm.meter.barcode.BarCode12TSGas;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.HuaRunNoUsedCloseValveTimeCmd;
import com.velbetix.readmeter.protocol.huarun.formal.HuaRunGasMeterSetCloseValveTimeCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

/** Jobs of the HuaRun plain, TS ZhiDu new, HuaRun formal and pulse, SY LoRa ZhiDu meters. */
public class HuaRunZhiDuJobsTest {
    /**
     * A 16-byte key written as 32 hex digits, used by ts, plain and reply alike; a frame coded by
     * a meter decrypts here only because the meter was given this same key.
     */
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";
    /**
     * Also the expected value of getMeterTime after a ZhiDu gather, which keeps these twelve
     * digits as sent.
     */
    private static final String T = "202403101230"; // meter time in replies: BCD yyyyMMddHHmm

    /**
     * Sets the key before the test asks for any command, and returns the meter with its own type
     * so the HuaRun subclasses can be built inline.
     */
    private static <M extends TSZhiDuMeterNew> M ts(M m) {
        m.setKey(KEY);
        return m;
    }

    private static BarCode12TSGas bar() {
        // Matches the device number that reply packs with, so replies built here carry this
        // meter's address.
        return new BarCode12TSGas("000123456780"); // device no 12345678
    }

    /** Plain text of a ZhiDu frame: length, command code, data, checksum, zero padding. */
    private static String plain(byte[] frame) {
        // Skips the five-byte head and the one last byte, decrypts the rest with KEY and returns
        // it as hex, so tests index it two digits per byte: substring(0, 6) is the length byte and
        // command code.
        return Conversion.HexByteToString(TSZhiDuNewCmdTools.deEncrypt(ByteArrayTools.subBytes(frame, 5, frame.length - 6), KEY), frame.length - 6, "");
    }

    private static byte[] reply(int code, String data) {
        // Packs the data under the given command code for device 12345678 with KEY, as the meter
        // would send it.
        TSZhiDuNewPackageTool tool = new TSZhiDuNewPackageTool("12345678", KEY);
        tool.setCmdCode(code);
        return tool.packing(Conversion.HexStringToByte(data));
    }

    /** Checks the reply's type, decodes it and returns the meter's parameters. */
    private static Map<String, Object> answer(BaseMeter m, BaseCommand cmd, ECommandType type, byte[] reply) throws Exception {
        // The route is checked before decoding, so a reply that maps to another command fails here
        // instead of being decoded by the wrong one.
        assertEquals(type, m.getCmdTypeByReturnCode(reply));
        cmd.decoding(reply, m);
        // Tests read the first map again after each decode; a refused reply shows as values left
        // unchanged there.
        return m.getParameters().get(0);
    }

    private static String rep(String s, int n) {
        // Fills a fresh array of n NUL characters and swaps each for s: rep("FFFF", 46) gives 184
        // hex digits, 92 bytes.
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void huaRunGatherGroupAndNoUsedCloseValveTime() throws Exception {
        // HuaRun frames in this test are read straight from coding, with no decryption step.
        HuaRunGasMeter m = new HuaRunGasMeter(new BarCode12LoRa("12345678"), (byte) 0x30);
        BaseCommand cmd = m.getCommand(ECommandType.GatherMeter);
        // Of the first 11 coded bytes only five are compared: bar code 12345678 low byte first,
        // then command 0F; the rest hold the current time.
        String frame = Conversion.HexByteToString(cmd.coding(), 11, "");
        assertEquals("785634120F", frame.substring(0, 10)); // time masked
        // Reply: start 68, bar code, command 0F, time 2403101230 read as 2024-03-10 12:30, total
        // 012345, then state byte 02 shown as " 关阀".
        Map<String, Object> p = answer(m, cmd, ECommandType.GatherMeter,
                Conversion.HexStringToByte("68785634120F240310123001234502" + "00"));
        assertEquals("2024-03-10 12:30", p.get("MeterTime"));
        // The gather total loses its leading zero, unlike the group total below.
        assertEquals("12345", p.get("TotalValue"));
        assertEquals(" 关阀", p.get("MeterState"));
        // a reply of meter 87654321 is refused and leaves the values as they were
        p = answer(m, cmd, ECommandType.GatherMeter, Conversion.HexStringToByte("68214365870F250401123009876500" + "00"));
        assertEquals("2024-03-10 12:30", p.get("MeterTime"));
        assertEquals(" 关阀", p.get("MeterState"));

        // group reply: start byte, bar code low byte first, C5; the meter takes that bar code
        m = new HuaRunGasMeter(new BarCode12LoRa("00000000"), (byte) 0x30);
        cmd = m.getCommand(ECommandType.GroupCmd);
        assertEquals("FF30FF", Conversion.HexByteToString(cmd.coding(), 3, ""));
        p = answer(m, cmd, ECommandType.GroupCmd, Conversion.HexStringToByte("6878563412C5240310123001234500" + "00"));
        assertEquals("12345678", m.getBarCode().getDeviceNo());
        assertEquals("2024-03-10 12:30", p.get("MeterTime"));
        assertEquals("012345", p.get("TotalValue"));
        // State byte 00 decodes as " 开阀"; both state texts begin with a space.
        assertEquals(" 开阀", p.get("MeterState"));

        HuaRunNoUsedCloseValveTimeCmd nu = (HuaRunNoUsedCloseValveTimeCmd) m.getCommand(ECommandType.SetNoUsedCloseValveTime);
        nu.setValue();
        nu.setTime(90);
        // Bar code, command 1B, 01, 90 as 5A 00 low byte first, then 8A, the low byte of
        // 78+56+34+12+1B+01+5A+00 = 0x18A.
        assertEquals("785634121B015A008A", Conversion.HexByteToString(nu.coding(), 9, ""));
        // After the command the reply carries only 5A 00, read back as the string "90".
        p = answer(m, nu, ECommandType.SetNoUsedCloseValveTime, Conversion.HexStringToByte("68785634121B5A00" + "00"));
        assertEquals("90", p.get("NoUsedCloseValveTime"));
    }

    /** Gather, group, day ring and month of the ZhiDu meter; the pulse meter runs them too. */
    private static void zhiDuJobs(TSZhiDuMeterNew m) throws Exception {
        BaseCommand cmd = m.getCommand(ECommandType.GatherMeter);
        String pt = plain(cmd.coding());
        // 0C is the length and 900F the command; hex digits 6 to 17 hold the send time and are not
        // compared.
        assertEquals("0C900F", pt.substring(0, 6)); // then the time, masked
        assertEquals("00000000", pt.substring(18, 26));
        // Total 012345 reads as 12345 and the time stays the raw T; the expected status comes from
        // getMeterState(8), so the test ties the status to state byte 08 without fixing its text.
        Map<String, Object> p = answer(m, cmd, ECommandType.GatherMeter,
                reply(0x900f, "0008240301120000" + T + "24011501" + "000100" + "012345" + "78"));
        assertEquals(12345f, m.getTotalUsedValue(), 0);
        assertEquals(T, m.getMeterTime());
        assertEquals(m.getMeterState((byte) 8), m.getMeterStatus());
        assertEquals("3.6V", p.get("BatteryPow"));
        assertEquals("1.20", p.get("MeterVersion"));

        cmd = m.getCommand(ECommandType.GroupCmd);
        // Expected frame 49 06 FF, the meter's own type byte, FF 00; taking that byte from
        // getMeterType lets one check serve both meters that run zhiDuJobs.
        assertEquals("4906FF" + Conversion.HexByteToString(new byte[] { m.getMeterType() }, 1, "") + "FF00",
                Conversion.HexByteToString(cmd.coding(), 6, ""));
        // Group reply built by hand: C5 and the bar code low byte first, then 14 bytes: 0024, time
        // 2403101230, total 054321, 000100 and a checksum placeholder at byte 18.
        byte[] g = Conversion.HexStringToByte("C578563412" + "0024" + "2403101230" + "054321" + "000100" + "00");
        // The checksum is taken over the whole clear frame while byte 18 is still 0, and before
        // encryption.
        g[18] = Conversion.getCheckNum(g);
        // Only bytes 5 to 18 are encrypted; they are joined with the five clear head bytes and a 0
        // byte.
        byte[] frame = ByteArrayTools.addBytes(TSZhiDuNewCmdTools.encrypt(ByteArrayTools.subBytes(g, 5, 14), KEY),
                new byte[] { g[0], g[1], g[2], g[3], g[4], 0 }, 5);
        p = answer(m, cmd, ECommandType.GroupCmd, frame);
        assertEquals("12345678", m.getProductionNo());
        // The group decode prefixes 20 to the five time bytes and stores the total as a float,
        // 54321.
        assertEquals("202403101230", p.get("MeterTime"));
        assertEquals(54321f, p.get("TotalUsedValue"));

        // day ring: pointer 3, so the ring starts at slot 2; slot values are i*i in logical order
        cmd = m.getCommand(ECommandType.GatherMeterDay);
        // 02 is the length byte, A045 the day-ring command.
        assertEquals("02A045", plain(cmd.coding()).substring(0, 6));
        // Slot k holds ((k+9)%11)², so with the ring starting at slot 2 the reading at logical
        // position j is j²: slot 2 holds 0, slot 3 holds 1, slot 1 holds 100.
        StringBuilder ring = new StringBuilder();
        for (int k = 0; k < 11; k++)
            ring.append(String.format("%06d", ((k + 9) % 11) * ((k + 9) % 11)));
        // Data: T, date 240310, pointer 03, then the eleven six-digit readings.
        p = answer(m, cmd, ECommandType.GatherMeterDay, reply(0xa045, T + "24031003" + ring));
        // Eleven readings give ten days, each the difference of neighbours, (j+1)² − j² = 2j+1:
        // 20240302 is 1 and 20240311 is 19.
        Map<String, String> days = new HashMap<String, String>();
        for (int i = 0; i < 10; i++)
            days.put(String.format("202403%02d", 2 + i), String.valueOf(2 * i + 1));
        assertEquals(days, p.get("DayValue"));

        // month ring: March, so the ring starts at slot 3; the current total follows the ring
        cmd = m.getCommand(ECommandType.GatherMeterMonth);
        // 08 is the length byte, A046 the month-ring command.
        assertEquals("08A046", plain(cmd.coding()).substring(0, 6));
        // Twelve slots with slot k holding ((k+9)%12)²; March puts the start at slot 3, which
        // holds 0, and the current total 000144 = 12² serves as the thirteenth reading.
        ring = new StringBuilder();
        for (int k = 0; k < 12; k++)
            ring.append(String.format("%06d", ((k + 9) % 12) * ((k + 9) % 12)));
        p = answer(m, cmd, ECommandType.GatherMeterMonth, reply(0xa046, "202403101230" + ring + "000144"));
        // Thirteen readings give twelve months: the oldest, 202303, is 1 − 0 and the newest,
        // 202402, is 144 − 121 = 23; the year in the key rolls over when i + 2 reaches 12, at i =
        // 10.
        Map<String, String> months = new HashMap<String, String>();
        for (int i = 0; i < 12; i++)
            months.put(String.format("%d%02d", 2023 + (i + 2) / 12, (i + 2) % 12 + 1), String.valueOf(2 * i + 1));
        assertEquals(months, p.get("MonthValue"));
    }

    @Test
    public void tsZhiDuNewJobs() throws Exception {
        zhiDuJobs(ts(new TSZhiDuMeterNew(bar(), (byte) 0x30)));
    }

    @Test
    public void aCommandKeepsItsMetersKey() throws Exception {
        // This command is made while its meter holds KEY.
        BaseCommand cmd = ts(new TSZhiDuMeterNew(bar(), (byte) 0x30)).getCommand(ECommandType.GatherMeterDay);
        TSZhiDuMeterNew other = new TSZhiDuMeterNew(bar(), (byte) 0x30);
        // A second meter with another key builds the same kind of command afterwards; the first
        // command must still code under KEY for plain to find 02A045.
        other.setKey("0F0E0D0C0B0A09080706050403020100");
        other.getCommand(ECommandType.GatherMeterDay);
        assertEquals("02A045", plain(cmd.coding()).substring(0, 6));
    }

    @Test
    public void huaRunFormalCloseValveTimeAndReason() throws Exception {
        HuaRunGasMeterFormal m = ts(new HuaRunGasMeterFormal(bar(), (byte) 0x30));
        HuaRunGasMeterSetCloseValveTimeCmd cmd = (HuaRunGasMeterSetCloseValveTimeCmd) m.getCommand(ECommandType.SetCloseValveTime);
        // 0x012345 goes out low byte first as 45 23 01, after 09 A0 1A 03.
        cmd.setCloseTime(0x012345);
        cmd.setCloseCount(3);
        assertEquals("09A01A034523010300", plain(cmd.coding()).substring(0, 18));
        // The reply echoes 45 23 01 and the count, which decode back to 0x012345 and 3 as
        // integers.
        Map<String, Object> p = answer(m, cmd, ECommandType.SetCloseValveTime, reply(0xa01a, "4523010300"));
        assertEquals(0x012345, p.get("CloseValveTime"));
        assertEquals(3, p.get("CloseValveCount"));

        // report point: 01, the time (masked), then the three Frequency bytes as given
        BaseCommand fp = m.getCommand(ECommandType.SetFrequencyPoint);
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("Frequency", new byte[] { 0x11, 0x22, 0x33 });
        fp.loadPara(para);
        String pt = plain(fp.coding());
        // 0C length, A022 command, 01; hex digits 8 to 19 are the masked send time and 20 to 25
        // the three frequency bytes, copied unchanged.
        assertEquals("0CA02201", pt.substring(0, 8));
        assertEquals("112233", pt.substring(20, 26));
        // Only the recorded command type is checked for this reply.
        answer(m, fp, ECommandType.SetFrequencyPoint, reply(0xa022, "01" + T + "112233"));
        assertEquals("SetFrequencyPoint", m.getCmdType());

        // reason 0x20 is the HuaRun 无用气关阀, not the ZhiDu 大流量关阀
        BaseCommand reason = m.getCommand(ECommandType.GatherCloseValveReason);
        assertEquals("02A048", plain(reason.coding()).substring(0, 6));
        // After T come three records, each a four-byte date and a reason byte (20, 08, 01), then
        // three open times; Reason1 and Date1 come from the first record.
        p = answer(m, reason, ECommandType.GatherCloseValveReason,
                reply(0xa048, T + "0301123020" + "0228100008" + "0220090001" + "03021230" + "03011300" + "02211000"));
        Map<String, String> r = (Map<String, String>) p.get("CloseValveReason");
        assertEquals(" 无用气关阀", r.get("Reason1"));
        assertEquals(" 远程关阀", r.get("Reason2"));
        assertEquals("03011230", r.get("Date1"));
        assertEquals("03021230", ((Map<String, String>) p.get("OpenValveTime")).get("Date1"));
    }

    @Test
    public void huaRunPulseJobs() throws Exception {
        // Built with 0xA6 and run through the same ZhiDu jobs before its own.
        HuaRunGasMeterPulse m = ts(new HuaRunGasMeterPulse(bar(), (byte) 0xA6));
        zhiDuJobs(m);

        // hour ring: pointer 1, so the ring starts at slot 1, 48 hours before the start hour
        BaseCommand cmd = m.getCommand(ECommandType.GatherHourValue);
        // 08 is the length byte, A044 the hour-ring request.
        assertEquals("08A044", plain(cmd.coding()).substring(0, 6));
        // Data: T, start 03-10 12 with pointer 01, then 48 two-byte slots. Slot 1 holds 2C01 =
        // 0x012C = 300 hundredths and every other slot is FFFF, which yields no entry, so the map
        // holds one hour: 3.00 at 03-08 12.
        Map<String, Object> p = answer(m, cmd, ECommandType.GatherHourValue,
                reply(0xa044, T + "03101201" + "FFFF2C01" + rep("FFFF", 46)));
        Map<String, String> hours = new HashMap<String, String>();
        hours.put("03-08 12", "3.00");
        assertEquals(hours, p.get("HourValue"));

        // base value 1234.56 m³ = 0x01E240, low byte first; flip flag 1, flip count 2
        cmd = m.getCommand(ECommandType.ElectricalSynchronous);
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("meterBaseNum", 1234.56);
        para.put("setFlag", (byte) 1);
        para.put("turnTimes", 2);
        cmd.loadPara(para);
        // 07 length, A01B, the base value as hundredths 40 E2 01, flip flag 01, flip count 02.
        assertEquals("07A01B40E2010102", plain(cmd.coding()).substring(0, 16));
        // Reply: T, the base before as 40E201 = 1234.56, the total 50C301 = 0x01C350 = 115536
        // hundredths = 1155.36, flip count 02.
        p = answer(m, cmd, ECommandType.ElectricalSynchronous, reply(0xa01b, T + "40E201" + "50C301" + "02"));
        assertEquals(T, p.get("MeterTime"));
        assertEquals(1234.56, p.get("BaseValueBefore"));
        assertEquals(1155.36, p.get("TotalUsedValue"));
        assertEquals(2, p.get("FlipCountAfter"));
    }

    @Test
    public void syGatherAndRecharge() throws Exception {
        SYLoRaZhiDuGasMeter m = ts(new SYLoRaZhiDuGasMeter(bar(), (byte) 0x30));
        BaseCommand cmd = m.getCommand(ECommandType.GatherMeter);
        assertEquals("0C900F", plain(cmd.coding()).substring(0, 6));
        // After the gather fields: mode 01 (表端预付费), recharged 10270000 = 10000 hundredths = 100.0,
        // spent E8030000 = 1000 = 10.0, spare F4010080 with the top bit as sign = −5.0, price 2C01
        // = 300 = 3.0, count 0200 = 2, all low byte first.
        Map<String, Object> p = answer(m, cmd, ECommandType.GatherMeter, reply(0x900f, "0000240301120000" + T
                + "24011501" + "00000100" + "00012345" + "01" + "10270000" + "E8030000" + "F4010080" + "2C01" + "0200" + "78"));
        // Unlike the ZhiDu gather, the SY decode stores the total and BlanceDateValue as integers.
        assertEquals(12345, p.get("TotalUsedValue"));
        assertEquals(100, p.get("BlanceDateValue"));
        assertEquals("表端预付费", p.get("MeasureMode"));
        assertEquals(100.0, p.get("RechargeTotalValue"));
        assertEquals(10.0, p.get("TotalUsedMoney"));
        assertEquals(-5.0, p.get("SpareMoney"));
        assertEquals(3.0, p.get("Price"));
        assertEquals(2, p.get("RechargeCount"));

        cmd = m.getCommand(ECommandType.RechargeCmd);
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("RechargeCountFlag", (byte) 1);
        para.put("RechargeCount", 300);
        para.put("RechargePos", 1);
        para.put("RechargeValue", 10000);
        para.put("RechargeArea", new byte[] { 0x11, 0x22 });
        cmd.loadPara(para);
        String pt = plain(cmd.coding());
        assertEquals("1EA021", pt.substring(0, 6)); // then the time, masked
        // Flag 01, count 300 as 2C01, position 01, value 10000 as 10270000, area 1122, then twelve
        // zero bytes; hex digits 6 to 17 are the send time.
        assertEquals("012C0101102700001122" + rep("00", 12), pt.substring(18, 62));
        // Reply: time, 01, count 2C01, recharged 20A10700 = 500000 hundredths = 5000.0, spare
        // 10270080 = sign bit with 10000 = −100.0.
        p = answer(m, cmd, ECommandType.RechargeCmd, reply(0xa021, "202403101230" + "01" + "2C01" + "20A10700" + "10270080"));
        assertEquals("2024-03-10 12:30", p.get("MeterTime"));
        assertEquals(300, p.get("RechargeCount"));
        assertEquals(5000.0, p.get("RechargeTotalValue"));
        assertEquals(-100.0, p.get("SpareMoney"));

        // spare money goes out as the replies carry it, sign bit and magnitude: -5.00 is F4 01 00 80
        cmd = m.getCommand(ECommandType.SwitchMeasureMode);
        para.clear();
        para.put("SpareMoney", -5.0);
        cmd.loadPara(para);
        // Hex digits 52 to 59 are plain-text bytes 26 to 29.
        assertEquals("F4010080", plain(cmd.coding()).substring(52, 60));
    }

    @Test
    public void syUploadIsReadWithTheMetersKey() throws Exception {
        String key = "0F0E0D0C0B0A09080706050403020100";
        SYLoRaZhiDuGasMeter m = new SYLoRaZhiDuGasMeter(bar(), (byte) 0x30);
        m.setKey(key);
        // state, battery 3.6, time, total 12345, balance 100, freeze time, recharged 100.00, spent 10.00, spare -5.00, count 2
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Conversion.HexStringToByte(key), "AES"));
        // The single trailing 00 brings the body to 32 bytes, two whole AES blocks, as NoPadding
        // requires.
        byte[] body = aes.doFinal(Conversion.HexStringToByte("0024" + "2403101230" + "00012345" + "00000100" + "0800"
                + "10270000" + "E8030000" + "F4010080" + "0200" + rep("00", 1)));
        // Frame: C6 00, the bar code low byte first, the encrypted body, end byte 16.
        byte[] frame = Conversion.HexStringToByte("C600" + "78563412" + Conversion.HexByteToString(body, body.length, "") + "16");
        // Decoded directly, without answer's type check.
        m.getCommand(ECommandType.UploadSy).decoding(frame, m);
        Map<String, Object> p = m.getParameters().get(0);
        assertEquals("12345678", p.get("BARCODE"));
        assertEquals("3.6V", p.get("BatteryPow"));
        assertEquals("202403101230", m.getMeterTime());
        assertEquals(12345, p.get("TotalUsedValue"));
        assertEquals(100, p.get("BlanceDateValue"));
        assertEquals(-5.0, p.get("SpareMoney"));
        assertEquals(2, p.get("RechargeCount"));
    }
}
