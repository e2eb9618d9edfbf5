/*
 * Exercises the BJ remote valve meter's gather, daily-history and valve commands. Each test checks
 * the frame from coding() against fixed hex, feeds a canned reply into decoding(), then reads the
 * meter. The constructor lays out one 190-byte payload, and reply(p) cuts it into 43-byte packages
 * placed after an 18-byte prefix of address, clock and zero bytes. So the gather test sees only
 * package 1, while the day test has to join all five. All tests share one meter built from the
 * 18-digit bar code.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velbetix.comm.meter.BJRemoteValveMeter;
import com.velbetix.comm.meter.ECmdStatus;
import com.velbetix.comm.meter.barcode.BarCode18BJGas;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;

public class BJRemoteJobsTest {

	// device 0123, note 8901234567
	private final BJRemoteValveMeter meter = new BJRemoteValveMeter(new BarCode18BJGas("012345678901234567"));

	/** Package 1's head: total 1234.50, status 5, place 11, start date FF240101; then the 60 daily values. */
	private final byte[] payload = new byte[190];
	private final int[] days = new int[60];

	public BJRemoteJobsTest() {
		// Daily values start at offset 10 and take three bytes each, so 10 + 3 × 60 fills all 190
		// bytes exactly.
		System.arraycopy(Conversion.HexStringToByte("0004D232050BFF240101"), 0, payload, 0, 10);
		for (int i = 0; i < 60; i++) {
			// The expected value is the payload bytes 01, i and i+0x40 read high byte first; for i
			// = 10 that gives 0x010A4A.
			days[i] = 0x010000 + i * 256 + i + 0x40;
			payload[10 + 3 * i] = 1;
			payload[11 + 3 * i] = (byte) i;
			payload[12 + 3 * i] = (byte) (i + 0x40);
		}
	}

	/** Package p's reply: address and meter clock 2024-01-02 03:04:05, then its 43 bytes of payload (the last has 18) at 18. */
	private byte[] reply(int p) {
		int len = Math.min(43, 190 - 43 * (p - 1));
		byte[] r = new byte[18 + len];
		System.arraycopy(Conversion.HexStringToByte("0123890123456720240102030405"), 0, r, 0, 14);
		// Package p starts at payload offset 43 × (p − 1), e.g. 86 for package 3, while reply
		// bytes 14 to 17 stay zero.
		System.arraycopy(payload, 43 * (p - 1), r, 18, len);
		return r;
	}

	/** Address, then control code, function code and data from 14; the time at 7..13 is not compared. */
	private static void assertFrame(String address, String rest, byte[] f) {
		assertEquals(address, Conversion.HexByteToString(f, 0, 7, ""));
		assertEquals(rest, Conversion.HexByteToString(f, 14, f.length - 14, ""));
	}

	@Test
	public void gatherReadsPackageOne() throws Exception {
		BaseCommand cmd = meter.getCommand(ECommandType.GatherMeter);
		// Only package 1 is requested: the last data byte is the package number, as the day test
		// shows.
		assertFrame("01238901234567", "15510101", cmd.coding());
		cmd.decoding(reply(1), meter);
		assertEquals(1234.5f, meter.getTotalUsed(), 0);
		assertEquals(5, meter.getMeterStatusBit());
		assertEquals(11, meter.getDayCumulantNoncePlace());
		// The FF in the payload's start date is expected to read back as 00.
		assertEquals("00240101", meter.getDayCumulantStartDate());
		assertEquals(2024, meter.getMeterTimeYear());
		assertEquals(5, meter.getMeterTimeSeconds());
		// Package 1 holds payload bytes 0 to 42, and day 10 at bytes 40 to 42 is the last value
		// wholly inside it.
		assertEquals(days[10], meter.getDatCumulantValue()[10]);
	}

	@Test
	public void dayJoinsValuesSplitAcrossFivePackages() throws Exception {
		BaseCommand cmd = meter.getCommand(ECommandType.GatherMeterDay);
		for (int p = 1; p <= 5; p++) {
			// The last data byte follows p, so the same command is expected to move to the next
			// package after each decoded reply.
			assertFrame("01238901234567", "155101" + String.format("%02X", p), cmd.coding());
			cmd.decoding(reply(p), meter);
		}
		// Values straddle package edges: day 25 at bytes 85 to 87 is split between packages 2 and
		// 3, so the join has to rebuild values cut across two replies.
		assertArrayEquals(days, meter.getDatCumulantValue());
	}

	@Test
	public void valveSendsTheKeysAndReadsTheResult() throws Exception {
		BJRemoteControlValve cmd = (BJRemoteControlValve) meter.getCommand(ECommandType.ControlValve);
		cmd.setKeyA(Conversion.HexStringToByte("123456789ABC"));
		cmd.setKeyB(Conversion.HexStringToByte("0F0F0F0F0F0F"));
		cmd.setValveMovement(EValveMovement.off);
		assertFrame("01238901234567", "1461EEF28C26C8072CBC", cmd.coding());
		byte[] r = new byte[20];
		System.arraycopy(reply(1), 0, r, 0, 20);
		// The reply is cut to 20 bytes and byte 19 is set to 2, which decoding must report as
		// keyErr while still reading the clock at 7 to 13.
		r[19] = 2;
		cmd.decoding(r, meter);
		assertEquals(ECmdStatus.keyErr, meter.getCmdStatus());
		assertEquals(2024, meter.getMeterTimeYear());
	}
}
