/*
 * Tests the BJJE commands on BjMoney470CpuMeter, its LoRa subclass and BjLoraValueCpuMeter.
 * Request frames are compared after strip() removes the time and checksum. Replies built by
 * reply() carry a valid sum checksum, and decode() types each one before decoding it into the
 * meter. The tests cover gather, rejection of a changed or foreign reply, the DES MACs of recharge
 * and price change, and month, state and day reads spread over several packages.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velbetix.comm.meter.BjLoraValueCpuMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.meter.BjMoneyLoraCpuMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.barcode.BarCode14BJJE;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.TotalUsedValueInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class BjjeMeterJobsTest {

	/**
	 * Fourteen digits; the bar code appends a fifteenth, "5".
	 */
	private static final String ADDR = "12345678901234";
	/**
	 * Eighty zero digits are 40 zero bytes.
	 */
	private static final String ZEROS = String.format("%080d", 0);
	// time 2024-12-31 23:59:58 (BCD), used 1234.56 (complemented), used money 5000.00 (complemented),
	// recharged 6000.00, price 3.50, version 0002, status 04, battery 3.6, cycle 100
	private static final String GATHER_REPLY = "20241231235958FFFB2D38FFF85EDF000927C0015E00020424"
			+ "00000064";

	private static BjMoney470CpuMeter meter() {
		return new BjMoney470CpuMeter(new BarCode14BJJE(ADDR + "5"), (byte) 0x09);
	}

	private static String hex(byte[] data, int start, int length) {
		return Conversion.HexByteToString(data, start, length, "");
	}

	/** The frame without its time (bytes 8..14) and its checksum. */
	private static String strip(byte[] frame) {
		String h = hex(frame, 0, frame.length);
		// The first 16 digits are byte 0 and the seven address bytes; bytes 8..14 (digits 16..29)
		// and the checksum before the final 16 are dropped.
		return h.substring(0, 16) + h.substring(30, h.length() - 4) + h.substring(h.length() - 2);
	}

	private static String clock(BjMoney470CpuMeter m) {
		return String.format("%d-%02d-%02d %02d:%02d:%02d", m.getMeterTimeYear(), m.getMeterTimeMonth(), m.getMeterTimeDay(),
				m.getMeterTimeHour(), m.getMeterTimeMinute(), m.getMeterTimeSeconds());
	}

	private static byte[] body(String hex) {
		// Pads the data with zeros to the 41-byte body.
		return Arrays.copyOf(Conversion.HexStringToByte(hex), 41);
	}

	/** A meter reply: 68, address, time, command code, data, sum checksum, 16. */
	private static byte[] reply(int code, byte[] data) {
		// The reply code is the request code with the high bit set, for example 0x1221 becomes
		// 0x9221.
		byte[] f = Conversion.HexStringToByte("68" + ADDR + "24050607080900" + String.format("%04X", code)
				+ hex(data, 0, data.length) + "0016");
		// The sum includes the placeholder 00 at this position, which adds nothing, so the result
		// is the sum of all bytes before it.
		f[f.length - 2] = Conversion.getCheckNum(Arrays.copyOf(f, f.length - 1));
		return f;
	}

	private static BaseCommand decode(BjMoney470CpuMeter m, ECommandType type, byte[] reply) throws Exception {
		// Typing first shows the reply would be routed to this command.
		assertEquals(type, m.getCmdTypeByReturnCode(reply));
		BaseCommand cmd = m.getCommand(type);
		cmd.decoding(reply, m);
		return cmd;
	}

	@Test
	public void gatherMeterOnEachMeter() throws Exception {
		BjMoney470CpuMeter[] meters = {meter(), new BjMoneyLoraCpuMeter(new BarCode14BJJE(ADDR + "5"), (byte) 9)};
		for (BjMoney470CpuMeter m : meters) {
			assertEquals("68" + ADDR + "1221" + ZEROS + "0016", strip(m.getCommand(ECommandType.GatherMeter).coding()));
			decode(m, ECommandType.GatherMeter, reply(0x9221, body(GATHER_REPLY)));
			assertEquals("2024-12-31 23:59:58", clock(m));
			assertEquals(1234.56f, m.getTotalUsedValue(), 0.001f);
			assertEquals(5000f, m.getTotalUsedMoney(), 0.001f);
			assertEquals(6000f, m.getTotalRechargeMoney(), 0.001f);
			assertEquals(3.5f, m.getPrice(), 0.001f);
			assertEquals(3.6f, m.getBatteryValue(), 0.001f);
			assertEquals(100f, m.getCycleTotalUsedValue(), 0.001f);
		}
	}

	@Test
	public void valueMeterGather() throws Exception {
		BjLoraValueCpuMeter m = new BjLoraValueCpuMeter(new BarCode14BJJE(ADDR + "5"), (byte) 9);
		assertEquals("68" + ADDR + "1221" + ZEROS + "0016", strip(m.getCommand(ECommandType.GatherMeter).coding()));
		// BCD time, used 1234.56 (complemented), bought 300 m3, status/valve 01 (closed), battery 3.6
		decode(m, ECommandType.GatherMeter,
				reply(0x9221, body("20241231235958FFFB2D380000000000012C00000000000124")));
		assertEquals("2024-12-31 23:59:58", clock(m));
		assertEquals(1234.56f, m.getTotalUsedValue(), 0.001f);
		assertEquals(300f, m.getTotalRechargeGasValue(), 0.001f);
		assertEquals("阀门关闭", m.getMeterWorkStateStr());
		assertEquals(3.6f, m.getBatteryValue(), 0.001f);
	}

	@Test
	public void valueMeterSkipsABadReply() throws Exception {
		BjLoraValueCpuMeter m = new BjLoraValueCpuMeter(new BarCode14BJJE(ADDR + "5"), (byte) 9);
		byte[] r = reply(0x9221, body("20241231235958FFFB2D380000000000012C00000000000124"));
		// Data starts at 17 and the used volume at data byte 7, so index 25 is its second byte.
		r[25]++; // a used-volume byte changed on the way, the checksum not
		decode(m, ECommandType.GatherMeter, r);
		// The reply is not taken, so the used value stays 0.
		assertEquals(0f, m.getTotalUsedValue(), 0f);

		// another meter's reply, its checksum right
		r[25]--;
		r[1]++;
		// Raising one address byte and the checksum by one keeps the sum valid, so only the
		// address is wrong.
		r[r.length - 2]++;
		decode(m, ECommandType.GatherMeter, r);
		assertEquals(0f, m.getTotalUsedValue(), 0f);
	}

	@Test
	public void rechargeCarriesTheMacOfItsValue() throws Exception {
		BjMoney470CpuMeter m = meter();
		// 0x2710 is 10000.
		m.setRechargeValue(new byte[] {0, 0, 0x27, 0x10});
		byte[] f = m.getCommand(ECommandType.RechargeCmd).coding();
		// Bytes 15..20 hold the code 1661 and the four value bytes.
		assertEquals("166100002710", hex(f, 15, 6));
		assertEquals(ZEROS.substring(0, 50), hex(f, 33, 25));
		// one DES block: the value, 80, zeros; keyed by the constant that the frame carries
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		// The 8 key bytes are read from the frame at 21..28.
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(f, 21, 29), "DES"));
		// The value is followed by 80 and three zero bytes to fill one 8-byte block; the first 4
		// bytes of the result are the MAC at 29..32.
		byte[] block = des.doFinal(Conversion.HexStringToByte("0000271080000000"));
		assertEquals(hex(block, 0, 4), hex(f, 29, 4));

		decode(m, ECommandType.RechargeCmd, reply(0x9661, body("11")));
		assertEquals(0x11, m.getRechargeStatus());
		// the bar code still addresses the next command
		assertEquals("68" + ADDR, hex(m.getCommand(ECommandType.GatherMeter).coding(), 0, 8));
	}

	@Test
	public void changePriceCarriesPricesAndMac() throws Exception {
		BjMoney470CpuMeter m = meter();
		LadderPrice price = new LadderPrice();
		price.addPrice(2.5);
		price.addInterval(100);
		price.addPrice(3);
		price.addInterval(200);
		price.addPrice(3.5);
		price.addInterval(300);
		price.addPrice(4);
		price.setUseGasType(1);
		m.setPresetLadderPrice(price);
		BJJEChangePriceCmd cmd = (BJJEChangePriceCmd) m.getCommand(ECommandType.ChangePrice);
		cmd.setChangePriceVer(new byte[] {0, 3});
		cmd.setStatisticDate(new byte[] {0x20, 0x24, 0x06, 0x01});
		byte[] f = cmd.coding();
		// The body is the 41 bytes after the code.
		byte[] body = Arrays.copyOfRange(f, 17, 58);
		assertEquals("1331", hex(f, 15, 2));
		// Prices in hundredths alternate with the bounds: 00FA (2.50), 0064 (100), 012C (3.00),
		// 00C8 (200), 015E (3.50), 012C (300), 0190 (4.00).
		assertEquals("010003002024060100000" + "0FA0064012C00C8015E012C0190", hex(body, 0, 24));
		// a receiver recomputes the MAC from bytes 1..23 and the constant at 24..31
		byte[] mac = BJJECmdTools.getMAC(Arrays.copyOfRange(body, 1, 24), Arrays.copyOfRange(body, 24, 32));
		// Only the first 4 bytes of the MAC are carried, at body 32..35.
		assertEquals(hex(mac, 0, 4), hex(body, 32, 4));

		decode(m, ECommandType.ChangePrice, reply(0x9331, body("01")));
		assertEquals(1, m.getChangePriceState());
	}

	@Test
	public void monthReadThenValveControlOnTheSameMeter() throws Exception {
		BjMoney470CpuMeter m = meter();
		// The request is built before its reply, as in a real exchange.
		m.getCommand(ECommandType.GatherMeterMonth).coding();
		decode(m, ECommandType.GatherMeterMonth,
				reply(0x9222, body("00000100000200000300000400000500000600000700000800000900000A00000B01000C")));
		// Each month is three bytes; the twelfth, 01 00 0C, is 0x1000C.
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0x1000C}, m.getTotalMonthUsedVolume());

		// the meter read keeps the bar code that addresses the next command
		BJJEValveControlCmd valve = (BJJEValveControlCmd) m.getCommand(ECommandType.ControlValve);
		valve.setValveMovement(EValveMovement.off);
		// Code 1441, and valve off goes as 02 in the first data byte.
		assertEquals("68" + ADDR + "1441" + "02" + ZEROS.substring(2) + "0016", strip(valve.coding()));
		decode(m, ECommandType.ControlValve, reply(0x9441, body("01")));
		assertEquals(EValveStatus.off, m.getValve());
		assertEquals(1, m.getSetValveState());
	}

	@Test
	public void stateAndMonthJoinsMonthSixAcrossPackages() throws Exception {
		BjMoney470CpuMeter m = meter();
		BaseCommand cmd = m.getCommand(ECommandType.GatherMeterAndMonthValue);
		// package 2: months 0-5 and month 6's high byte at 22..40; package 3: the rest from byte 1
		cmd.decoding(reply(0x9224, body("02" + ZEROS.substring(0, 42) + "00000100000200000300000400000500000601")), m);
		cmd.decoding(reply(0x9224, body("03020300000800000900000A00000B00000C")), m);
		// Month 6 joins 01 from the end of package 2 with 02 03 from package 3: 0x010203.
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 0x010203, 8, 9, 10, 11, 12}, m.getTotalMonthUsedVolume());
	}

	@Test
	public void stateReadTwiceKeepsOnlyTheLastLadder() throws Exception {
		BjMoney470CpuMeter m = meter();
		BaseCommand cmd = m.getCommand(ECommandType.GatherMeterState);
		// package 2: date, prices 2.50 3.00 3.50 4.00 between bounds 100 200 300; then 1.00 2.00 3.00 4.00, 10 20 30
		cmd.decoding(reply(0x9223, body("02240101" + "00FA0064012C00C8015E012C0190")), m);
		// This second read must replace the ladder from the first read, not add to it.
		cmd.decoding(reply(0x9223, body("02240101" + "0064000A00C80014012C001E0190")), m);
		assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0), m.getLadderPrice().getPrice());
		assertEquals(Arrays.asList(10.0, 20.0, 30.0), m.getLadderPrice().getInterval());
	}

	/** 100 day values, value i = 10.01 + 3i, sent over 11 packages as the meter splits them. */
	private static TotalUsedValueInfo readDays(String startDate) throws Exception {
		BjMoney470CpuMeter m = meter();
		BaseCommand cmd = m.getCommand(ECommandType.GatherMeterDay);
		assertEquals("68" + ADDR + "1220" + "01" + ZEROS.substring(2) + "0016", strip(cmd.coding()));
		ByteBuffer all = ByteBuffer.allocate(400);
		for (int i = 0; i < 100; i++) {
			// Each value is in hundredths: 1001 + 300i is 10.01 + 3i.
			all.putInt(1001 + 300 * i);
		}
		byte[] s = all.array();
		for (int n = 1; n <= 11; n++) {
			byte[] body = new byte[41];
			body[0] = (byte) n;
			if (n == 1) {
				// Package 1 holds 05, the four-byte start date, and then the first 35 value bytes
				// at 6..40.
				System.arraycopy(Conversion.HexStringToByte("05" + startDate), 0, body, 1, 5);
				System.arraycopy(s, 0, body, 6, 35);
			} else {
				// Later packages take 40 bytes each from offset 35; package 11 takes the last 5,
				// since 35 + 9 * 40 + 5 = 400.
				System.arraycopy(s, 35 + 40 * (n - 2), body, 1, n == 11 ? 5 : 40);
			}
			decode(m, ECommandType.GatherMeterDay, reply(0x9220, body));
		}
		TotalUsedValueInfo info = m.getDayUsedValue();
		assertEquals(100, info.getDayValues().size());
		for (int i = 0; i < 100; i++) {
			assertEquals("day " + i, (1001 + 300 * i) / 100f, info.getDayValues().get(i).getUsedValue(), 0.001f);
		}
		return info;
	}

	@Test
	public void dayUsageOverElevenPackages() throws Exception {
		TotalUsedValueInfo info = readDays("20240225");
		assertEquals(10.01f, info.getDayValueByDate("20240225").getUsedValue(), 0.001f);
		// 2024 is a leap year, so 29 February is day 4: 10.01 + 12 = 22.01.
		assertEquals(22.01f, info.getDayValueByDate("20240229").getUsedValue(), 0.001f);
		// 4 March is day 8 (25 to 29 February, then 1 to 4 March): 10.01 + 24 = 34.01.
		assertEquals(34.01f, info.getDayValueByDate("20240304").getUsedValue(), 0.001f);
		// Day 99 counted from 25 February 2024 falls on 3 June.
		assertEquals("20240603", info.getTempEndDate());
		// a meter without a start date still keeps its 100 values apart, in order
		assertEquals("FFFFFFFF", readDays("FFFFFFFF").getTempEndDate());
	}
}
