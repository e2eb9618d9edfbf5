/*
 * Tests the BJ470ValueCPUMeter commands: a gather that joins three reply packages into month and
 * day usage arrays, a day value above 127, and valve control. Replies are a head byte, a package
 * number and hex data. run and hex build the expected value sequences as hex text, so the arrays
 * the meter fills can be compared in one step.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velbetix.comm.meter.BJ470ValueCPUMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.barcode.BarCode12;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;

public class BJ470ValueJobsTest {

	private final BJ470ValueCPUMeter meter = new BJ470ValueCPUMeter(new BarCode12("012345678901"));

	/** A reply: head at 0, package number at 1, data from 2. */
	private static byte[] reply(int head, int pkg, String data) {
		// Both head and package are written as two hex digits before the data.
		return Conversion.HexStringToByte(String.format("%02X%02X", head, pkg) + data);
	}

	/** Values first+1 .. last, each as a hex number of the given width. */
	private static String run(int first, int last, String format) {
		StringBuilder sb = new StringBuilder();
		// The loop writes i + 1, so run(0, 11, "%04X") gives 0001 through 000B.
		for (int i = first; i < last; i++)
			sb.append(String.format(format, i + 1));
		return sb.toString();
	}

	private static String hex(int[] values, String format) {
		StringBuilder sb = new StringBuilder();
		for (int v : values)
			sb.append(String.format(format, v));
		return sb.toString();
	}

	/** Command, package, the last six bytes of the barcode low byte first; the time at 8..13 is not compared. */
	private static void assertHead(int head, int second, byte[] f) {
		// The bar code 012345678901 gives the bytes 01 23 45 67 89 01; low byte first they become
		// 01 89 67 45 23 01.
		assertEquals(String.format("%02X%02X", head, second) + "018967452301", Conversion.HexByteToString(f, 0, 8, ""));
	}

	@Test
	public void gatherJoinsThreePackages() throws Exception {
		BaseCommand cmd = meter.getCommand(ECommandType.GatherMeter);
		// Package 1 carries months 1 to 11 as two-byte values, package 2 carries month 12 and days
		// 1 to 45 as single bytes, and package 3 carries days 46 to 60 and then the meter time.
		String[] data = {
				"1122334455667788" + "010203040506" + "0000012345678901" + "0003E8" + "000064" + "FFFFF619"
						+ "01010000" + "0100" + run(0, 11, "%04X"),
				run(11, 12, "%04X") + "000000000000" + "00" + "02010000" + "0200" + run(0, 45, "%02X"),
				run(45, 60, "%02X") + "000000" + "00" + "202401020304" };
		for (int p = 1; p <= 3; p++) {
			// The same command codes each package; its second byte counts 1, 2, 3.
			assertHead(0x41, p, cmd.coding());
			cmd.decoding(reply(0x41, p, data[p - 1]), meter);
		}
		assertEquals("1122334455667788", meter.getMeterNo());
		// 0003E8 is 1000.
		assertEquals(1000, meter.getTotalPurchaseVolume());
		assertEquals(9.25f, meter.getTotalUsedValue(), 0);
		// 990.75 is the purchase of 1000 minus the 9.25 used.
		assertEquals(990.75f, meter.getSpare(), 0);
		assertEquals(run(0, 12, "%04X"), hex(meter.getTotalMonthUsedVolume(), "%04X"));
		assertEquals(run(0, 60, "%02X"), hex(meter.getTotalDayUsedVolume(), "%02X"));
		assertEquals("02010000", meter.getDayStartDate());
		assertEquals("202401020304", meter.getInsideTime());
	}

	@Test
	public void dayUsageAbove127StaysPositive() throws Exception {
		// package 2: month 12, backup, checksum, day start, sequence, cycle (15 bytes), then day 0 = 0x96
		meter.getCommand(ECommandType.GatherMeter).decoding(reply(0x41, 2, String.format("%030d96%088d", 0, 0)), meter);
		// 0x96 is 150 unsigned; read as a signed byte it would be -106.
		assertEquals(150, meter.getTotalDayUsedVolume()[0]);
	}

	@Test
	public void valveIsWrittenAndReadAtByte1() throws Exception {
		BJ470ValueControlValueCmd cmd = (BJ470ValueControlValueCmd) meter.getCommand(ECommandType.ControlValve);
		cmd.setValveMovement(EValveMovement.off);
		// Valve off is written as 2 in the byte that holds the package number in gather frames.
		assertHead(0x33, 2, cmd.coding());
		byte[] r = reply(0xB3, 1, "");
		assertEquals(ECommandType.ControlValve, meter.getCmdTypeByReturnCode(r));
		cmd.decoding(r, meter);
		// The valve state is taken from the reply (byte 1 = 1 reads as on), not from the movement
		// that was requested.
		assertEquals(EValveStatus.on, meter.getValve());
	}
}
