/*
 * Checks the YC gas meter's commands by exchanging each coded frame with an expected hex string
 * and a reply, with the listed time and checksum bytes masked. Every frame starts with the
 * command, 11, device 9078, node 5634 and 11, then a header sum at byte 7. Each reply carries the
 * command plus 0x80.
 */
package com.velbetix.readmeter.protocol.ycgas.ycgasmeter;

import static org.junit.Assert.assertEquals;
import static com.velbetix.readmeter.protocol.MeterReplyExchange.exchange;

import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.YCGasMeter;
import com.velbetix.comm.meter.barcode.BarCode12;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;

import org.junit.Test;

public class YCGasMeterJobsTest {

	// device 9078, node 5634
	private final YCGasMeter meter = new YCGasMeter(new BarCode12("012345678901"));

	@Test
	public void gatherFirstPackage() throws Exception {
		// mask the time at 10-15 and the checksum over it at 20
		exchange(meter, meter.getCommand(ECommandType.GatherMeter),
				"44119078563411F8907800000000000001000000000000000000000000000000",
				"C411907856341100907800000001357E01001122334455667788010203040500", 10, 11, 12, 13, 14, 15, 20);
		assertEquals("1122334455667788", meter.getMeterNo());
		assertEquals("0102030405", meter.getUserNo());
		assertEquals("2019-5-1 0:0:0", meter.getMeterTime());
	}

	@Test
	public void valve() throws Exception {
		ControlValveCmd cmd = (ControlValveCmd) meter.getCommand(ECommandType.ControlValve);
		// For command 33 the header bytes sum to 1E7, so byte 7 is E7; the off movement is 02 at
		// byte 20.
		cmd.setValveMovement(EValveMovement.off);
		// mask the time at 10-15 and the checksum over it at 21
		exchange(meter, cmd, "33119078563411E7907800000000000000000000020000000000000000000000",
				"B3119078563411E7907800000000000000000000020000000000000000000000", 10, 11, 12, 13, 14, 15, 21);
		assertEquals(EValveStatus.off, meter.getValve());
	}

	@Test
	public void changePriceCycleLowByteFirst() throws Exception {
		YCGasChangePriceCmd cmd = (YCGasChangePriceCmd) meter.getCommand(ECommandType.ChangePrice);
		cmd.setChangePriceStatisticalCycle(12);
		cmd.setChangePriceStartDate("0501");
		LadderPrice price = new LadderPrice();
		price.addPrice(2.5);
		price.addInterval(100);
		cmd.setLadderPrice(price);
		// Each price pair is xor-ed with 90 78: 2.5 as 00FA becomes 9082, since FA ^ 78 is 82, and
		// 100 as 0064 becomes 901C; the cycle, start date and version stay clear.
		cmd.setChangePriceVer(new byte[] {0, 1});
		// cycle 0C00 at 8, prices 00FA 0064 then zeros xor-ed with 90/78, version low byte first
		exchange(meter, cmd, "341190785634115E" + "0C00" + "0501" + "9082901C" + "90789078907890789078907890780100",
				"B4119078563411" + "5E" + "0C00" + "0501" + "00FA0064" + "0000000000000000000000000000" + "0100");
		assertEquals(12, meter.getStatisticalCycle());
	}

	@Test
	public void setVendorMeterNo() throws Exception {
		YCGasSetVendorMeterNOCmd cmd = (YCGasSetVendorMeterNOCmd) meter.getCommand(ECommandType.SetVendorMeterNO);
		cmd.setFactoryNo(Conversion.HexStringToByte("0102030405060708"));
		// Byte 21, 24, is the sum of the factory number bytes 01 to 08, which is 36.
		exchange(meter, cmd, "3E119078563411F2010203040506070800000000002400000000000000000000",
				"BE11907856341100123456780203090000000000000000000000000000000000");
		// The reply gives production number 12345678 at bytes 8 to 11, device 0203 at 12 and 13,
		// and meter type 09 at 14.
		assertEquals("12345678", meter.getProductionNo());
		assertEquals("0203", meter.getDeviceNO());
		assertEquals(9, meter.getMeterType());
		assertEquals("3456", meter.getNodeNO());
	}

	/** A resent gather gets the time and the sum over 8-19 anew; a settlement (4A) goes out as a start (44). */
	@Test
	public void transResendsWithTheirChecksums() throws Exception {
		TransparentCommand cmd = (TransparentCommand) meter.getCommand(ECommandType.TransparentCmd);
		// old time 00 00 00 01 05 13, sum of 8-19 is 22
		cmd.setStrCoding("44119078563411F8" + "9078" + "000000010513" + "01000000" + "22" + String.format("%022d", 0));
		// The input's sum 22 is the low byte of 90 + 78 + 01 + 05 + 13 + 01, which is 122; coding
		// must still leave byte 20 equal to the sum of bytes 8 to 19.
		byte[] sent = cmd.coding();
		int sum = 0;
		for (int i = 8; i < 20; i++) {
			// Bytes are summed as signed values, which leaves the same low byte as an unsigned
			// sum.
			sum += sent[i];
		}
		assertEquals((byte) sum, sent[20]);

		// 4A+11+90+78+56+34+11 is FE; 44 gives F8
		cmd.setStrCoding("4A119078563411FE" + String.format("%048d", 0));
		assertEquals("44119078563411F8", Conversion.HexByteToString(cmd.coding(), 0, 8, ""));
	}
}
