/*
 * Tests the ultrasonic gas meter's gather and valve commands. The first ten bytes of each request
 * are checked against a head rebuilt from the expected code, using the command's own checksum
 * method. Hand-built replies are routed with getCmdTypeByReturnCode before decoding() fills the
 * meter. The production number set in the constructor supplies the address bytes that every head
 * expects.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.ultrasonicgasmeter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.UltrasonicGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;

public class UltrasonicGasJobsTest {

	private final UltrasonicGasMeter meter = new UltrasonicGasMeter();

	public UltrasonicGasJobsTest() {
		// device 1234, note 345678
		meter.setProductionNo("AB12345678");
	}

	/** Bytes 0 to 9 of the shared head with its checksum at 7; the time at 10..15 is not compared. */
	private static void assertHead(BaseCommand cmd, String head, byte[] f) {
		byte[] h = Conversion.HexStringToByte(head + "111234345611001234");
		// The 00 at offset 7 in the literal is only a placeholder, and the checksum covers bytes 0
		// to 6.
		h[7] = cmd.getFlaseAddChecksum(Arrays.copyOf(h, 7));
		assertEquals(Conversion.HexByteToString(h, 10, ""), Conversion.HexByteToString(f, 10, ""));
	}

	@Test
	public void gatherReadsPriceTotalsAndValve() throws Exception {
		BaseCommand cmd = meter.getCommand(ECommandType.GatherMeter);
		byte[] f = cmd.coding();
		assertHead(cmd, "44", f);
		assertEquals("0000F8", Conversion.HexByteToString(f, 16, 3, ""));
		// status 0x20 (valve open) at 15; price 3.30, volume 1234.56, money 78.90 and spare 50.00, low byte first
		byte[] r = Conversion.HexStringToByte("C4" + "0000000000000000000000000000" + "20" + "00000000" + "4A01"
				+ "40E201" + "D21E00" + "00" + "881300");
		// Each reply carries the request head with bit 7 set: 0x44 becomes 0xC4 here, and 0x33
		// becomes 0xB3 in the valve test.
		assertEquals(ECommandType.GatherMeter, meter.getCmdTypeByReturnCode(r));
		cmd.decoding(r, meter);
		assertEquals(EValveStatus.on, meter.getValve());
		// Low byte first, 4A 01 is 330 hundredths, 40 E2 01 is 123456 hundredths and D2 1E 00 is
		// 7890 hundredths.
		assertEquals(3.30f, meter.getPrice(), 0.001);
		assertEquals(1234.56f, meter.getTotalUsedValue(), 0.001);
		// getTotalUsed holds the money field, while the volume goes to getTotalUsedValue.
		assertEquals(78.90f, meter.getTotalUsed(), 0.001);
		assertEquals(50f, meter.getSpare(), 0.001);
	}

	@Test
	public void valveIsWrittenAndReadAtByte24() throws Exception {
		BaseCommand cmd = meter.getCommand(ECommandType.ControlValve);
		((UltrasonicGasControlValveCmd) cmd).setValveMovement(EValveMovement.on);
		byte[] f = cmd.coding();
		assertHead(cmd, "33", f);
		assertEquals(1, f[24]);
		byte[] r = new byte[32];
		r[0] = (byte) 0xB3;
		// Only bytes 0, 21 and 24 are set, and the valve state is read back from byte 24, the same
		// offset the request writes.
		r[21] = 2;
		r[24] = 1;
		assertEquals(ECommandType.ControlValve, meter.getCmdTypeByReturnCode(r));
		cmd.decoding(r, meter);
		assertEquals(EValveStatus.on, meter.getValve());
	}
}
