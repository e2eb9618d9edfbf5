/*
 * Drives the JL water meters through their jobs: the 470 and 433 radio meters, the LoRa meter
 * whose frames are scrambled, and the NB meter. Coded frames carry the current time, so masked
 * zeroes those bytes on a copy before the hex is compared. Replies are built by hand, with
 * checksums from the command's own getFlaseAddChecksum or from byte sums in the test. LoRa replies
 * are packed and scrambled by loraReply or xor14. Each reply is routed with getCmdTypeByReturnCode
 * and decoded into the meter, whose getters or getPara give the result.
 */
package com.velbetix.comm.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velbetix.comm.Exception.SceException;

import com.velbetix.comm.meter.barcode.BarCode12LoRa;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterMeterCmdTool;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterSetProductNoCmd;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JLWaterMetersJobsTest {

    /** Hex of a frame with bytes from..to-1 (the current time) set to 00. */
    static String masked(byte[] frame, int from, int to) {
        // Works on a clone so the caller's frame keeps its time bytes.
        byte[] copy = frame.clone();
        for (int i = from; i < to; i++) copy[i] = 0;
        return Conversion.HexByteToString(copy, copy.length, "");
    }

    static String zeros(int n) {
        // Two hex digits per byte: zeros(6) is 12 characters.
        return new String(new char[n * 2]).replace('\0', '0');
    }

    /** 32-byte 470/433 reply: id 12345678, 2019-5-3 8:7:0, type 0x10, total 123.45, day 10, month 0x000102, status. */
    static byte[] reply32(int head, int status) {
        // Total 393000 = 0x003039 = 12345 hundredths = 123.45; month 020100 = 0x000102 = 258
        // hundredths = 2.58; status lands at byte 27 and byte 31 stays 00 for the checksum.
        byte[] r = Conversion.HexStringToByte("00000000000000007856341200070803357E103930000A02010000"
                + String.format("%02X", status) + "00050000");
        // Callers pass 0xC6 or 0xC5 as the head.
        r[0] = (byte) head;
        return r;
    }

    @Test
    public void jl470GatherValveAndGroup() throws Exception {
        // Nine characters; the ninth is not in the frame, which equals the one built from
        // 12345678.
        JL470WaterMeter meter = new JL470WaterMeter("123456789");
        BaseCommand cmd = meter.getCommand(ECommandType.GatherMeter);
        // Head 46, seven zero bytes, id 78563412 low byte first; bytes 12 to 17 are the send time.
        assertEquals("4600000000000000785634120000000000000000" + zeros(12), masked(cmd.coding(), 12, 18));
        // an 8-character code has no check character: node 1234, device 5678
        assertEquals("4600000000000000785634120000000000000000" + zeros(12),
                masked(new JL470WaterMeter("12345678").getCommand(ECommandType.GatherMeter).coding(), 12, 18));

        byte[] reply = reply32(0xC6, 0x80);
        // Byte 31 is still 00 when the checksum is taken.
        reply[31] = cmd.getFlaseAddChecksum(reply);
        assertTrue(cmd.check(reply.clone()));
        assertEquals(ECommandType.GatherMeter, meter.getCmdTypeByReturnCode(reply));
        cmd.decoding(reply, meter);
        assertEquals("12345678", meter.getProductionNo());
        assertEquals("2019-5-3 8:7:0", meter.getMeterTime());
        assertEquals(123.45f, meter.getTotalUsed(), 0.001);
        assertEquals("10", meter.getStatDate());
        // Status 0x80 reads as 磁干扰 followed by two spaces.
        assertEquals("磁干扰  ", meter.getMeterStatus());
        // a frame with the sent head (no reply bit) is refused even with a right checksum
        byte[] notReply = reply.clone();
        // 0x46 is 0xC6 without the 0x80 bit.
        notReply[0] = 0x46;
        // Byte 31 is cleared first so the new checksum is taken the same way as the first, over an
        // empty sum byte.
        notReply[31] = 0;
        notReply[31] = cmd.getFlaseAddChecksum(notReply);
        assertFalse(cmd.check(notReply));

        ControlValveCmd valve = (ControlValveCmd) meter.getCommand(ECommandType.ControlValve);
        valve.setValveMovement(EValveMovement.on);
        byte[] sent = valve.coding();
        // Valve head 0x24; byte 18 carries 1 for on.
        assertEquals(0x24, sent[0]);
        assertEquals(1, sent[18]);
        byte[] valveReply = sent.clone();
        // The reply is the same frame with the 0x80 bit set on the head: 0x24 | 0x80 = 0xA4.
        valveReply[0] = (byte) 0xA4;
        assertEquals(ECommandType.ControlValve, meter.getCmdTypeByReturnCode(valveReply));
        valve.decoding(valveReply, meter);
        assertEquals(EValveStatus.on, meter.getValve());

        BaseCommand group = meter.getCommand(ECommandType.GroupCmd);
        // Byte 6 is the checksum slot, filled next; month 020100 = 258 hundredths.
        byte[] groupReply = Conversion.HexStringToByte("C50078563412000335 7E 393000 020100".replace(" ", ""));
        groupReply[6] = group.getFlaseAddChecksum(groupReply);
        assertEquals(ECommandType.GroupCmd, meter.getCmdTypeByReturnCode(groupReply));
        assertTrue(group.check(groupReply.clone()));
        group.decoding(groupReply, meter);
        // The group reply's time carries only the date.
        assertEquals("2019-5-3", meter.getMeterTime());
        assertEquals(2.58f, meter.getMonthTotalValue(), 0.001);
    }

    @Test
    public void jl433Gather() throws Exception {
        JL433WaterMeter meter = new JL433WaterMeter("12345678");
        BaseCommand cmd = meter.getCommand(ECommandType.GatherMeter);
        // Head 45 01, id, 01, 5B, the id again, 00 and zeros; bytes 26 to 31 are the send time.
        assertEquals("45017856341201" + "5B" + "7856341200" + zeros(19), masked(cmd.coding(), 26, 32));

        byte[] reply = reply32(0xC5, 0x80);
        // Routing 0xC5 gives the type whose command becomes the second decoder below.
        ECommandType type = meter.getCmdTypeByReturnCode(reply);
        // 0xC5 answers both the single and the group read, which decode the same fields
        for (BaseCommand decoder : new BaseCommand[] {cmd, meter.getCommand(type)}) {
            // Cleared so each pass must set the status itself instead of showing the first pass's
            // text.
            meter.setMeterStatus(null);
            decoder.decoding(reply, meter);
            // The 433 decode spells out four status flags with Y/N marks, where the 470 gave one
            // word.
            assertEquals("磁干扰,正常,正常,正常;Y,N,N,N", meter.getMeterStatus());
            assertEquals("10", meter.getStatDate());
            assertEquals(123.45f, meter.getTotalUsedValue(), 0.001);
            assertEquals(2.58f, meter.getMonthTotalValue(), 0.001);
            assertEquals("2019年5月3日8时", meter.getMeterTime());
        }
    }

    /** A LoRa water meter reply as the meter sends it: packed with the reply control code, then scrambled. */
    static byte[] loraReply(int controlCode, byte[] data) throws Exception {
        // Packed for device 12345678 with 0x10, the byte the LoRa test meters are built with.
        LoRaSinglePackage pack = new LoRaSinglePackage("12345678", (byte) 0x10);
        pack.setControlCode((byte) controlCode);
        byte[] frame = pack.packing(data);
        // Scrambles the frame in place; the tests also run it on coded frames to read them in
        // clear, so the same call undoes itself.
        JLLoRaWaterMeterCmdTool.scretData(frame);
        return frame;
    }

    @Test
    public void jlLoRaGatherValveAndWakeUp() throws Exception {
        JLLoRaWaterMeter meter = new JLLoRaWaterMeter(new BarCode14LoRa("00000123456789"), (byte) 0x10);
        BaseCommand cmd = meter.getCommand(ECommandType.GatherMeter);
        byte[] sent = cmd.coding();
        // coding hands back the frame scrambled; this turns it back before comparing.
        JLLoRaWaterMeterCmdTool.scretData(sent);
        // Bytes 14 to 19 are the send time; only the first 31 bytes are compared.
        assertEquals("68107856341200000001149" + "00F01" + zeros(6) + "0001010100000000000000", masked(sent, 14, 20).substring(0, 62));

        byte[] data = new byte[64];
        // 27 data bytes: 900F, the time 2019050308070000 at bytes 5 to 12, the total 393000 =
        // 123.45 at bytes 24 to 26; the rest of the 64 stay 0.
        System.arraycopy(Conversion.HexStringToByte("900F0105002019050308070000000000000815200700" + "0000" + "393000"), 0, data, 0, 27);
        // 0x81 answers the gather frame's control code 01 with the 0x80 bit set.
        byte[] reply = loraReply(0x81, data);
        assertEquals(ECommandType.GatherMeter, meter.getCmdTypeByReturnCode(reply));
        cmd.decoding(reply, meter);
        assertEquals("2019-05-03 08:07", meter.getMeterTime());
        assertEquals(123.45f, meter.getTotalUsedValue(), 0.001);
        assertEquals(7, meter.getWeakUpTime());

        ControlValveCmd valve = (ControlValveCmd) meter.getCommand(ECommandType.ControlValve);
        valve.setValveMovement(EValveMovement.on);
        sent = valve.coding();
        JLLoRaWaterMeterCmdTool.scretData(sent);
        assertEquals("6810785634120000000404A0170155", Conversion.HexByteToString(sent, 15, ""));
        // 0x84 answers the valve frame's control code 04; the data echoes A017 and 01.
        reply = loraReply(0x84, Conversion.HexStringToByte("A017010055"));
        assertEquals(ECommandType.ControlValve, meter.getCmdTypeByReturnCode(reply));
        valve.decoding(reply, meter);
        assertEquals(EValveStatus.on, meter.getValve());
        // a frame the package refuses leaves the meter as it was
        valve.decoding(Conversion.HexStringToByte("00000000000000000000000000"), meter);
        assertEquals(EValveStatus.on, meter.getValve());

        // Reuses the gather data with command A021 and byte 9 changed from 08 to 09; the decoded
        // wake-up time stays 7.
        data[0] = (byte) 0xA0;
        data[1] = 0x21;
        data[9] = 0x09;
        reply = loraReply(0x81, data);
        // Gather and wake-up replies share control code 0x81, so the route must come from the A021
        // in the data.
        assertEquals(ECommandType.SetWeakUpTime, meter.getCmdTypeByReturnCode(reply));
        meter.getCommand(ECommandType.SetWeakUpTime).decoding(reply, meter);
        assertEquals(7, meter.getWeakUpTime());

        // without a bar code the meter still builds its commands
        assertNotNull(new JLLoRaWaterMeter().getCommand(ECommandType.GatherMeter));
    }

    /** Flips the LoRa meter's XOR by hand: bytes 1 and 10-16 with 0x14, the low byte of 0x78+0x56+0x34+0x12. */
    static byte[] xor14(byte[] frame) {
        // 0x14 is 0x114 cut to a byte; XOR twice restores the frame, so one helper both scrambles
        // replies and unscrambles coded frames.
        frame[1] ^= 0x14;
        for (int i = 10; i < 17; i++) frame[i] ^= 0x14;
        return frame;
    }

    @Test
    public void jlLoRaSetProductNo() throws Exception {
        JLLoRaWaterMeter meter = new JLLoRaWaterMeter(new BarCode14LoRa("00000123456789"), (byte) 0x10);
        JLLoRaWaterSetProductNoCmd cmd = (JLLoRaWaterSetProductNoCmd) meter.getCommand(ECommandType.SetProductNo);
        cmd.setProductNo("00000087654321");
        byte[] sent = xor14(cmd.coding());
        int sum = 0;
        // The sum byte at 35 is the low byte of the sum of bytes 0 to 34, taken in clear.
        for (int i = 0; i < 35; i++) sum += sent[i];
        assertEquals((byte) sum, sent[35]);
        // Bytes 21 to 26 are the send time; the slice below drops hex digits 70 and 71, the sum
        // byte.
        String hex = masked(sent, 21, 27);
        // 00000087654321 goes out as 21 43 65 87 00 00 00, BCD low byte first.
        assertEquals("6810785634120000000118" + "A02F01" + "21436587000000" + zeros(6) + "10" + zeros(7) + "16",
                hex.substring(0, 70) + hex.substring(72));
        cmd.setTotalUsedValue("1.15");
        // 1.15 becomes 115 = 0x73 at byte 28.
        assertEquals(0x73, cmd.coding()[28]); // 115 hundredths, low byte first

        byte[] reply = new byte[77];
        // Head 68 10, id, 000000, control 81, length 0x40 = 64 data bytes; 11 + 64 = 75 bytes are
        // summed into byte 75, and 0x16 ends the frame.
        System.arraycopy(Conversion.HexStringToByte("6810785634120000008140" + "A02F0105002019050308070000000000000815200700"
                + "0000" + "393000" + "00000000" + "020100"), 0, reply, 0, 45);
        sum = 0;
        for (int i = 0; i < 75; i++) sum += reply[i];
        reply[75] = (byte) sum;
        reply[76] = 0x16;
        // Scrambled last, after the sum is taken over the clear bytes.
        xor14(reply);
        ECommandType type = meter.getCmdTypeByReturnCode(reply);
        assertEquals(ECommandType.SetProductNo, type);
        meter.getCommand(type).decoding(reply, meter);
        assertEquals("2019-05-03 08:07", meter.getMeterTime());
        assertEquals(123.45f, meter.getTotalUsedValue(), 0.001);
        // From 020100 at bytes 42 to 44: 258 hundredths.
        assertEquals(2.58f, meter.getCurrMonthValue(), 0.001);
    }

    @Test
    public void jlNBUploadWorkTimeAndEchoes() throws Exception {
        JLNBWaterMeter meter = new JLNBWaterMeter(new BarCode12LoRa("12345678"));
        BaseCommand upload = meter.getCommand(ECommandType.NbUpLoadCmd);
        // The upload command codes no frame; it only decodes what the meter pushes.
        assertNull(upload.coding());
        // FF 13, reply code C5, id 12345678, data with total 393000 = 12345 at bytes 19 to 21,
        // then F2 as the sum byte and BB as the end.
        byte[] reply = Conversion.HexStringToByte("FF13C512345678" + "011234120007080305197E00" + "393000"
                + zeros(9) + "8017" + "F2BB");
        assertEquals(ECommandType.NbUpLoadCmd, meter.getCmdTypeByReturnCode(reply));
        upload.decoding(reply, meter);
        assertEquals(1234, meter.getPara("MonthValue"));
        assertEquals("2019-05-03 08:07:00", meter.getPara("MeterTime"));
        // NB totals come back as whole integers, not hundredths.
        assertEquals(12345, meter.getPara("TotalUsedValue"));
        assertEquals("磁干扰", meter.getPara("MeterStatus"));
        assertEquals("12345678", meter.getPara("barcode"));
        reply[19] ^= 1; // one bit of the total flipped on the way: the sum byte no longer matches
        try {
            // A failed sum throws SceException, and the catch shows the earlier total is kept.
            upload.decoding(reply, meter);
            fail();
        } catch (SceException e) {
            assertEquals(12345, meter.getPara("TotalUsedValue"));
        }

        BaseCommand work = meter.getCommand(ECommandType.NbGatherWorkTime);
        String ff = new String(new char[78]).replace('\0', 'F');
        // 51 request code and id, then 39 FF bytes: 7 + 39 = 46 compared bytes.
        assertEquals("FF135112345678" + ff, Conversion.HexByteToString(work.coding(), 46, ""));
        // 932A carries four nibbles: up start 9, up work 3, down start 2, down work 0xA = 10.
        reply = Conversion.HexStringToByte("FF13D112345678932A" + zeros(8) + "B4BB");
        assertEquals(ECommandType.NbGatherWorkTime, meter.getCmdTypeByReturnCode(reply));
        work.decoding(reply, meter);
        assertEquals(9, meter.getPara("UpStartTime"));
        assertEquals(3, meter.getPara("UpWorkTime"));
        assertEquals(2, meter.getPara("DownStartTime"));
        assertEquals(10, meter.getPara("DownWorkTime"));

        // set base number and set interval: the echoed frame reads back what was sent
        Map<String, Object> para = new HashMap<String, Object>();
        // The base number string is read as hex (0x1234 = 4660), while intervalTime is read as
        // decimal 30.
        para.put("meterBaseNum", "1234");
        para.put("turnTimes", "00");
        para.put("intervalTime", "30");
        BaseCommand base = meter.getCommand(ECommandType.NbESynchronous);
        base.loadPara(para);
        byte[] echo = base.coding();
        // Turns the sent frame into its echo: code 45 becomes B9 at byte 2, and the sum byte rises
        // by the same 0x74 so it still matches modulo 256.
        echo[2] = (byte) 0xB9;
        echo[echo.length - 2] += 0xB9 - 0x45; // the sum byte follows the reply code
        base.decoding(echo, meter);
        assertEquals(0x1234, meter.getPara("MeterBaseNum"));
        BaseCommand gprs = meter.getCommand(ECommandType.NbSetGprsParam);
        gprs.loadPara(para);
        echo = gprs.coding();
        // Same step for GPRS: 38 becomes B8, a rise of 0x80 in both places.
        echo[2] = (byte) 0xB8;
        echo[echo.length - 2] += 0xB8 - 0x38;
        gprs.decoding(echo, meter);
        assertEquals(30, meter.getPara("IntervalTime"));
    }
}
