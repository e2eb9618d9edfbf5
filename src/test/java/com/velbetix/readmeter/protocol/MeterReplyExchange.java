package com.velbetix.readmeter.protocol;

import static org.junit.Assert.assertEquals;

import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;

/**
 * One exchange as a caller makes it: coding() must give the expected frame (the masked bytes, such
 * as the current time, read as 00), then the reply goes through getCmdTypeByReturnCode and decoding.
 */
public final class MeterReplyExchange {

	public static BaseCommand exchange(BaseMeter meter, BaseCommand cmd, String expected, String reply, int... masked)
			throws Exception {
		byte[] frame = cmd.coding();
		for (int i : masked) {
			frame[i] = 0;
		}
		assertEquals(expected, Conversion.HexByteToString(frame, frame.length, ""));
		byte[] readData = Conversion.HexStringToByte(reply);
		assertEquals(cmd.getCmdType(), meter.getCmdTypeByReturnCode(readData));
		cmd.decoding(readData, meter);
		return cmd;
	}
}
