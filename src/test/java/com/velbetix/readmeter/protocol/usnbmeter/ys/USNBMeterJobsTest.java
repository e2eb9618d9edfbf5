/*
 * Decodes one C5 upload frame from a USNB meter and checks the values it leaves through getPara.
 */
package com.velbetix.readmeter.protocol.usnbmeter.ys;

import static org.junit.Assert.assertEquals;

import com.velbetix.comm.meter.USNBMeter;
import com.velbetix.comm.meter.barcode.BarCode12;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

import java.math.BigDecimal;

import org.junit.Test;

public class USNBMeterJobsTest {

	@Test
	public void upload() throws Exception {
		USNBMeter meter = new USNBMeter(new BarCode12("001234567800"));
		// C5 upload: bar code 12345678, type 01, read count 05, total 00 30 39 low byte first,
		// status 0x80 at 31, byte sum at 46
		byte[] reply = Conversion.HexStringToByte("AA11C5" + "12345678" + "01" + "05" + "1403" + "000000000000"
				+ "0000" + "393000" + "000000000000000000" + "80" + "0000000000000000000000000000" + "00" + "BB");
		// The sum byte at 46 is filled in after the hex is built, while it still reads 00.
		reply[46] = Conversion.getCheckNum(reply, 0, 47);
		assertEquals(ECommandType.USNbUpLoadCmd, meter.getCmdTypeByReturnCode(reply));
		BaseCommand cmd = meter.getCommand(ECommandType.USNbUpLoadCmd);
		cmd.decoding(reply, meter);
		assertEquals("12345678", meter.getPara("barcode"));
		assertEquals("usnb1000", meter.getPara("meterType"));
		assertEquals(5, meter.getPara("CycleValueTimes"));
		// The total 39 30 00 reads low byte first as 12345 and comes back as 123.45; BigDecimal
		// equality also checks scale, so the value must carry two decimal places.
		assertEquals(new BigDecimal("123.45"), meter.getPara("TotalUsedValue"));
		assertEquals("磁干扰", meter.getPara("MeterStatus"));
	}
}
