/*
 * Tests the SH433, SH433 single-price and SH470 gas meters through MeterReplyExchange.exchange.
 * exchange takes a command, the expected request in hex, a reply in hex and the frame positions
 * that change from run to run, and returns the command; the tests then read the meter. Further
 * checks cover a refused price start date, a 470 reply that leaves a 433 meter unfilled, and a
 * settlement frame sent as transparent data that comes out as a start frame.
 */
package com.velbetix.readmeter.protocol.shgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static com.velbetix.readmeter.protocol.MeterReplyExchange.exchange;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.SH433GasMeter;
import com.velbetix.comm.meter.SH433SinglePriceGasMeter;
import com.velbetix.comm.meter.SH470GasMeter;
import com.velbetix.comm.meter.barcode.BarCode24SHGas433;
import com.velbetix.comm.meter.barcode.BarCode24SHGas470;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;
import com.velbetix.readmeter.protocol.shgas.shgas433singleprice.Sh433SinglePriceGasGatherMeterCmd;

import java.util.Map;

import org.junit.Test;

public class ShGasMeterJobsTest {

	// 433 code: device 5634, node 3412; 470 code: device 8967, node 6745
	private static final String CODE_433 = "000000000000001201234567";
	// 0xC4 reply: type 03, valve on, 2025-5-7 14h, price 3.25, total 123.45, money 100.00
	private static final String GATHER_REPLY = "0000000003200A950E07450139300010270003000000";
	/**
	 * The five bytes 1E 08 0C 35 7E also open the 470 gather reply, where they give 2019-5-12
	 * 8:30:00.
	 */
	private static final String VALVE_REPLY = "00000000000000000012345678001E080C357E00000000";

	private static BaseCommand valveCmd(BaseMeter meter, EValveMovement movement) throws Exception {
		ControlValveCmd cmd = (ControlValveCmd) meter.getCommand(ECommandType.ControlValve);
		cmd.setValveMovement(movement);
		return cmd;
	}

	@Test
	public void sh433GatherAndValve() throws Exception {
		SH433GasMeter meter = new SH433GasMeter(new BarCode24SHGas433(CODE_433));
		// mask the time at 10-15 and its word checksum at 20-21
		exchange(meter, meter.getCommand(ECommandType.GatherMeter),
				"441156343412113656340000000000000000C800000000000000000000000000",
				"C4000000000000000000" + GATHER_REPLY, 10, 11, 12, 13, 14, 15, 20, 21);
		assertEquals(EValveStatus.on, meter.getValve());
		assertEquals(3.25f, meter.getPrice(), 0);
		// Low byte first, 45 01 is 325 hundredths, 39 30 00 is 12345 hundredths and 10 27 is 10000
		// hundredths.
		assertEquals(123.45f, meter.getTotalUsedValue(), 0.001);
		assertEquals(100f, meter.getTotalUsedMoney(), 0.001);
		// The month, day and hour are not zero-padded.
		assertEquals("2025-5-7 14:00:00", meter.getNonceDateTime());

		// mask the time at 14-19
		exchange(meter, valveCmd(meter, EValveMovement.off),
				"3311563434121125563412343456000000000000000000000200000000000000",
				"B3" + VALVE_REPLY + "0200000000000000", 14, 15, 16, 17, 18, 19);
		assertEquals(EValveStatus.off, meter.getValve());
		// The year 2019 comes from the valve reply's clock bytes.
		assertEquals(2019, meter.getMeterTimeYear());
	}

	@Test
	public void sh433StartDayOutOfMonthIsRefused() throws Exception {
		ChangePriceCmd cmd = (ChangePriceCmd) new SH433GasMeter(new BarCode24SHGas433(CODE_433))
				.getCommand(ECommandType.ChangePrice);
		LadderPrice price = new LadderPrice();
		price.setStartMonth(2);
		// February has no day 30, so coding must throw before any frame is built, and fail()
		// catches a missing throw.
		price.setStartDay(30);
		cmd.setLadderPrice(price);
		try {
			cmd.coding();
			fail();
		} catch (SceException e) {
			assertEquals("启动日期格式不正确", e.getMessage());
		}
	}

