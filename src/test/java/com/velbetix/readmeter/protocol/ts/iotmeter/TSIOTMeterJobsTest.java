/*
 * Drives the TS IoT meter's upload and key-change commands. Helpers build a meter frame around a
 * data area, and each test feeds that frame to decoding and reads the parsed values back through
 * getPara. It then calls loadPara and coding and checks the bytes of the answer. A run key of "0"
 * leaves the area in clear; otherwise the area is AES-encrypted, under the run key for uploads and
 * under the factory key for the key change.
 */
package com.velbetix.readmeter.protocol.ts.iotmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.TSIOTMeter;
import com.velbetix.comm.meter.barcode.BarCode12TSGas;
import com.velbetix.comm.tools.AESEncryption;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TSIOTMeterJobsTest {

	private static final String FACTORY_KEY = "000102030405060708090A0B0C0D0E0F";
	private static final String RUN_KEY = "F0E1D2C3B4A5968778695A4B3C2D1E0F";

	// 68 | bar code | 2-byte length | command | area | byte sum | 16
	private static byte[] frame(int cmd, byte[] area) {
		// Twelve bytes wrap the area: seven for 68 and the bar code, two for the length, one
		// command, then the sum and the end byte. A 16-byte area gives a 28-byte frame whose
		// length bytes are 00 10.
		byte[] f = new byte[area.length + 12];
		ByteArrayTools.insertBytes(Conversion.HexStringToByte("68112233445566"), f, 0);
		f[7] = (byte) (area.length >> 8);
		f[8] = (byte) area.length;
		f[9] = (byte) cmd;
		ByteArrayTools.insertBytes(area, f, 10);
		f[f.length - 2] = Conversion.getCheckNum(f, 0, f.length - 1);
		f[f.length - 1] = 0x16;
		return f;
	}

	// upload data area: decimal length, total 12345, status 0x28; the month (4 bytes at 152),
	// day (2 bytes at 204) and hour (2 bytes at 332) freeze lists start 125, FFFF (no data), 9
	private static byte[] uploadData(int decimalLen) {
		// 428 bytes hold exactly the three lists. 13 month values of 4 bytes fill 152 to 203, 64
		// day values of 2 bytes fill 204 to 331, and 48 hour values fill 332 to 427, matching the
		// counts later passed to freeze.
		byte[] data = new byte[428];
		data[24] = (byte) decimalLen;
		data[126] = 0x30;
		data[127] = 0x39;
		data[137] = 0x28;
		for (int at : new int[] { 155, 205, 333 }) { // low byte of each list's first value
			int step = at == 155 ? 4 : 2;
			data[at] = 125;
			// For the month list at 155 this sets 158 and 159, the low half of the second 4-byte
			// value; for the day list at 205 it sets 206 and 207, the whole second value; the
			// third value's low byte then gets 9.
			data[at + step - 1] = (byte) 0xFF;
			data[at + step] = (byte) 0xFF;
			data[at + 2 * step] = 9;
		}
		return data;
	}

	// a freeze list of n values as the meter reports it with one decimal
	private static String freeze(int n) {
		StringBuilder s = new StringBuilder("[12.5, 0.0, 0.9");
		for (int i = 3; i < n; i++)
			s.append(", 0.0");
		return s.append("]").toString();
	}

	private static byte[] sub(byte[] b, int start, int len) {
		return ByteArrayTools.subBytes(b, start, len);
	}

	@Test
	public void keyedUploadAndAnswer() throws Exception {
		TSIOTMeter meter = new TSIOTMeter(new BarCode12TSGas("112233445566"), FACTORY_KEY, RUN_KEY);
		BaseCommand cmd = meter.getCommand(ECommandType.UpLoadCmd);
		// encrypted block: 2-byte data length, command, data, checksum
		byte[] plain = ByteArrayTools.addBytes(uploadData(1), Conversion.HexStringToByte("01AC0200"), 3);
		// 0x01AC is 428, the length of uploadData, and the four added bytes bring the block to
		// 432, a whole number of 16-byte AES blocks; the last byte is still zero when the sum is
		// taken.
		plain[plain.length - 1] = Conversion.getCheckNum(plain);
		byte[] reply = frame(0x02, AESEncryption.Encrypt(plain, Conversion.HexStringToByte(RUN_KEY)));
		assertEquals(ECommandType.UpLoadCmd, meter.getCmdTypeByReturnCode(reply));
		cmd.decoding(reply, meter);
		// Decimal length 1 turns the raw 12345 into the Double 1234.5. assertEquals(Object,
		// Object) also compares types, so DecimalLength must come back as an Integer.
		assertEquals(1234.5, meter.getPara("TotalUsedValue"));
		assertEquals(1, meter.getPara("DecimalLength"));
		assertEquals(" 磁干扰 关阀", meter.getPara("MeterStatus"));
		assertEquals(freeze(13), meter.getPara("FreezeMonthValue"));
		assertEquals(freeze(64), meter.getPara("FreezeDayValue"));
		assertEquals(freeze(48), meter.getPara("FreezeHourValue"));

		cmd.loadPara(new HashMap<String, Object>());
		byte[] answer = cmd.coding();
		// The header length 0x0010 is one 16-byte AES block, and the command is 0x21.
		assertEquals("68112233445566001021", Conversion.HexByteToString(answer, 10, ""));
		assertEquals(Conversion.getCheckNum(answer, 0, answer.length - 1), answer[answer.length - 2]);
		assertEquals(0x16, answer[answer.length - 1]);
		plain = AESEncryption.Decrypt(sub(answer, 10, 16), Conversion.HexStringToByte(RUN_KEY));
		// mask the clock at 3-6
		assertEquals("000C21", Conversion.HexByteToString(plain, 3, ""));
		assertEquals("0000000000000000", Conversion.HexByteToString(sub(plain, 7, 8), 8, ""));
		assertEquals(Conversion.getCheckNum(plain), plain[15]);
	}

	@Test
	public void clearUploadAndAnswer() throws Exception {
		TSIOTMeter meter = new TSIOTMeter(new BarCode12TSGas("112233445566"), FACTORY_KEY, "0");
		BaseCommand cmd = meter.getCommand(ECommandType.UpLoadCmd);
		cmd.decoding(frame(0x02, uploadData(0)), meter);
		assertEquals(12345, meter.getPara("TotalUsedValue"));

		cmd.loadPara(new HashMap<String, Object>());
		byte[] answer = cmd.coding();
		// 24 bytes are the 10 header bytes, 12 clear data bytes, the sum and the end byte; in
		// clear the length field gives 000C instead of the cipher length 0010.
		assertEquals(24, answer.length);
		assertEquals("68112233445566000C21", Conversion.HexByteToString(answer, 10, ""));
		// mask the clock at 10-13
		assertEquals("0000000000000000", Conversion.HexByteToString(sub(answer, 14, 8), 8, ""));
		assertEquals(Conversion.getCheckNum(answer, 0, answer.length - 1), answer[22]);
		assertEquals(0x16, answer[23]);
	}

	@Test
	public void twoDecimalsDivideByAHundred() throws Exception {
		TSIOTMeter meter = new TSIOTMeter(new BarCode12TSGas("112233445566"), FACTORY_KEY, "0");
		byte[] reply = frame(0x02, uploadData(2));
		assertEquals(ECommandType.UpLoadCmd, meter.getCmdTypeByReturnCode(reply));
		meter.getCommand(ECommandType.UpLoadCmd).decoding(reply, meter);
		// Decimal length 2 divides by 100: 12345 gives 123.45, and the day list's 125 and 9 give
		// 1.25 and 0.09, which the first 16 characters cover.
		assertEquals(123.45, meter.getPara("TotalUsedValue"));
		assertEquals("[1.25, 0.0, 0.09", ((String) meter.getPara("FreezeDayValue")).substring(0, 16));
	}

	@Test
	public void changeRunKeyByFactoryKey() throws Exception {
		TSIOTMeter meter = new TSIOTMeter(new BarCode12TSGas("112233445566"), FACTORY_KEY, "0");
		BaseCommand cmd = meter.getCommand(ECommandType.ChangeRunKeyByRootKey);
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("RunKey", RUN_KEY);
		para.put("HoldOnTime", "05");
		cmd.loadPara(para);
		byte[] frame = cmd.coding();
		assertEquals(44, frame.length);
		assertEquals("68112233445566002011", Conversion.HexByteToString(frame, 10, ""));
		byte[] plain = AESEncryption.Decrypt(sub(frame, 10, 32), Conversion.HexStringToByte(FACTORY_KEY));
		// The header shows 32 encrypted bytes and command 0x11; decrypted, 0x1C is 28 data bytes:
		// 4 clock bytes, HoldOnTime 05, three zeros, the 16-byte run key and four zeros.
		assertEquals("001C11", Conversion.HexByteToString(plain, 3, ""));
		// mask the clock at 3-6
		assertEquals("05000000" + RUN_KEY + "00000000", Conversion.HexByteToString(sub(plain, 7, 24), 24, ""));
		assertEquals(Conversion.getCheckNum(plain), plain[31]);
	}

	@Test
	public void badFramesAreRefused() throws Exception {
		TSIOTMeter meter = new TSIOTMeter(new BarCode12TSGas("112233445566"), FACTORY_KEY, "0");
		BaseCommand cmd = meter.getCommand(ECommandType.UpLoadCmd);
		byte[] good = frame(0x02, uploadData(0));
		byte[] badSum = good.clone();
		badSum[20]++;
		byte[] otherMeter = good.clone();
		// Raising the last bar code byte and the sum byte by one together keeps the sum valid, so
		// the bar code check is what fails.
		otherMeter[6]++;
		otherMeter[otherMeter.length - 2]++;
		byte[] shortFrame = ByteArrayTools.subBytes(good, 0, good.length - 1);
		String[] expected = { "校验和错误", "条码号不一致", "数据长度错误" };
		byte[][] frames = { badSum, otherMeter, shortFrame };
		for (int i = 0; i < frames.length; i++) {
			try {
				cmd.decoding(frames[i], meter);
				// fail throws AssertionError, not SceException, so a frame that decodes without
				// error escapes the catch and fails the test.
				fail(expected[i]);
			} catch (SceException e) {
				assertEquals(expected[i], e.getMessage());
			}
		}
	}
}
