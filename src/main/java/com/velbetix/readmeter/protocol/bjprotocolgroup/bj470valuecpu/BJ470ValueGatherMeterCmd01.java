/*
 * Builds packet-numbered 0x41 gather requests for one meter and decodes the three reply packets
 * into a BJ470ValueCPUMeter. coding returns the frame for the current packet number and then
 * advances packageNo through 1, 2, 3, 1. reCoding rebuilds the same frame without advancing, so a
 * resend keeps its packet number. Replies are routed by their packet-number byte. Monthly usage
 * spans packets 1 and 2, and daily usage spans packets 2 and 3. The instance fields hold the
 * partial arrays between decoding calls, so the packets of one reading must be decoded in order 1,
 * 2, 3 on the same instance.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BJ470ValueCPUMeter;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

public class BJ470ValueGatherMeterCmd01 extends GatherMeterCmd {
	private String vendorMeterNO = null;// 厂商编号
	private static final int MULTIPLE = 100;

	/**
	 * 采集表具数据命令包
	 * 
	 * @param meter
	 *            所采集的气表
	 * @throws SceException
	 */
	public BJ470ValueGatherMeterCmd01(BJ470ValueCPUMeter meter) throws SceException {
		super(meter.getDeviceNo(), meter.getNoteNo());
		setVendorMeterNO(meter.getBarCode().getCode());
		// Starting at 0 makes the first frame carry packet number 1.
		this.packageNo = 0;
		this.packageCount = 3;
	}

	@Override
	public byte[] reCoding() throws SceException {
		// Worked cycle with packageCount 3: packageNo 0 gives 1, 1 gives 2, 2 gives 3, and 3 gives
		// 3 % 3 + 1 = 1.
		int packageNoTmp = this.packageNo % this.packageCount + 1;

		byte[] result = Conversion.CreateByteArray(14, 0x00);

		// 采集表具数据
		result[0] = 0x41;
		// 通讯包序
		result[1] = (byte) (packageNoTmp & 0xFF);

		// 网表编号，低字节在前。厂商编号取后六字节
		String vmNO = getVendorMeterNO();
		// A 16-character code keeps its last 12 hex characters, which is six bytes. A code of any
		// other length is used whole and must decode to at least six bytes; only its first six are
		// used.
		if (vmNO.length() == 16) {
			vmNO = vmNO.substring(vmNO.length() - 12, vmNO.length());
		}
		Log.i("vendorMeterNO>", vmNO);
		byte[] vmNOLast6 = Conversion.HexStringToByte(vmNO);
		// The six bytes are written in reverse, lowest byte first, into result[2..7].
		result[2] = vmNOLast6[5];
		result[3] = vmNOLast6[4];
		result[4] = vmNOLast6[3];
		result[5] = vmNOLast6[2];
		result[6] = vmNOLast6[1];
		result[7] = vmNOLast6[0];

		get6ByteDateTime(result, 8);

		return result;
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = reCoding();
		// The update runs after reCoding, so the returned frame carries the number from before the
		// update.
		this.packageNo = this.packageNo % this.packageCount + 1;
		Log.i("编辑好的命令：", Conversion.HexByteToString(result, result.length, " "));
		return result;
	}

	/**
	 * These arrays are written across several decoding calls and are never cleared. An entry not
	 * rewritten by a later reply keeps its earlier value.
	 */
	int[] totalMonthUsedVolume = new int[12];// 累计月用气量
	int[] totalDayUsedVolume = new int[60];// 累计日用气量
	/**
	 * Packet 2 sets this to 45, because the daily loop starts at offset 15 of a 60-byte block and
	 * stops when 15 + 45 reaches 60.
	 */
	int totalDayUsedVolumeEndPos = 0;// 累计日用气量最后不完整数据的存储开始位置

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if (null == meter) {
			return;
		}
		if (!(meter instanceof BJ470ValueCPUMeter)) {
			return;
		}
		BJ470ValueCPUMeter bjMeter = (BJ470ValueCPUMeter) meter;

		int len = 60;
		int len1 = 25;

		int dataBeginPos = 2;// 数据开始位置
		// Data starts at offset 2, so replies for packets 1 and 2 need at least 62 bytes and
		// replies for packet 3 need at least 27.
		int pgNO = readData[1];

		byte[] pg = null;

		// pgNO is a signed byte. Any value other than 1, 2 or 3 is ignored.
		switch (pgNO) {
		case 1:
			pg = new byte[len];
			for (int i = 0; i < pg.length; i++) {
				pg[i] = readData[i + dataBeginPos];
			}
			Log.i("readData>", Conversion.HexByteToString(readData, readData.length, " "));

			Log.i("pg1_60>", Conversion.HexByteToString(pg, pg.length, " "));
			/**
			 * 数据类型及长度 字段解释 <br>
			 * 气表号 BCD 8 Bytes <br>
			 * 用户号 BCD 6 Bytes <br>
			 * 厂商的燃气表编号 BCD 8 Bytes <br>
			 * 总采购气量 3 Bytes <br>
			 * 应急购气量 3 Bytes <br>
			 * 累计用气量 4 Bytes（整数部分3字节，小数部分1字节） <br>
			 * 月开始日期 BCD 4Bytes 月/日/时/分 <br>
			 * 月当前序号 1 Bytes <br>
			 * 月当前循环周期 1 Bytes <br>
			 * 累计 月 用气量，每月2字节，第12个月在第二个包中 <br>
			 **/
			bjMeter.setMeterNo(Conversion.BCDToString(pg, 0, 8));
			bjMeter.setUserNo(Conversion.BCDToString(pg, 8, 6));
			bjMeter.setVendorMeterNO(Conversion.BCDToString(pg, 14, 8));

			bjMeter.setTotalPurchaseVolume(Conversion.HexByteToInt(pg, 22, 3));// 总采购气量
			bjMeter.setTotalEmergencyPurchaseVolume(Conversion.HexByteToInt(pg, 25, 3));// 应急购气量

			// The fraction byte is divided by 100, so a byte of value 25 adds 0.25. The integer
			// part at offset 28 is read with HexByteReverseToInt, unlike the purchase volumes
			// above.
			float xiaoshu = Conversion.HexByteToInt(pg, 31, 1) / (float) 100;
			bjMeter.setTotalUsedValue(Conversion.HexByteReverseToInt(pg, 28, 3) + xiaoshu);// 当前总用气量

			// Spare is purchased minus used. For example, 100 purchased and 35.25 used gives
			// 64.75.
			bjMeter.setSpare(bjMeter.getTotalPurchaseVolume() - bjMeter.getTotalUsedValue());// 当前表余额

			bjMeter.setMonthStartDate(Conversion.BCDToString(pg, 32, 4));// 获得月开始日期 (月/日/时/分)
			bjMeter.setMonthCurSequenceNO(Conversion.HexByteToInt(pg, 36, 1));// 月当前序号
			bjMeter.setMonthCurCycleTime(Conversion.HexByteToInt(pg, 37, 1));// 月当前循环周期

			int i = 0;
			int pos = 38;
			// pos runs 38, 40, … 58, which fills entries 0 to 10. Entry 11 is filled from packet
			// 2.
			for (; i < totalMonthUsedVolume.length && pos < pg.length; pos += 2, i++) {// 不足的后面用0补齐
				this.totalMonthUsedVolume[i] = Conversion.HexByteToInt(pg, pos, 2);
			}

			Log.i("燃气表号>", bjMeter.getMeterNo());
			Log.i("用户号>", bjMeter.getUserNo());
			Log.i("厂商的燃气表编号>", bjMeter.getVendorMeterNO());
			Log.i("表累计购气量>", bjMeter.getTotalPurchaseVolume());
			Log.i("表累计应急购气量>", bjMeter.getTotalEmergencyPurchaseVolume());
			Log.i("累计用气量>", bjMeter.getTotalUsedValue());
			Log.i("月 开始日期>", bjMeter.getMonthStartDate());
			Log.i("当前序号>", bjMeter.getMonthCurSequenceNO());
			Log.i("当前循环周期>", bjMeter.getMonthCurCycleTime());

			break;
		case 2:
			pg = new byte[len];// 60
			for (int i2 = 0; i2 < pg.length; i2++) {
				pg[i2] = readData[i2 + dataBeginPos];
			}
			Log.i("pg2_60>", Conversion.HexByteToString(pg, pg.length, " "));

			// 累计月用气量的第12个月
			totalMonthUsedVolume[totalMonthUsedVolume.length - 1] = Conversion.HexByteToInt(pg, 0, 2);
			// Packet 2 passes the array with entries 0 to 10 taken from the most recent packet 1
			// decoded on this instance.
			bjMeter.setTotalMonthUsedVolume(totalMonthUsedVolume);
			for (int i2 = 0; i2 < this.totalMonthUsedVolume.length; i2++) {
				Log.i("累计 月 用气量>" + i2, "" + totalMonthUsedVolume[i2]);
			}
			for (int i2 = 0; i2 < bjMeter.getTotalMonthUsedVolume().length; i2++) {
				Log.i("累计 月 用气量>" + i2, "" + bjMeter.getTotalMonthUsedVolume()[i2]);
			}

			bjMeter.setMonthBackup(Conversion.HexByteToInt(pg, 2, 6));// 备用
			// The checksum is stored as the raw byte and is not verified here.
			bjMeter.setMonthCheckSum(pg[8]);// 校验和

			bjMeter.setDayStartDate(Conversion.BCDToString(pg, 9, 4));// 获得日开始日期
		
			bjMeter.setDayCurSequenceNO(Conversion.HexByteToInt(pg, 13, 1));// 获得日当前序号
			bjMeter.setDayCurCycleTime(Conversion.HexByteToInt(pg, 14, 1));// 获得日当前循环周期

			int pos1 = 15;
			// Only entries 0 to 44 fit in packet 2.
			for (int i2 = 0; i2 < this.totalDayUsedVolume.length; i2++) {
				if ((pos1 + i2) >= pg.length) {// 数据不足的跳出此次循环
					this.totalDayUsedVolumeEndPos = i2;
					break;
				}
				this.totalDayUsedVolume[i2] = pg[pos1 + i2] & 0xFF;
			}
			// 不完整的数据在第三个包中补齐

			bjMeter.setTotalDayUsedVolume(this.totalDayUsedVolume);// 累计日用气量
			Log.i("备用>", bjMeter.getMonthBackup());
			Log.i("校验和>", bjMeter.getMonthCheckSum());
			Log.i("日开始日期>", bjMeter.getDayStartDate());
			Log.i("日序列号>", bjMeter.getDayCurSequenceNO());
			Log.i("日当前循环周期>", bjMeter.getDayCurCycleTime());
			break;

		case 3:

			pg = new byte[len1];
			for (int i2 = 0; i2 < pg.length; i2++) {
				pg[i2] = readData[i2 + dataBeginPos];
			}
			// 补齐累计日用气量的值
			int nextPos = 0;
			Log.i("totalDayUsedVolumeEndPos", this.totalDayUsedVolumeEndPos);
			// With the end position of 45 from packet 2, entries 45 to 59 come from pg[0..14] and
			// nextPos ends at 15. If packet 2 was not decoded first, the end position is 0 and the
			// loop indexes past the 25-byte packet.
			for (int i2 = 0; i2 < this.totalDayUsedVolume.length - totalDayUsedVolumeEndPos; i2++) {
				this.totalDayUsedVolume[totalDayUsedVolumeEndPos + i2] = pg[i2] & 0xFF;
				nextPos++;
			}

			// With nextPos 15, the backup is pg[15..17], the checksum is pg[18] and the inside
			// time is pg[19..24]. This ends exactly at the 25-byte packet.
			bjMeter.setDayBackup(Conversion.HexByteToInt(pg, nextPos, 3));// 日备用
			bjMeter.setDayCheckSum(pg[nextPos + 3]);// 日校验和
			for (int i2 = 0; i2 < bjMeter.getTotalDayUsedVolume().length; i2++) {
				Log.i("累计 日 用气量>" + i2, String.valueOf(bjMeter.getTotalDayUsedVolume()[i2]));
			}
			bjMeter.setInsideTime(Conversion.BCDToString(pg, nextPos + 4, 6));// 表内时间
			Log.i("日 校验和", bjMeter.getDayCheckSum());
			Log.i("表内时间", bjMeter.getInsideTime());
			break;

		default:
			break;
		}
	}

	public String getVendorMeterNO() {
		return vendorMeterNO;
	}

	public void setVendorMeterNO(String vendorMeterNO) {
		this.vendorMeterNO = vendorMeterNO;
	}

}