	@Test
	public void sh433SinglePriceGather() throws Exception {
		SH433SinglePriceGasMeter meter = new SH433SinglePriceGasMeter(new BarCode24SHGas433(CODE_433));
		Sh433SinglePriceGasGatherMeterCmd cmd = (Sh433SinglePriceGasGatherMeterCmd) meter
				.getCommand(ECommandType.GatherMeter);
		cmd.setPrice(3.25f);
		// The price set on the command is sent at bytes 16 and 17 as 45 01.
		exchange(meter, cmd, "441156343412113656340000000000004501C800000000000000000000000000",
				"C4000000000000000000" + GATHER_REPLY, 10, 11, 12, 13, 14, 15, 20, 21);
		assertEquals(3.25f, meter.getPrice(), 0);
		assertEquals(123.45f, meter.getTotalUsedValue(), 0.001);
		assertEquals(EValveStatus.on, meter.getValve());
		// 2.35 is 235 = 0x00EB hundredths, low byte first
		cmd.setPrice(2.35f);
		assertEquals("EB00", Conversion.HexByteToString(cmd.coding(), 16, 2, ""));
	}

	@Test
	public void sh470GatherAndValve() throws Exception {
		SH470GasMeter meter = new SH470GasMeter(new BarCode24SHGas470("01234567890"));
		// Ten bytes come before the shared reply: the check time, 64 00 as the static use of 100,
		// and 03 01, kept as text for the start date.
		BaseCommand gather = exchange(meter, meter.getCommand(ECommandType.GatherMeter),
				"4411896767451102896700000000000000000000000000000000000000000000",
				"C41E080C357E64000301" + GATHER_REPLY, 10, 11, 12, 13, 14, 15);
		Map<String, Object> para = meter.getParameters().get(0);
		assertEquals("2019-5-12 8:30:00", para.get("BeforeCheckTime"));
		// The map must hold a Float here, because a Double 100.0 would not equal 100f.
		assertEquals(100f, para.get("StaticUsedValue"));
		assertEquals("0301", para.get("StartDate"));
		assertEquals(123.45f, (Float) para.get("TotalUsedValue"), 0.001);
		assertEquals("on", para.get("ValveStatus"));

		// a 433 meter is not filled from a 470 reply
		SH433GasMeter other = new SH433GasMeter(new BarCode24SHGas433(CODE_433));
		gather.decoding(Conversion.HexStringToByte("C41E080C357E64000301" + GATHER_REPLY), other);
		// The valve stays null, so this reply does not fill the 433 meter.
		assertEquals(null, other.getValve());

		exchange(meter, valveCmd(meter, EValveMovement.on),
				"33118967674511F1896745676789000000000000000000000100000000000000",
				"B3" + VALVE_REPLY + "0100000000000000", 14, 15, 16, 17, 18, 19);
		assertEquals("on", meter.getParameters().get(0).get("ValveStatus"));
		assertEquals(2019, meter.getMeterTimeYear());

		// clock request: 5B+11+89+67+67+45+00 gives the checksum 08
		byte[] getTime = meter.getCommand(ECommandType.GetTime).coding();
		// The 44 zero digits are 22 bytes, which makes a 32-byte frame like the other requests in
		// this file.
		assertEquals("5B11896767450008" + "8967" + String.format("%044d", 0), Conversion.HexByteToString(getTime, getTime.length, ""));
	}

	/** A settlement frame (head 4A) is resent as a start frame (head 44), its head sum six less. */
	@Test
	public void transResendsASettlementAsAStart() throws Exception {
		BaseMeter[] meters = {new SH433GasMeter(new BarCode24SHGas433(CODE_433)),
				new SH433SinglePriceGasMeter(new BarCode24SHGas433(CODE_433)), new SH470GasMeter(new BarCode24SHGas470("01234567890"))};
		// Each pair is bytes 1 to 7 of the settlement head and the start head, where 0x3C − 6
		// gives 0x36 and 0x08 − 6 gives 0x02.
		String[][] heads = {{"1156343412113C", "11563434121136"}, {"1156343412113C", "11563434121136"}, {"11896767451108", "11896767451102"}};
		for (int i = 0; i < meters.length; i++) {
			TransparentCommand cmd = (TransparentCommand) meters[i].getCommand(ECommandType.TransparentCmd);
			// The 48 zero digits pad the frame to 32 bytes, and only the first 8 are compared.
			cmd.setStrCoding("4A" + heads[i][0] + String.format("%048d", 0));
			assertEquals("44" + heads[i][1], Conversion.HexByteToString(cmd.coding(), 0, 8, ""));
		}
	}
}
