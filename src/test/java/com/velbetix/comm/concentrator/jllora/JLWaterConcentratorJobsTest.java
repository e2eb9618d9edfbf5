/*
 * Runs the concentrator's commands through full request and reply round trips. Each test takes a
 * command from a concentrator with bar code 12345678 and checks the sent frame as hex. It then
 * builds a reply, either with the concentrator package tool or by hand, and checks that
 * getCmdTypeByReturnCode maps the reply back to that command. Finally it decodes the reply into
 * the concentrator or a target meter. Helpers build reply frames, AES-encrypted meter records and
 * a callback that marks each bar code as a 0xD1 gas meter with the test key.
 */
package com.velbetix.comm.concentrator.jllora;

import static org.junit.Assert.assertEquals;

import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.meter.barcode.BarCode12LoRa;
import com.velbetix.comm.meter.barcode.BarCode14LoRa;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorGatherHistoryDataCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetIpCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorUpLoadCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConentratorGroupCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.UploadCmdCallBack;
import com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter.JLLoRaWaterMeterCmdTool;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class JLWaterConcentratorJobsTest {

    /**
     * These are the 17 frame bytes that follow the start, code and length bytes. The concentrator
     * bar code 12345678 sits right after the first byte.
     */
    static final String HEAD = "10" + "12345678" + "0000000000000000" + "00000000";

    /**
     * Each test builds a fresh concentrator, so parameters left by one decode can't reach another
     * test.
     */
    static JLWaterConcentrator concentrator() {
        JLWaterConcentrator c = new JLWaterConcentrator();
        c.setBarCode(new BarCode12LoRa("12345678"));
        return c;
    }

    /** A concentrator reply frame with the given code around the payload. */
    static byte[] reply(int code, byte[] payload) {
        // A new tool per call, so the code set here doesn't affect any other frame.
        JLWaterConcentratorPackageTool tool = new JLWaterConcentratorPackageTool();
        tool.setCmdCode((byte) code);
        return tool.packing(payload);
    }

    static String hex(byte[] b) {
        return Conversion.HexByteToString(b, b.length, "");
    }

    @Test
    public void checkTimeAndSubCodes() throws Exception {
        JLWaterConcentrator c = concentrator();
        BaseCommand cmd = c.getCommand(ECommandType.CheckTime);
        byte[] sent = cmd.coding();
        // Bytes 22 to 27 are zeroed so the comparison doesn't depend on their sent values. The
        // frame is 20 header bytes, 07 10, six data bytes and the end byte, which makes 29 bytes,
        // matching 0x1D in byte 2.
        for (int i = 22; i < 28; i++) sent[i] = 0;
        assertEquals("68331D" + HEAD + "0710" + "000000000000" + "16", hex(sent));

        // The payload starts with 87 10, the request's 07 10 with the high bit set. The remaining
        // bytes are expected to decode into the meter time 201905030807.
        byte[] r = reply(0xB3, Conversion.HexStringToByte("8710201905030807"));
        assertEquals(ECommandType.CheckTime, c.getCmdTypeByReturnCode(r));
        cmd.decoding(r, c);
        assertEquals("201905030807", c.getMeterTime());

        // The same 0xB3 code with other leading bytes selects other command types, so the sub-code
        // decides the type.
        assertEquals(ECommandType.SetWeakUpTime, c.getCmdTypeByReturnCode(reply(0xB3, Conversion.HexStringToByte("B31005"))));
        assertEquals(ECommandType.SetVendorMeterNO, c.getCmdTypeByReturnCode(reply(0xB3, Conversion.HexStringToByte("B110"))));
    }

    @Test
    public void groupReadsAMeterThroughTheConcentrator() throws Exception {
        JLWaterConcentrator c = concentrator();
        JLLoRaWaterMeter meter = new JLLoRaWaterMeter(new BarCode14LoRa("00000123456789"), (byte) 0x10);
        // The cast to JLWaterConentratorGroupCmd is needed for setTargetMeter, which ties the
        // reply to this meter.
        JLWaterConentratorGroupCmd cmd = (JLWaterConentratorGroupCmd) c.getCommand(ECommandType.GroupCmd);
        cmd.setTargetMeter(meter);
        // The total is 0x21 = 33 bytes: 20 header bytes, 7 request bytes, 5 zero bytes and the end
        // byte.
        assertEquals("681821" + HEAD + "4504FF75FF0016" + "0000000000" + "16", hex(cmd.coding()));

        byte[] meterReply = Conversion.HexStringToByte("C500785634121020190503393000000000");
        // The meter reply goes through scretData in place before it is wrapped. The production
        // number 12345678 comes from bytes 78 56 34 12, which are stored low byte first.
        JLLoRaWaterMeterCmdTool.scretData(meterReply);
        byte[] r = reply(0x98, meterReply);
        assertEquals(ECommandType.GroupCmd, c.getCmdTypeByReturnCode(r));
        // The decoded values land on the target meter, not on the concentrator passed in.
        cmd.decoding(r, c);
        assertEquals("12345678", meter.getProductionNo());
        assertEquals("2019-05-03", meter.getMeterTime());
        assertEquals(123.45f, meter.getTotalUsedValue(), 0.001);
    }

    @Test
    public void uploadOfSeveralMeters() throws Exception {
        JLWaterConcentrator c = concentrator();
        BaseCommand cmd = c.getCommand(ECommandType.NOPowerUpLoadCmd);
        // The total is 0x1A = 26 bytes: 20 header bytes, 5 zero data bytes and the end byte.
        assertEquals("68DC1A" + HEAD + "0000000000" + "16", hex(cmd.coding()));

        // The payload is 2 leading bytes, then 4 records of 45 bytes each, 2 + 4 * 45 = 182. Each
        // record has an 11-byte head and then 32 bytes encrypted under the test key.
        byte[] payload = new byte[182];
        payload[1] = 0x05;
        for (int i = 0; i < 4; i++) {
            byte[] plain = Conversion.HexStringToByte("00361905030807" + "0000100" + i + "000000000000000000000000000000000000000000");
            byte[] record = Conversion.HexStringToByte("0000000000C600" + "0" + i + "000000");
            // The last head byte before 000000 is 0i, which gives the bar code 0000000i expected
            // below.
            System.arraycopy(record, 0, payload, 2 + i * 45, record.length);
            System.arraycopy(TSZhiDuNewCmdTools.encrypt(plain, "000102030405060708090A0B0C0D0E0F"), 0, payload, 2 + i * 45 + 11, 32);
        }
        byte[] r = reply(0x63, payload);
        assertEquals(ECommandType.NOPowerUpLoadCmd, c.getCmdTypeByReturnCode(r));
        cmd.decoding(r, c);
        List<Map<String, Object>> meters = (List<Map<String, Object>>) c.getPara("UpLoadMeters");
        for (int i = 0; i < 4; i++) {
            assertEquals("0000000" + i, meters.get(i).get("BARCODE"));
            // A total of 1000 + i can only come from the encrypted block of record i, so this
            // checks both the decryption and the record order.
            assertEquals(1000 + i, meters.get(i).get("TotalUsedValue"));
        }
        // Decoding the uploaded meters must leave the concentrator's own bar code unchanged.
        assertEquals("12345678", c.getBarCode().getCode());
    }

    static final String KEY = "000102030405060708090A0B0C0D0E0F";

    /** A concentrator frame built by hand: 68, code, whole length, HEAD, payload, 16. */
    static byte[] frame(int code, byte[] payload) {
        // The frame is the payload plus 21 bytes: start, code, length, 17 HEAD bytes and end. The
        // whole length is written into a single byte.
        byte[] f = new byte[payload.length + 21];
        f[0] = 0x68;
        f[1] = (byte) code;
        f[2] = (byte) f.length;
        System.arraycopy(Conversion.HexStringToByte(HEAD), 0, f, 3, 17);
        System.arraycopy(payload, 0, f, 20, payload.length);
        f[f.length - 1] = 0x16;
        return f;
    }

    /**
     * Puts a 27-byte record at 'at': a 5-byte record head, then a meter frame of frameHead followed
     * by plain in one AES-128 (ECB) block under KEY.
     */
    static void record(byte[] payload, int at, String frameHead, byte[] plain) throws Exception {
        // AES-128 in ECB mode with no padding, so plain must be a multiple of 16 bytes. Only the
        // first 16 cipher bytes are copied.
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Conversion.HexStringToByte(KEY), "AES"));
        byte[] head = Conversion.HexStringToByte(frameHead);
        // Bytes at to at + 4 are left as they are, as the record head. The meter frame head starts
        // at at + 5, and the cipher block follows it directly.
        System.arraycopy(head, 0, payload, at + 5, head.length);
        System.arraycopy(aes.doFinal(plain), 0, payload, at + 5 + head.length, 16);
    }

    /** Types every bar code as a 0xD1 gas meter with KEY. */
    static Map<String, Object> gasMeters() {
        Map<String, Object> para = new HashMap<String, Object>();
        // The first callback method adds the type and key to each bar-code map. The list-returning
        // method returns null here.
        para.put("CallBack", new UploadCmdCallBack() {
            public void decodingCmd(Object key) {
                ((Map<String, Object>) key).put("MeterType", (byte) 0xD1);
                ((Map<String, Object>) key).put("Key", KEY);
            }
            public List<BaseMeter> decodingCmd(byte[] data, int start, ECommandType t, int count, String type) {
                return null;
            }
        });
        return para;
    }

    @Test
    public void uploadedRecordsDecodeTheirMeters() throws Exception {
        JLWaterConcentrator c = concentrator();
        // 0x5C upload: C6, device number, state, then battery, time, BCD total in the block;
        // block byte 13 is the sum of the 6 head bytes and block bytes 0..12: 0x61 + 3 * i
        byte[] payload = new byte[6 + 54];
        payload[1] = (byte) 0xF5;
        // Records start at offset 6 and are 27 apart: 5 head bytes, a 6-byte frame head and 16
        // cipher bytes. The payload ends at 6 + 54 = 60.
        for (int i = 0; i < 2; i++) {
            record(payload, 6 + i * 27, "C6" + "7" + i + "563412" + "00",
                    Conversion.HexStringToByte("24190503080" + i + "00123" + i + "000000" + "00" + (i == 0 ? "61" : "64") + "0000"));
        }
        byte[] r = frame(0x5C, payload);
        ECommandType type = c.getCmdTypeByReturnCode(r);
        assertEquals(ECommandType.UpLoadCmd, type);
        JLWaterConcentratorUpLoadCmd up = (JLWaterConcentratorUpLoadCmd) c.getCommand(type);
        up.loadPara(gasMeters());
        // The decoder is told there are two records of 27 bytes each, which matches the layout
        // built above.
        up.setCount(2);
        up.setPakageNUm(27);
        up.decoding(r, c);
        List<TSZhiDuMeterNew> meters = (List<TSZhiDuMeterNew>) c.getPara("UpLoadMeters");
        for (int i = 0; i < 2; i++) {
            assertEquals("20190503080" + i, meters.get(i).getMeterTime());
            assertEquals(1230 + i, meters.get(i).getTotalUsedValue(), 0.001);
        }

        // C7 history read: C5, device number, then the block of state, battery, time, BCD total and a sum byte
        JLWaterConcentratorGatherHistoryDataCmd history = (JLWaterConcentratorGatherHistoryDataCmd) c.getCommand(ECommandType.ReadHistory);
        Map<String, Object> para = gasMeters();
        // The history command takes its record count from the parameter map instead of setCount.
        para.put("MeterCount", 2);
        history.loadPara(para);
        history.setPakageNUm(27);
        // The payload is 4 leading bytes, two 27-byte records starting at offsets 4 and 31, and
        // one spare byte. Here the frame head is 5 bytes, so each block starts at at + 10.
        payload = new byte[4 + 54 + 1];
        for (int i = 0; i < 2; i++) {
            byte[] plain = Conversion.HexStringToByte("0024190503080" + i + "00456" + i + "000000" + "000000");
            int sum = 0xC5 + 0x12 + 0x34 + 0x56 + 0x70 + i;
            // Adding signed bytes gives the same low 8 bits as an unsigned sum, and the byte cast
            // below keeps only those bits.
            for (int j = 0; j < 13; j++) sum += plain[j];
            plain[13] = (byte) sum;
            record(payload, 4 + i * 27, "C5" + "7" + i + "563412", plain);
        }
        r = frame(0xC7, payload);
        assertEquals(ECommandType.ReadHistory, c.getCmdTypeByReturnCode(r));
        history.decoding(r, c);
        // The asserts show the list now holds the meters from the history decode, not the earlier
        // upload.
        meters = (List<TSZhiDuMeterNew>) c.getPara("UpLoadMeters");
        for (int i = 0; i < 2; i++) {
            assertEquals("20190503080" + i, meters.get(i).getMeterTime());
            assertEquals(4560 + i, meters.get(i).getTotalUsedValue(), 0.001);
        }
    }

    @Test
    public void gatherByPackageNoKeepsMetersBeforeAnEmptySlot() throws Exception {
        JLWaterConcentrator c = concentrator();
        BaseCommand cmd = c.getCommand(ECommandType.GatherDataByPackageNo);
        Map<String, Object> para = new HashMap<String, Object>();
        // 300 is 0x012C, and these two bytes are the whole data area of the request. The length
        // 0x17 = 23 is 20 header bytes, 2 data bytes and the end byte.
        para.put("PackageNumber", 300);
        para.put("PackageCount", 2);
        para.put("CallBack", new UploadCmdCallBack() {
            public void decodingCmd(Object key) {
                Map<String, Object> map = (Map<String, Object>) key;
                // Only the bar code 12345678 gets a meter type, so the other slots stay untyped.
                if ("12345678".equals(map.get("Key"))) map.put("MeterType", (byte) 0xD1);
            }
            public List<BaseMeter> decodingCmd(byte[] data, int start, ECommandType t, int count, String type) {
                return null;
            }
        });
        cmd.loadPara(para);
        assertEquals("685A17" + HEAD + "012C" + "16", hex(cmd.coding()));

        byte[] payload = new byte[198];
        // The first slot holds package number 01 2C, 7 zero bytes and bar code bytes 78 56 34 12.
        // Every later slot in the 198 bytes is left empty.
        System.arraycopy(Conversion.HexStringToByte("012C" + "00000000000000" + "78563412"), 0, payload, 0, 13);
        byte[] r = reply(0xDA, payload);
        assertEquals(ECommandType.GatherDataByPackageNo, c.getCmdTypeByReturnCode(r));
        cmd.decoding(r, c);
        // The current package number is read back from the first two reply bytes, 0x012C = 300.
        assertEquals(300, c.getPara("PackageNoCurr"));
        List<BaseMeter> meters = (List<BaseMeter>) c.getPara("UpLoadMeters");
        assertEquals(1, meters.size());

        // eight records a package: the meter in the eighth is read too
        para.put("PackageCount", 8);
        cmd.loadPara(para);
        // The payload is 2 package-number bytes, 8 slots of 28 bytes and 2 trailing bytes. The bar
        // code is placed 7 bytes into the eighth slot, at 2 + 7 * 28 + 7 = 205.
        payload = new byte[2 + 8 * 28 + 2];
        System.arraycopy(Conversion.HexStringToByte("012C"), 0, payload, 0, 2);
        System.arraycopy(Conversion.HexStringToByte("78563412"), 0, payload, 2 + 7 * 28 + 7, 4);
        cmd.decoding(reply(0xDA, payload), c);
        // A meter found only in the last slot is still collected, which gives a list of exactly
        // one.
        assertEquals(1, ((List<BaseMeter>) c.getPara("UpLoadMeters")).size());
    }

    @Test
    public void setIp() throws Exception {
        JLWaterConcentrator c = concentrator();
        JLWaterConcentratorSetIpCmd cmd = (JLWaterConcentratorSetIpCmd) c.getCommand(ECommandType.SetIP);
        cmd.setIp("192.168.1.10");
        String ip = hex(Conversion.StringToASCII("192.168.001.010"));
        // The total is 0x2B = 43 bytes: 20 header bytes, 08 10 01, 15 address bytes, 4 zero bytes
        // and the end byte.
        assertEquals("68332B" + HEAD + "081001" + ip + "00000000" + "16", hex(cmd.coding()));

        // The reply repeats the sub-code with the high bit set, so 08 becomes 88, the same way 07
        // became 87 for the time check.
        byte[] r = reply(0xB3, Conversion.HexStringToByte("881001" + ip + "00000000"));
        assertEquals(ECommandType.SetIP, c.getCmdTypeByReturnCode(r));
        cmd.decoding(r, c);
        assertEquals("192.168.001.010", c.getIpAddr());
    }
}
