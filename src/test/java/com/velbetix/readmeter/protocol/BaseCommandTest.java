/*
 * Tests the checksum and six-byte date-time helpers that BaseCommand provides. The test uses an
 * anonymous subclass whose abstract methods are empty stubs, so only the inherited helpers run.
 */
package com.velbetix.readmeter.protocol;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BaseCommandTest {

    /**
     * The stubs do nothing; none of them is called here.
     */
    private final BaseCommand cmd = new BaseCommand() {
        public byte[] coding() {
            return null;
        }

        public byte[] reCoding() {
            return null;
        }

        public void decoding(byte[] returnCode, BaseMeter meterInfo) {
        }

        public void loadPara(Object obj) {
        }

        public ECommandType getCmdType() {
            return null;
        }
    };

    @Test
    public void checksums() {
        // The bytes are 68 FF 02 01 03 04 16.
        byte[] code = Conversion.HexStringToByte("68FF0201030416");
        // The arguments are start and length, so FF + 02 = 0x101 keeps only its low byte, 0x01.
        assertEquals(0x01, cmd.getFlaseAddChecksum(code, 1, 2));
        // 68+FF+02+01+03+04 = 0x171, low byte 0x71; the mask compares the returned byte as an
        // unsigned int.
        assertEquals(0x71, cmd.getFlaseAddChecksum(code, 0, 6) & 0xff);
        assertEquals(0x71, cmd.getFlaseAddByteCheckSum(code, 0, 6));
        // low byte first words 0x02FF + 0x0301 = 0x0600, then high and low bytes swapped
        assertEquals(0x0006, cmd.getFlaseAddWordChecksum(code, 1, 4));
    }

    @Test
    public void sixByteDateTime() throws SceException {
        byte[] frame = new byte[8];
        // The bytes from index 2 are second 09, minute 1E (30), hour 0E (14) and day 05, then 83
        // 7E, which is 0x7E83 low byte first: 2024 (0x7E8) shifted up four bits with month 3 in
        // the low nibble.
        cmd.get6ByteDateTime(frame, 2, 2024, 3, 5, 14, 30, 9);
        assertEquals("09 1E 0E 05 83 7E ", Conversion.HexByteToString(frame, 2, 6, " "));
        assertEquals("2024-3-5 14:30:9", Conversion.Hex6bytesToInsideTime(frame, 2, 6));
        // Six bytes from position 3 would run past the 8-byte array, so the read returns null.
        assertEquals(null, Conversion.Hex6bytesToInsideTime(frame, 3, 6));
        try {
            // Writing at position 3 must fail the same way, with an SceException and not an array
            // index error.
            cmd.get6ByteDateTime(frame, 3, 2024, 3, 5, 14, 30, 9);
            fail("six bytes do not fit from position 3 of 8");
        } catch (SceException e) {
            assertEquals("保存位置太小不能有效存储", e.getMessage());
        }
    }
}
