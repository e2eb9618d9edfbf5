/*
 * Runs the LoRaWAN gas meter commands through request and reply round trips. Each test takes a
 * command from a meter with bar code 012345678901, loads parameters from a key/value list and
 * checks the coded frame. It then packs a reply with a package tool for the same address, checks
 * the reply's command type and decodes it into the meter's parameters. The first tests use the
 * plain meter with and without an AES key. The rest use the GZ meter and its V1 form, whose tool
 * sends the clock in its given order and reads totals high byte first.
 */
package com.velbetix.comm.meter;

import static org.junit.Assert.assertEquals;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode12ZZLoRaWan;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.HuaRunLoRaWanPackageTool;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HuaRunLoRaWanMetersJobsTest {
    private static final String CODE = "012345678901";
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";

    private static String hex(byte[] b) {
        return Conversion.HexByteToString(b, 0, b.length, "");
    }

    /** A reply frame with the given command code, packed by a package tool of the meter's address. */
    private static byte[] reply(BasePackageTool tool, int cmd, String data) {
        tool.setCmdCode((byte) cmd);
        return tool.packing(Conversion.HexStringToByte(data));
    }

    /**
     * Keys sit at even positions and their values follow them, for example "Clock",
     * "240305143010".
     */
    private static BaseCommand command(BaseMeter meter, ECommandType type, Object... kv) throws Exception {
        BaseCommand cmd = meter.getCommand(type);
        Map<String, Object> para = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            para.put((String) kv[i], kv[i + 1]);
        cmd.loadPara(para);
        return cmd;
    }

    /**
     * The type check runs first, so a reply with the wrong code fails before decoding.
     */
    private static void decode(BaseMeter meter, BaseCommand cmd, byte[] reply, ECommandType type) throws Exception {
        assertEquals(type, meter.getCmdTypeByReturnCode(reply));
        cmd.decoding(reply, meter);
    }

    // time, status low/high, battery, total (plain meter: all little-endian), SNR, RSSI
    private static final String PLAIN_DATA = "103014050324" + "2000" + "36" + "56341200" + "05" + "5A";

    @Test
    public void plainGatherWithKeyEncryptsBothWays() throws Exception {
        HuaRunLoRaWanGasMeter meter = new HuaRunLoRaWanGasMeter(new BarCode12ZZLoRaWan(CODE), KEY, 0);
        BaseCommand cmd = command(meter, ECommandType.GatherMeter, "Clock", "240305143010");
        byte[] frame = cmd.coding();
        // The first 9 bytes are the start byte 68, the 6-byte address, command 41 and length 10.
        // With a key, the command code gains 0x40, and the length 16 is one AES block. The frame
        // is 9 + 16 + checksum + end = 27 bytes.
        assertEquals("680123456789014110", hex(frame).substring(0, 18));
        assertEquals(27, frame.length);
        // AES-128-ECB of 10301405032480000000000000000000 under KEY, worked out apart from the library
        assertEquals("BA8F6943492FFA8F4C467A165E095F7A", hex(ByteArrayTools.subBytes(frame, 9, 16)));

        byte[] back = reply(new HuaRunLoRaWanPackageTool(CODE, KEY), 0x81, PLAIN_DATA);
        // The reply code 0x81 gains the same 0x40 flag and appears as C1 at byte 7.
        assertEquals((byte) 0xC1, back[7]);
        decode(meter, cmd, back, ECommandType.GatherMeter);
        assertEquals("20240305143010", meter.getPara("MeterTime"));
        // The total bytes 56 34 12 00 are read low byte first as BCD digits 00123456, which gives
        // 1234.56. The RSSI byte 5A = 90 is reported as -90.
        assertEquals(1234.56, (Double) meter.getPara("TotalUsedValue"), 1e-9);
        assertEquals("3.6V", meter.getPara("BatteryPow"));
        assertEquals(" 阀开", meter.getPara("MeterStatus"));
        assertEquals(-90, meter.getPara("RSSI"));
    }

    @Test
    public void plainGatherWithoutKeyIsClear() throws Exception {
        HuaRunLoRaWanGasMeter meter = new HuaRunLoRaWanGasMeter(new BarCode12ZZLoRaWan(CODE), null, 0);
        BaseCommand cmd = command(meter, ECommandType.GatherMeter, "Clock", "240305143010");
        // The clock goes out byte-reversed: 24 03 05 14 30 10 becomes 10 30 14 05 03 24, with
        // length 06. The checksum 49 is the low byte of the sum of all earlier bytes, 0x249.
        assertEquals("68012345678901010610301405032449" + "16", hex(cmd.coding()));
        decode(meter, cmd, reply(new HuaRunLoRaWanPackageTool(CODE, null), 0x81, PLAIN_DATA), ECommandType.GatherMeter);
        assertEquals(1234.56, (Double) meter.getPara("TotalUsedValue"), 1e-9);
    }

    @Test(expected = SceException.class)
    public void plainReplyWithAWrongChecksumIsRefused() throws Exception {
        HuaRunLoRaWanGasMeter meter = new HuaRunLoRaWanGasMeter(new BarCode12ZZLoRaWan(CODE), null, 0);
        BaseCommand cmd = command(meter, ECommandType.GatherMeter, "Clock", "240305143010");
        byte[] back = reply(new HuaRunLoRaWanPackageTool(CODE, null), 0x81, PLAIN_DATA);
        // Byte 18 is the first total byte: 9 header bytes plus 6 time bytes, 2 status bytes and 1
        // battery byte.
        back[18]++; // total byte 56 becomes 57 on the way; the checksum is left as sent
        cmd.decoding(back, meter);
    }

    private static BasePackageTool gzTool() {
        return new com.velbetix.readmeter.protocol.huarun.lorawan.gz.packgetool.HuaRunLoRaWanPackageTool(CODE, null);
    }

    private static HuaRunLoRaWanGZGasMeter gzMeter() {
        return new HuaRunLoRaWanGZGasMeter(new BarCode12ZZLoRaWan(CODE), null, 0);
    }

    // time, status low/high, battery, total (GZ: high byte first), SNR, RSSI
    private static final String GZ_DATA = "240305143010" + "2000" + "36" + "00123456" + "05" + "5A";

    @Test
    public void gzGatherMeter() throws Exception {
        HuaRunLoRaWanGZGasMeter meter = gzMeter();
        BaseCommand cmd = command(meter, ECommandType.GatherMeter, "Clock", "240305143010");
        // The GZ frame keeps the clock in the order given and uses command 21. Its checksum 69 is
        // the low byte of the byte sum 0x269.
        assertEquals("68012345678901210624030514301069" + "16", hex(cmd.coding()));
        decode(meter, cmd, reply(gzTool(), 0xA1, GZ_DATA), ECommandType.GatherMeter);
        assertEquals("20240305143010", meter.getPara("MeterTime"));
        assertEquals(1234.56, (Double) meter.getPara("TotalUsedValue"), 1e-9);
        assertEquals(" 阀开", meter.getPara("MeterStatus"));
    }

    @Test
    public void gzBroadcastChecksumCoversTheWaitTime() throws Exception {
        // 64+AA+AA+2C+01 = 1E5
        assertEquals("64AAAA2C01E5", hex(command(gzMeter(), ECommandType.GroupCmd, "WaitTime", 300).coding()));
    }

    @Test
    public void gzWarningCloseValveModeReadHasItsOwnCode() throws Exception {
        HuaRunLoRaWanGZGasMeter meter = gzMeter();
        BaseCommand cmd = command(meter, ECommandType.GatherWarningCloseValveMode);
        // The data area is empty, so the length is 00 and the checksum is the low byte of 0x1D3.
        assertEquals("680123456789011100D316", hex(cmd.coding()));
        decode(meter, cmd, reply(gzTool(), 0x91, "01"), ECommandType.GatherWarningCloseValveMode);
        assertEquals(1, meter.getPara("WarningCloseValveMode"));
    }

    @Test
    public void gzSynchronousBalanceReadsHighByteFirst() throws Exception {
        HuaRunLoRaWanGZGasMeter meter = gzMeter();
        BaseCommand cmd = command(meter, ECommandType.SynchronousBalance, "ValveControl", (byte) 1);
        byte[] frame = cmd.coding();
        // The data length 0D = 13 covers 12 zero bytes followed by the valve-control byte 01.
        assertEquals("6801234567890130" + "0D" + "000000000000000000000000" + "01", hex(frame).substring(0, 44));
        // The first 26 hex digits of GZ_DATA are time, status, battery and the 4 total bytes. Here
        // the total 00 12 34 56 is read high byte first.
        decode(meter, cmd, reply(gzTool(), 0x30, GZ_DATA.substring(0, 26)), ECommandType.SynchronousBalance);
        assertEquals("20240305143010", meter.getPara("MeterTime"));
        assertEquals(1234.56, (Double) meter.getPara("TotalUsedValue"), 1e-9);
    }

    @Test
    public void gzValveControlSendsModeAndBarCode() throws Exception {
        HuaRunLoRaWanGZGasMeter meter = gzMeter();
        BaseCommand cmd = command(meter, ECommandType.ControlValveMode, "ValveMode", (byte) 1);
        // The data is mode 01 followed by the 6-byte address, so the length is 07. The checksum 46
        // is the low byte of the sum 0x346.
        assertEquals("68012345678901220701012345678901" + "4616", hex(cmd.coding()));
        decode(meter, cmd, reply(gzTool(), 0xA2, "4000"), ECommandType.ControlValveMode);
        // Status bytes 40 00 decode to the valve-closed text, not the valve-open text seen
        // earlier.
        assertEquals(" 阀闭", meter.getPara("MeterStatus"));
    }

    @Test
    public void v1SynchroniseGoesToTheMeterAndClearsOnlyABadFlipCount() throws Exception {
        HuaRunLoRaWanGZGasMeterV1 meter = new HuaRunLoRaWanGZGasMeterV1(new BarCode12ZZLoRaWan(CODE), null, 0);
        BaseCommand cmd = command(meter, ECommandType.ElectricalSynchronous,
                "meterBaseNum", 1234.56, "setFlag", (byte) 1, "turnTimes", 300);
        // 1234.56 goes out high byte first as 00 12 34 56, then flag 01. turnTimes 300 is sent as
        // 00, followed by six zero bytes, which gives length 0C = 12.
        assertEquals("68012345678901340C" + "00123456" + "01" + "00" + "000000000000" + "9F16", hex(cmd.coding()));
        // The reply is time, then base value before the change (00 10 00 00, expected as 1000.0),
        // then the total, then flip count 03.
        decode(meter, cmd, reply(gzTool(), 0xB4, "240305143010" + "00100000" + "00123456" + "03"),
                ECommandType.ElectricalSynchronous);
        assertEquals("20240305143010", meter.getPara("MeterTime"));
        assertEquals(1000.0, (Double) meter.getPara("BaseValueBefore"), 1e-9);
        assertEquals(1234.56, (Double) meter.getPara("TotalUsedValue"), 1e-9);
        assertEquals(3, meter.getPara("FlipCount"));
    }
}
