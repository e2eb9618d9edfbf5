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
		cmd.setValveMovement(EValveMovement.off);
		// mask the time at 10-15 and the checksum over it at 21
		exchange(meter, cmd, "33119078563411E7907800000000000000000000020000000000000000000000",
				"B3119078563411E7907800000000000000000000020000000000000000000000", 10, 11, 12, 13, 14, 15, 21);
		assertEquals(EValveStatus.off, meter.getValve());
	}

	@Test
	public void setVendorMeterNo() throws Exception {
		YCGasSetVendorMeterNOCmd cmd = (YCGasSetVendorMeterNOCmd) meter.getCommand(ECommandType.SetVendorMeterNO);
		cmd.setFactoryNo(Conversion.HexStringToByte("0102030405060708"));
		exchange(meter, cmd, "3E119078563411F2010203040506070800000000002400000000000000000000",
				"BE11907856341100123456780203090000000000000000000000000000000000");
		assertEquals("12345678", meter.getProductionNo());
		assertEquals("0203", meter.getDeviceNO());
		assertEquals(9, meter.getMeterType());
		assertEquals("3456", meter.getNodeNO());
	}
}
