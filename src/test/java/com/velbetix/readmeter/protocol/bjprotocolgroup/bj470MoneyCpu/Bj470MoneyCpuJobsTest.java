/*
 * Runs the Bj470MoneyCpuMeter commands for gather, day and month gather, price change and valve
 * control. Each test takes a command from the meter, checks the frame that coding() builds against
 * a head derived from the bar code, then builds a reply with reply(). The reply is typed by
 * getCmdTypeByReturnCode and decoded into the same meter. A command object keeps its own package
 * counter, so repeated coding() calls on it advance through the packages.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.velbetix.comm.meter.Bj470MoneyCpuMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.barcode.BarCode12;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;

public class Bj470MoneyCpuJobsTest {

	// device 9078, note 5634
	private final Bj470MoneyCpuMeter meter = new Bj470MoneyCpuMeter(new BarCode12("012345678901"));

	/** A 32-byte reply: head at 0, package number at 16, data from 17. */
	private static byte[] reply(int head, int pkg, String data) {
		// Bytes that are not set stay zero; at most 15 data bytes fit after index 17.
		byte[] r = new byte[32];
		r[0] = (byte) head;
		r[16] = (byte) pkg;
		byte[] d = Conversion.HexStringToByte(data);
		System.arraycopy(d, 0, r, 17, d.length);
		return r;
	}

	/** Bytes 0 to 9 of the shared head (the time at 10..15 is not compared), and the checksum at end over 8..end-1. */
	private static void assertHead(BaseCommand cmd, int head, byte[] f, int end) {
		// The expected head is built from this hex with the command byte put at 0.
		byte[] h = Conversion.HexStringToByte("00119078563411009078");
		h[0] = (byte) head;
		// Byte 7 is a checksum over bytes 0..6, so it must be computed after the command byte has
		// been set.
		h[7] = cmd.getFlaseAddChecksum(Arrays.copyOf(h, 7));
		assertArrayEquals(h, Arrays.copyOf(f, 10));
		// The frame's own checksum sits at end and covers bytes 8 to end-1.
		assertEquals(cmd.getFlaseAddChecksum(Arrays.copyOfRange(f, 8, end)), f[end]);
	}

	@Test
	public void gatherReadsAllPackages() throws Exception {
		// The same command is reused for all six packages; its package number comes from its own
		// state.
		BaseCommand cmd = meter.getCommand(ECommandType.GatherMeter);
		String[] data = { "0311223344556677880102030405", "060102000064000300000A000100",
				"00050002FFFFE632010203040506", "07081122334455667788FFFFF319", "20240101031E01", "00" };
		for (int p = 1; p <= 6; p++) {
			byte[] f = cmd.coding();
			assertEquals(p, f[16]);
			assertEquals(5, f[19]);
			assertHead(cmd, 0x44, f, 20);
			// The reply head is the request head with the high bit set: 0x44 | 0x80 = 0xC4.
			byte[] r = reply(0xC4, p, data[p - 1]);
			assertEquals(ECommandType.GatherMeter, meter.getCmdTypeByReturnCode(r));
			cmd.decoding(r, meter);
			// Only the reply that carries package 6 finishes the job.
			assertEquals(p == 6, cmd.returnIsFinish(r));
		}
		assertEquals("1122334455667788", meter.getMeterNo());
		assertEquals("010203040506", meter.getUserNo());
		assertEquals(100f, meter.getTotalRechargeMoney(), 0);
		assertEquals(10f, meter.getTotalEmergencyMoney(), 0);
		assertEquals(5, meter.getTotalOffsetMoney());
		// package 4 carries the used volume; the used money of package 3 stays
		assertEquals(25.5f, meter.getTotalUsedMoney(), 0);
		// 84.5 equals recharge 100 plus emergency 10 minus used 25.5.
		assertEquals(84.5f, meter.getSpare(), 0);
		assertEquals(12.25f, meter.getTotalUsedValue(), 0);
		assertEquals("1122334455667788", meter.getMeterNoFactory());
		assertEquals("20240101", meter.getPriceStartDate());
		// The price bytes 03 1E in package 5 are 3 and 30 hundredths, so 3.30.
		assertEquals(3.3f, meter.getPrice(), 0.001);
	}

	@Test
	public void dayAndMonthRunTheirPackagesFromOne() throws Exception {
		// Each row holds the request head, the package count and the reply head.
		int[][] jobs = { { 0x45, 10, 0xC5 }, { 0x46, 3, 0xC6 } };
		ECommandType[] types = { ECommandType.GatherMeterDay, ECommandType.GatherMeterMonth };
		for (int j = 0; j < 2; j++) {
			BaseCommand cmd = meter.getCommand(types[j]);
			// One call more than the count shows the package number wrapping back to 1: (p-1) %
			// count + 1.
			for (int p = 1; p <= jobs[j][1] + 1; p++) {
				byte[] f = cmd.coding();
				assertEquals((byte) jobs[j][0], f[0]);
				assertEquals((p - 1) % jobs[j][1] + 1, f[16]);
				assertEquals(5, f[17]);
				assertHead(cmd, jobs[j][0], f, 18);
			}
			// A reply whose package number equals the count ends the job.
			byte[] r = reply(jobs[j][2], jobs[j][1], "");
			assertEquals(types[j], meter.getCmdTypeByReturnCode(r));
			assertTrue(cmd.returnIsFinish(r));
		}
	}

	@Test
	public void changePriceRoundsTheCents() throws Exception {
		Bj470MoneyCpuChangePriceCmd cmd = (Bj470MoneyCpuChangePriceCmd) meter.getCommand(ECommandType.ChangePrice);
		cmd.setChangePriceStartDate("20240301");
		cmd.setChangePriceVer(new byte[] { 7 });
		cmd.setUseGasType((byte) 2);
		float[] prices = { 3.30f, 4.35f };
		for (int i = 0; i < 2; i++) {
			cmd.setChangePrice(prices[i]);
			byte[] f = cmd.coding();
			assertHead(cmd, 0x34, f, 24);
			// Bytes 16..23 hold the date, the price as a whole byte and a cents byte, gas type 02
			// and version 07. 4.35f is stored just below 4.35, so the cents byte must be rounded
			// to 0x23 (35); truncating would give 0x22.
			assertEquals(i == 0 ? "20240301031E0207" : "2024030104230207", Conversion.HexByteToString(f, 16, 8, ""));
		}
		// The reply head is 0x34 | 0x80.
		assertEquals(ECommandType.ChangePrice, meter.getCmdTypeByReturnCode(reply(0xB4, 0, "")));
	}

	@Test
	public void valveIsWrittenAndReadAtByte20() throws Exception {
		Bj470MoneyCpuControlValveCmd cmd = (Bj470MoneyCpuControlValveCmd) meter.getCommand(ECommandType.ControlValve);
		cmd.setValveMovement(EValveMovement.on);
		byte[] f = cmd.coding();
		assertHead(cmd, 0x33, f, 21);
		// Valve on is written as 1 at byte 20.
		assertEquals(1, f[20]);
		byte[] r = reply(0xB3, 0, "000000");
		// The reply data puts zeros at 17..19, and byte 20 = 1 is read back as on.
		r[20] = 1;
		assertEquals(ECommandType.ControlValve, meter.getCmdTypeByReturnCode(r));
		cmd.decoding(r, meter);
		assertEquals(EValveStatus.on, meter.getValve());
	}
}
