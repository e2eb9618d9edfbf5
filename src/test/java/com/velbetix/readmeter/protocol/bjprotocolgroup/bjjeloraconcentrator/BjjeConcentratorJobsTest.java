package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator;

import static org.junit.Assert.assertEquals;

import com.velbetix.comm.concentrator.BaseConcentrator;
import com.velbetix.comm.concentrator.Bj470MoneyConcentrator;
import com.velbetix.comm.concentrator.Bj470MoneyRepeater;
import com.velbetix.comm.concentrator.BjLoRaMoneyConcentrator;
import com.velbetix.comm.concentrator.BjLoRaMoneyRepeater;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.meter.BjMoneyLoraCpuMeter;
import com.velbetix.comm.meter.barcode.BarCode14BJJE;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentartorCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjelorareperter.BJJELoRaSetRepeaterBarCodeCmd;

import org.junit.Test;

public class BjjeConcentratorJobsTest {

	// a meter's group reply: bar code 12345678, C4, time 24-12-31 23h (BCD), used 1234.56, used money 5000.00,
	// price 3.50, version 0002, status 04
	private static final String METER_GROUP_REPLY = "6812345678C424123123FFFB2D38FFF85EDF015E0002040016";

	private static String hex(byte[] data, int start, int length) {
		return Conversion.HexByteToString(data, start, length, "");
	}

	private static void readThrough(BaseConcentrator con, String reply) throws Exception {
		byte[] r = Conversion.HexStringToByte(reply);
		assertEquals(ECommandType.GroupCmd, con.getCmdTypeByReturnCode(r));
		con.getCommand(ECommandType.GroupCmd).decoding(r, con);
		BjMoney470CpuMeter meter = (BjMoney470CpuMeter) con.getTargetMeter();
		assertEquals("12345678", meter.getBarCode().getCode());
		assertEquals("2024-12-31 23h", String.format("%d-%d-%d %dh", meter.getMeterTimeYear(), meter.getMeterTimeMonth(),
				meter.getMeterTimeDay(), meter.getMeterTimeHour()));
		assertEquals(1234.56f, meter.getTotalUsedValue(), 0.001f);
		assertEquals(5000f, meter.getTotalUsedMoney(), 0.001f);
		assertEquals(3.5f, meter.getPrice(), 0.001f);
	}

	/** Types the reply as a caller does, then decodes it with the command of that type. */
	private static void route(BaseConcentrator con, ECommandType type, byte[] reply) throws Exception {
		assertEquals(type, con.getCmdTypeByReturnCode(reply));
		con.getCommand(type).decoding(reply, con);
	}

	/** The four concentrator replies, each body (reply code, 10, data) framed by head and tail. */
	private static void concentratorReplies(BaseConcentrator con, String head, String tail) throws Exception {
		// the frequency replies carry meter type 05, then the high, mid and low bands
		route(con, ECommandType.SetFrequencyPoint, Conversion.HexStringToByte(head + "B210050A0B0C" + tail));
		assertEquals("0A0B0C", hex(con.getReadMeterFrequency(), 0, 3));
		route(con, ECommandType.GatherFrequencyPoint, Conversion.HexStringToByte(head + "8610051D1E1F" + tail));
		assertEquals("1D1E1F", hex(con.getReadMeterFrequency(), 0, 3));
		route(con, ECommandType.SetVendorMeterNO, Conversion.HexStringToByte(head + "B11099AABBCC" + tail));
		assertEquals("99AABBCC", con.getBarCode().getCode());
		route(con, ECommandType.GatherMeterCode, Conversion.HexStringToByte(head + "851055667788" + tail));
		assertEquals("55667788", con.getBarCode().getCode());
	}

	@Test
	public void bj470ConcentratorReplies() throws Exception {
		Bj470MoneyConcentrator con = new Bj470MoneyConcentrator();
		con.setConcentratorBarCode(new BarCode8("11223344"));
		// start sign, the last two bar code bytes, frequency flag
		concentratorReplies(con, "3333440E", "");
	}

