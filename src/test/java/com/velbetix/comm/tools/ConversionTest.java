/*
 * Tests the Conversion helpers by example: hex text to bytes and back, big-endian and reversed
 * integer reads, BCD digit strings and writes, and the checksum of a byte range. One test also
 * captures System.out while three main methods run and checks the hex they print.
 */
package com.velbetix.comm.tools;

import com.velbetix.server.lorawandev.cmd.data.cmd01.UploadCmd;
import com.velbetix.server.lorawandev.test.DoMain;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConversionTest {

    @Test
    public void tryOutMainsPrintTheirHex() throws Exception {
        // Keep the real stream so the finally block can put it back even if a main throws;
        // otherwise later tests would print into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read below.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            DoMain.main(new String[0]);
            com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.Test.main(new String[0]);
            UploadCmd.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // The captured text must start with this hex, so it is the first output of the first main.
        assertTrue(text, text.startsWith("002B"));
        assertTrue(text, text.contains("AF35"));
    }

    @Test
    public void hexStringsAndBytes() {
        // A single space separates byte pairs.
        assertArrayEquals(new byte[]{0x4E, (byte) 0xAF}, Conversion.HexStringToByte("4E AF"));
        // An odd-length string gets a leading zero, so "ABC" reads as 0A BC.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, Conversion.HexStringToByte("ABC"));
        // A doubled separator makes the call return an empty array instead of throwing.
        assertEquals(0, Conversion.HexStringToByte("4E  AF").length);
        // The separator follows every byte, the last one included; 2 is a byte count from index 0.
        assertEquals("4E AF ", Conversion.HexByteToString(new byte[]{0x4E, (byte) 0xAF}, 2, " "));
        // Start 1 with length 1 picks only 0xAF.
        assertEquals("AF", Conversion.HexByteToString(new byte[]{0x4E, (byte) 0xAF}, 1, 1, ""));
        byte[] word = {0x01, 0x02, (byte) 0xFF};
        assertEquals(0x0102FF, Conversion.HexByteToInt(word, 0, 3));
        // Reversed, the same bytes are read low byte first: FF 02 01.
        assertEquals(0xFF0201, Conversion.HexByteToIntReverse(word, 0, 3));
        // Cutting out bytes 1..2 and reversing them gives FF 02, which reads as 0xFF02.
        assertEquals(0xFF02, Conversion.HexByteToInt(Conversion.CutOutByteAndRev(word, 1, 2)));
        // 300 is 0x012C, written big-endian into 3 bytes with a leading zero.
        assertArrayEquals(new byte[]{0x00, 0x01, 0x2C}, Conversion.intToHex(300, 3));
    }

    @Test
    public void bcdDigits() {
        byte[] bcd = {0x12, 0x34, (byte) 0x98};
        assertEquals("123498", Conversion.BCDToString(bcd, 0, 3));
        // Desc swaps the two digits within each byte (12 to 21, 34 to 43, 98 to 89) but keeps the
        // byte order.
        assertEquals("214389", Conversion.BCDToStringDesc(bcd, 0, 3));
        // This range yields an empty string, not an exception.
        assertEquals("", Conversion.BCDToString(bcd, 2, 2));
        assertEquals(123498, Conversion.BCDToIntDec(bcd, 0, 3));
        byte[] written = new byte[4];
        // 1234 is padded to the six digits 001234 and written into bytes 1..3; byte 0 stays
        // untouched.
        Conversion.intDecToBCD(1234, written, 1, 3);
        assertArrayEquals(new byte[]{0x00, 0x00, 0x12, 0x34}, written);
    }

    /** The range's own last byte is its checksum slot and is left out. */
    @Test
    public void checkNumOfARange() {
        // Only bytes 1 and 2 are summed, 0x01 + 0x02 = 0x03; the 0x10 before the range and the
        // 0x7F slot do not count.
        assertEquals(0x03, Conversion.getCheckNum(new byte[]{0x10, 0x01, 0x02, 0x7F, 0x20}, 1, 3));
    }
}
