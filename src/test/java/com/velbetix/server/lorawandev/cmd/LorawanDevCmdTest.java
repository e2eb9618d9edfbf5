/*
 * Exercises the LoRaWAN device commands. ParamTool picks a command class from a frame's code byte.
 * Each command codes a frame from a parameter map given through setParam and decodes an uplink,
 * handing the meter payload to a HandlerForDate. Frames share one layout: 68, a 2-byte sequence,
 * 4-byte barcode, 4-byte task number, the code at byte 11, a 2-byte body length at 12 and 13, the
 * body, then 00, a byte sum and 16. A frame is therefore 17 bytes longer than its body.
 */
package com.velbetix.server.lorawandev.cmd;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.server.lorawandev.cmd.data.cmd01.UploadCmd;
import com.velbetix.server.lorawandev.cmd.data.cmd01.UploadCmdResp;
import com.velbetix.server.lorawandev.cmd.data.cmd02.ActiveCmd;
import com.velbetix.server.lorawandev.cmd.data.cmd03.AgentSetCmd;
import com.velbetix.server.lorawandev.cmd.data.cmd03.AgentSetWlParamCmd;
import com.velbetix.server.lorawandev.cmd.data.cmdff.AgentFFCmd;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;
import com.velbetix.server.lorawandev.cmd.handler.IHandleReturn;
import com.velbetix.server.lorawandev.cmd.tool.ParamTool;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LorawanDevCmdTest {

    /**
     * Holds the last payload the handler received; JUnit makes a new instance for each test
     * method, so it starts empty in every test.
     */
    private final byte[][] handled = new byte[1][];

    /** 记下收到的表计数据,回复 AA BB */
    private final HandlerForDate handler = new HandlerForDate() {
        public IHandleReturn handle(final byte[] returnData) {
            handled[0] = returnData;
            return new IHandleReturn() {
                public byte[] getCode() {
                    return new byte[]{(byte) 0xAA, (byte) 0xBB};
                }

                public long getTimeDelay() {
                    return 0;
                }
            };
        }
    };

    private static Map<String, String> common(String cmdCode) {
        Map<String, String> param = new HashMap<String, String>();
        // Sequence 7 and task 258 go out as 0007 and 00000102, since 258 is 0x102.
        ParamTool.setCommonParam(param, "7", "07520001", "258", cmdCode);
        return param;
    }

    /** 下行无线参数: sf 0C, bw 02, br 01, power 14, crc 01 */
    private static Map<String, String> radio(String cmdCode, String freq) {
        Map<String, String> param = common(cmdCode);
        param.put("freq", freq);
        param.put("sf", "0C");
        param.put("bw", "02");
        param.put("br", "01");
        param.put("power", "14");
        param.put("crc", "01");
        return param;
    }

    private static byte[] frameWithCode(int code) {
        // Seventeen bytes is the length of a frame with an empty body, enough for getCmd to read
        // the code at byte 11.
        byte[] frame = new byte[17];
        frame[0] = 0x68;
        frame[11] = (byte) code;
        return frame;
    }

    @Test
    public void getCmdResolvesEachCode() {
        assertTrue(ParamTool.getCmd(frameWithCode(0x01)) instanceof UploadCmd);
        assertTrue(ParamTool.getCmd(frameWithCode(0x82)) instanceof ActiveCmd);
        // Code 83 resolves to AgentSetCmd, not AgentSetWlParamCmd, and an unknown code such as 05
        // gives null.
        assertTrue(ParamTool.getCmd(frameWithCode(0x83)) instanceof AgentSetCmd);
        assertTrue(ParamTool.getCmd(frameWithCode(0xFF)) instanceof AgentFFCmd);
        assertEquals(null, ParamTool.getCmd(frameWithCode(0x05)));
    }

    @Test
    public void uploadCodeThenDecode() throws SceException {
        Map<String, String> param = common("01");
        param.put("meterPayload", "");
        param.put("time", "00000100");
        param.put("freq", "5021");
        param.put("sf", "0C");
        param.put("bw", "00");
        param.put("br", "01");
        param.put("power", "14");
        param.put("crc", "01");
        UploadCmd cmd = new UploadCmd();
        cmd.setParam(param);
        byte[] payload = {0x11, 0x22, 0x33};
        byte[] frame = Conversion.HexStringToByte(cmd.code(payload, handler));

        // 68 | seq 0007 | barcode 07520001 | task 00000102 | 01 | length 000E | ... | sum | 16
        assertEquals("68000707520001000001020100", Conversion.HexByteToString(frame, 0, 13, ""));
        // Body length 14 is the 3-byte payload, 4 time bytes, 2 frequency bytes and the five radio
        // bytes.
        assertEquals(14, frame[13]);
        assertEquals(17 + 14, frame.length);
        assertEquals(0x16, frame[frame.length - 1]);
        assertTrue(ParamTool.getCmd(frame) instanceof UploadCmd);

        // 上行帧: 68 | 0007 | 07520001 | 00000102 | 01 | 000B | 112233 | time 00000100 rssi FF9C snr 000A | 00 | E4 | 16
        byte[] uplink = Conversion.HexStringToByte("680007075200010000010201000B11223300000100FF9C000A00E416");
        // Here the body of 0B, 11 bytes, is the payload, time, rssi and snr; E4 is 740 mod 256,
        // the sum of every byte before it.
        UploadCmd received = (UploadCmd) ParamTool.getCmd(uplink);
        // The handler is given only the three payload bytes, and deCode returns the code of the
        // handler's result.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, received.deCode(uplink, handler));
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33}, handled[0]);
        assertArrayEquals(new byte[]{0x00, 0x00, 0x01, 0x00}, received.getTime());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0x9C}, received.getRssi());
        assertArrayEquals(new byte[]{0x00, 0x0A}, received.getSnr());
        assertArrayEquals(new byte[]{0x07, 0x52, 0x00, 0x01}, received.getDevBarcode());
        assertArrayEquals(new byte[]{0x00, 0x00, 0x01, 0x02}, received.getTaskNO());
        // the adapter hands the frame to the first command that owns its code
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, new CmdAdapter().deCode(uplink, handler));

        // Byte 20 is the last time byte; flipping one bit of it breaks the sum.
        uplink[20] ^= 0x01;
        try {
            received.deCode(uplink, handler);
            fail("a bad checksum must be refused");
        } catch (SceException e) {
            assertTrue(e.getMessage().contains("校验和不正确"));
        }
    }

    @Test
    public void uploadRespCodesItsParams() {
        // Decimal frequency 5021 goes out as 139D, and the body of 0D, 13 bytes, is the 2-byte
        // payload, the time, the frequency and the radio bytes.
        Map<String, String> param = radio("01", "5021");
        param.put("time", "5A0B1C2D");
        UploadCmdResp resp = new UploadCmdResp();
        resp.setParam(param);

        // 68 | 0007 | 07520001 | 00000102 | 01 | 000D | 5566 | 5A0B1C2D | 5021=139D | 0C 02 01 14 01 | 00 | 17 | 16
        assertEquals("680007075200010000010201000D55665A0B1C2D139D0C02011401001716",
                resp.code(new byte[]{0x55, 0x66}, null));
    }

    @Test
    public void activeCodeThenDecode() throws SceException {
        Map<String, String> param = common("82");
        param.put("barcode", "112233445566");
        param.put("meterPayload", "");
        param.put("weakUptime", "05");
        param.put("onlineTime", "300");
        param.put("freq", "139D");
        param.put("sf", "12");
        param.put("bw", "0");
        param.put("br", "1");
        param.put("power", "20");
        param.put("crc", "1");
        ActiveCmd cmd = new ActiveCmd();
        cmd.setParam(param);
        // Unlike radio(), sf 12 and power 20 are given in decimal and go out as 0C and 14, while
        // freq is given as hex 139D. onlineTime 300, 0x012C, goes out as 2C01 in the 18-byte body
        // that starts at byte 14.
        byte[] frame = Conversion.HexStringToByte(cmd.code(new byte[]{0x01, 0x02}, null));

        // body: barcode(6), payload, weakUptime, onlineTime low byte first, freq, sf, bw, br, power, crc
        assertEquals("11223344556601020" + "52C01139D0C00011401",
                Conversion.HexByteToString(frame, 14, 18, ""));
        assertTrue(ParamTool.getCmd(frame) instanceof ActiveCmd);

        // 上行帧: 68 | 0007 | 07520001 | 00000102 | 82 | 000C | 112233445566 | 0102 | rssi FF9C snr 000A | 00 | 67 | 16
        byte[] uplink = Conversion.HexStringToByte("680007075200010000010282000C1122334455660102FF9C000A006716");
        // Body 0C, 12 bytes, is the barcode, payload, rssi and snr; unlike the upload, deCode here
        // yields the payload itself rather than the handler's AA BB.
        byte[] payload = ParamTool.getCmd(uplink).deCode(uplink, handler);
        assertArrayEquals(new byte[]{0x01, 0x02}, payload);
    }

    @Test
    public void agentSetWlParamCodesWithPayload() {
        Map<String, String> param = radio("83", "139D");
        AgentSetWlParamCmd cmd = new AgentSetWlParamCmd();
        // The body of 08 is 05, frequency 139D and the five radio bytes 0C 02 01 14 01 from
        // radio().
        cmd.setParam(param);

        // 68 | 0007 | 07520001 | 00000102 | 83 | 0008 | 05 139D 0C 02 01 14 01 | 00 | 30 | 16
        assertEquals("680007075200010000010283000805139D0C02011401003016",
                cmd.code(new byte[]{0x55}, null));
    }
}