	@Test
	public void loRaConcentratorRepliesKeepTheReadMeterType() throws Exception {
		BjLoRaMoneyConcentrator con = new BjLoRaMoneyConcentrator(new BarCode8("11223344"));
		con.setConcentratorBarCode(new BarCode8("11223344"));
		con.setTaskNo("00000001");
		// 68, code, length 1C (22 + a 6-byte body), 10, the link, the task, 0E; body; 16
		String link = "10" + "11223344" + "0000000000000000" + "00000001" + "0E";
		concentratorReplies(con, "68B31C" + link, "16");
		// the bar-code replies leave the type of the frequency replies, which the read-meter frame sends
		assertEquals(5, con.getReadMeterType());

		// a failure reply stays OutTime; the command that was sent takes it and keeps the bar code
		BaseCommand sent = con.getCommand(ECommandType.SetVendorMeterNO);
		byte[] fail = Conversion.HexStringToByte("68B322" + link + "C1100102" + "AABBCCDD" + "00000007" + "16");
		assertEquals(ECommandType.OutTime, con.getCmdTypeByReturnCode(fail));
		sent.decoding(fail, con);
		assertEquals("AABBCCDD", con.getFailEquipmentBarCode());
		assertEquals("55667788", con.getBarCode().getCode());
	}

	@Test
	public void bj470MeterReadAndRepeaterBarCode() throws Exception {
		Bj470MoneyConcentrator con = new Bj470MoneyConcentrator();
		con.setConcentratorBarCode(new BarCode8("11223344"));
		con.setTargetMeter(new BjMoney470CpuMeter(new BarCode14BJJE("123456789012345"), (byte) 9));
		con.setCommondCode((byte) 9);
		byte[] f = con.getCommand(ECommandType.GroupCmd).coding();
		// read-meter head, then the meter group frame with FF and the meter type at 6..7
		assertEquals("4533440E" + "680000000000FF09", hex(f, 0, 12));
		assertEquals("1616", hex(f, 19, 2));
		readThrough(con, "C53344" + METER_GROUP_REPLY);

		Bj470MoneyRepeater rep = new Bj470MoneyRepeater();
		rep.setBarCode(new BarCode8("55667788"));
		BJJESetConcentratorBarCodeCmd set = (BJJESetConcentratorBarCodeCmd) rep.getCommand(ECommandType.SetVendorMeterNO);
		set.setBarCode("99AABBCC");
		assertEquals("33778800" + "311099AABBCC", hex(set.coding(), 0, 10));
		route(rep, ECommandType.SetVendorMeterNO, Conversion.HexStringToByte("33778800B11099AABBCC"));
		assertEquals("99AABBCC", rep.getBarCode().getCode());
	}

	@Test
	public void loRaMeterReadAndRepeaterBarCode() throws Exception {
		BjLoRaMoneyConcentrator con = new BjLoRaMoneyConcentrator(new BarCode8("11223344"),
				new BjMoneyLoraCpuMeter(new BarCode14BJJE("123456789012345"), (byte) 9));
		con.setConcentratorBarCode(new BarCode8("11223344"));
		con.setTaskNo("00000001");
		con.setReadMeterType((byte) 9);
		byte[] f = con.getCommand(ECommandType.GroupCmd).coding();
		// route and task, then the meter group frame whose type byte is the read-meter type
		assertEquals("6845521011223344000000000000000000000001" + "0E" + "680000000000FF09", hex(f, 0, 29));
		readThrough(con, "68C52E1011223344000000000000000000000001" + METER_GROUP_REPLY + "16");

		BjLoRaMoneyRepeater rep = new BjLoRaMoneyRepeater(new BarCode8("55667788"));
		rep.setConcentratorBarCode(new BarCode8("11223344"));
		rep.setRepeaterFirstLevelBarCode(new BarCode8("55667788"));
		BJJELoRaConcentartorCmdPackage pkg = new BJJELoRaConcentartorCmdPackage(rep.creatLink());
		pkg.setTaskNo("00000001");
		BJJELoRaSetRepeaterBarCodeCmd set = new BJJELoRaSetRepeaterBarCodeCmd(pkg, new BarCode8("99AABBCC"));
		String head = "1C10112233445566778800000000000000010E";
		assertEquals("6834" + head + "341099AABBCC16", hex(set.coding(), 0, 28));
		set.decoding(Conversion.HexStringToByte("68B4" + head + "B41099AABBCC16"), rep);
		assertEquals("99AABBCC", rep.getBarCode().getCode());
	}
}
