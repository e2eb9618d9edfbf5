/*
 * Checks two kinds of TS ZhiDu meter commands by exchanging hex frames. The gather and group reads
 * get replies that carry a low-byte-first BCD total. The valve command takes its key bytes from
 * the meter's two secret key values. Each reply's first byte is the request code plus 0x80: 43
 * gives C3, 03 gives 83, 25 gives A5.
 */
package com.velbetix.readmeter.protocol.ts.zhidumeter;

import static org.junit.Assert.assertEquals;
import static com.velbetix.readmeter.protocol.MeterReplyExchange.exchange;

import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.TSZhiDuMeter;
import com.velbetix.comm.meter.barcode.BarCode12TSGas;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;

import org.junit.Test;

public class TSZhiDuMeterJobsTest {

	private final TSZhiDuMeter meter = new TSZhiDuMeter(new BarCode12TSGas("001234567890"));

	@Test
	public void gatherAndGroupReadTheBcdTotal() throws Exception {
		exchange(meter, meter.getCommand(ECommandType.GatherMeter), "43234567890000000000000000000000",
				"C3234567895634120000000000000000");
		// The bytes 56 34 12 after the production number read low byte first as 123456.
		assertEquals(123456f, meter.getTotalUsedValue(), 0);
		assertEquals(EValveStatus.on, meter.getValve());
		assertEquals("23456789", meter.getProductionNo());

		exchange(meter, meter.getCommand(ECommandType.GroupCmd), "03120000000000000000000000000000",
				"83234567897856340000000000000000");
		assertEquals(345678f, meter.getTotalUsedValue(), 0);
	}

	@Test
	public void valve() throws Exception {
		// Each key byte is the inverse of A xor B: 0x12 ^ 0x34 is 0x26, inverted 0xD9, so bytes 5
		// to 7 of the frame are D9 9D D1.
		meter.setSecretKeyValueA(Conversion.HexStringToByte("123456"));
		meter.setSecretKeyValueB(Conversion.HexStringToByte("345678"));
		// no valve state yet: the off movement 02; key value ~(A ^ B)
		exchange(meter, meter.getCommand(ECommandType.ControlValve), "2523456789D99DD10000020000000000",
				"A5234567890000000000900000000000");
		assertEquals(EValveStatus.off, meter.getValve());
	}
}
