/*
 * Builds packet-numbered 0x42 gather requests for one meter and decodes the two reply packets into
 * a BJ470ValueCPUMeter. Framing matches the 0x41 command, but packageNo cycles through 1 and 2.
 * The vendor meter number comes from the meter's stored vendor number. Packet 1 carries identity,
 * key, volume and event-count fields. Packet 2 carries the inside time. The vendor number is split
 * across both packets and held in pg1 between calls, so packet 1 must be decoded before packet 2
 * on the same instance.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BJ470ValueCPUMeter;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

public class BJ470ValueGatherMeterCmd02 extends GatherMeterCmd {
	private String vendorMeterNO = null;// 厂商编号

	/**
	 * 采集表具数据命令包
	 * 
	 * @param meter
	 *            所采集的气表
	 * @throws SceException
	 */
	public BJ470ValueGatherMeterCmd02(BJ470ValueCPUMeter meter) throws SceException {
		super(meter.getDeviceNo(), meter.getNoteNo());
		// The meter's vendor number must be set before reCoding, for example by decoding the 0x41
		// reply. Otherwise vmNO.length() throws NullPointerException.
		setVendorMeterNO(meter.getVendorMeterNO());
		this.packageNo = 0;
		this.packageCount = 2;
	}

	@Override
	public byte[] reCoding() throws SceException {
		// With packageCount 2, packageNo 0 gives 1, 1 gives 2, and 2 gives 2 % 2 + 1 = 1.
		int packageNoTmp = this.packageNo % this.packageCount + 1;

		byte[] result = Conversion.CreateByteArray(14, 0x00);

		// 采集表具数据
		result[0] = 0x42;
		// 通讯包序
		result[1] = (byte) (packageNoTmp & 0xFF);

		// 网表编号，低字节在前。厂商编号取后六字节
		String vmNO = getVendorMeterNO();
		// As with the 0x41 command, a 16-character code is cut to its last six bytes. Any other
		// code must decode to at least six bytes.
		if (vmNO.length() == 16) {
			vmNO = vmNO.substring(vmNO.length() - 12, vmNO.length());
		}
		Log.i("vendorMeterNO>", vmNO);
		byte[] vmNOLast6 = Conversion.HexStringToByte(vmNO);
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
		this.packageNo = this.packageNo % this.packageCount + 1;
		Log.i("编辑好的命令：", Conversion.HexByteToString(result, result.length, " "));
		return result;
	}

	/**
	 * Packet 1 fills bytes 0 to 2 and packet 2 fills bytes 3 to 7. Bytes never written stay 0.
	 */
	private byte[] pg1 = new byte[8];// 厂商的燃气表编号：第一个包的后3个字节和第二个包的前5个字节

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
		int len1 = 28;

		int dataBeginPos = 2;// 数据开始位置
		// readData must hold at least 62 bytes for packet 1 and 30 for packet 2. Shorter replies
		// throw ArrayIndexOutOfBoundsException.
		int pgNO = readData[1];

		byte[] pg = null;

		switch (pgNO) {
		case 1:
			pg = new byte[len];
			for (int i = 0; i < pg.length; i++) {
				pg[i] = readData[i + dataBeginPos];
			}
			/**
			 *  描述 字段解释 长度 <br>
			 *  气表号BCD 8 Bytes <br>
			 *  用户号BCD 6 Bytes <br>
			 *  厂商的燃气表编号 BCD 8 Bytes <br>
			 *  燃气表逻辑状态字 Hex 1 Byte <br>
			 *  气表号 BCD 8 Bytes <br>
			 *  用户号 BCD 6 Bytes<br>
			 *  GAS.BJ密钥版本号 BCD 1 Byte<br>
			 *  GAS.BJ密钥索引号 BCD 1 Byte <br>
			 *  表累计购气量 3 Bytes <br>
			 *  表累计应急购气量 3 Bytes<br>
			 *  累计用气量 整数部分 3 Bytes <br>
			 *  小数部分1 Byte<br>
			 *  工作状态字 1 Byte<br>
			 *  磁干扰次数1 Byte <br>
			 *  读卡错误次数1 Byte<br>
			 *  低电压次数 1 Byte<br>
			 *  大流量次数 1 Byte <br>
			 *  超小流量次数 1 Byte<br>
			 *  开阀次数1 Byte<br>
			 *  关阀次数 1 Byte <br>
			 *  厂商的燃气表编号3 Bytes
			 * **/
			bjMeter.setMeterNo(Conversion.BCDToString(pg, 0, 8));
			bjMeter.setUserNo(Conversion.BCDToString(pg, 8, 6));
			// The meter and user numbers read at offsets 23 and 31 below overwrite the first two
			// setters. This vendor number is replaced when packet 2 is decoded.
			bjMeter.setVendorMeterNO(Conversion.BCDToString(pg, 14, 8));

			bjMeter.setLogicStatus(pg[22]);// 逻辑状态
			bjMeter.setMeterNo(Conversion.BCDToString(pg, 23, 8));
			bjMeter.setUserNo(Conversion.BCDToString(pg, 31, 6));

			bjMeter.setKeyVersionNO(Conversion.BCDToString(pg, 37, 1));// gas.bj密钥版本号
			bjMeter.setKeyIndexNO(Conversion.BCDToString(pg, 38, 1));

			bjMeter.setTotalPurchaseVolume(Conversion.HexByteToInt(pg, 39, 3));// 总采购气量
			bjMeter.setTotalEmergencyPurchaseVolume(Conversion.HexByteToInt(pg, 42, 3));// 应急购气量

			// 整数部分3字节取反，小数部分1字节不取反
			byte[] intPart = new byte[] { (byte) ~pg[45], (byte) ~pg[46], (byte) ~pg[47] };
			byte[] decimalPart = new byte[] { pg[48] };
			float totalUsed = Conversion.HexByteToInt(intPart) + Conversion.HexByteToInt(decimalPart) / (float) 100;
			Log.i("累计用气量结果：", totalUsed + "");
			bjMeter.setTotalUsed(totalUsed);// 累计用气量

			bjMeter.setWorkStatusWord(Conversion.HexByteToInt(pg, 49, 1));// 工作状态字
			bjMeter.setMagneticInterferenceTimes(Conversion.HexByteToInt(pg, 50, 1));// 磁干扰次数
			bjMeter.setReadCardErrorTimes(Conversion.HexByteToInt(pg, 51, 1));// 读卡错误次数
			bjMeter.setLowVoltageTimes(Conversion.HexByteToInt(pg, 52, 1));// 低电压次数
			bjMeter.setHighFlowTimes(Conversion.HexByteToInt(pg, 53, 1));// 大流量次数
			bjMeter.setSuperSmallFlowTimes(Conversion.HexByteToInt(pg, 54, 1));// 超小流量次数
			bjMeter.setOpenValveTimes(Conversion.HexByteToInt(pg, 55, 1));// 开阀次数
			bjMeter.setCloseValveTime(Conversion.HexByteToInt(pg, 56, 1));// 关阀次数

			// These are the first three of the eight vendor-number bytes.
			pg1[0] = pg[57];// 存储未完成的字节
			pg1[1] = pg[58];
			pg1[2] = pg[59];

			Log.i("燃气表号>", bjMeter.getMeterNo());
			Log.i("用户号>", bjMeter.getUserNo());
			Log.i("厂商的燃气表编号>", bjMeter.getVendorMeterNO());
			Log.i("=============", "燃气表状态反馈信息（EFOCH）文件============");
			Log.i("燃气表逻辑状态字>", bjMeter.getLogicStatus());
			Log.i("燃气表号>", bjMeter.getMeterNo());
			Log.i("用户号>", bjMeter.getUserNo());
			Log.i("GAS.BJ密钥版本号》", bjMeter.getKeyVersionNO());
			Log.i("GAS.BJ密钥索引号>", bjMeter.getKeyIndexNO());
			Log.i("表累计购气量>", bjMeter.getTotalPurchaseVolume() + "");
			Log.i("累计应急购气量>", bjMeter.getTotalEmergencyPurchaseVolume() + "");
			Log.i("累计用气量>", bjMeter.getTotalUsed() + "");
			Log.i("工作状态字>", bjMeter.getWorkStatusWord() + "");
			Log.i("磁干扰次数>", bjMeter.getMagneticInterferenceTimes() + "");
			Log.i("读卡错误次数>", bjMeter.getReadCardErrorTimes() + "");
			Log.i("低电压次数>", bjMeter.getLowVoltageTimes() + "");
			Log.i("大流量次数>", bjMeter.getHighFlowTimes() + "");
			Log.i("超小流量次数>", bjMeter.getSuperSmallFlowTimes() + "");
			Log.i("开阀次数>", bjMeter.getOpenValveTimes() + "");
			Log.i("关阀次数>", bjMeter.getCloseValveTime() + "");

			break;
		case 2:
			pg = new byte[len1];
			for (int i2 = 0; i2 < pg.length; i2++) {
				pg[i2] = readData[i2 + dataBeginPos];
			}

			pg1[3] = pg[0];// 第二个包中的前5个字节
			pg1[4] = pg[1];
			pg1[5] = pg[2];
			pg1[6] = pg[3];
			pg1[7] = pg[4];
			// If packet 1 was not decoded on this instance first, bytes 0 to 2 here are still
			// zero.
			bjMeter.setVendorMeterNO(Conversion.BCDToString(pg1, 0, 8));

			// Bytes 22 to 27 end exactly at the 28-byte packet. Bytes 5 to 21 are not read.
			bjMeter.setInsideTime(Conversion.BCDToString(pg, 22, 6));// 表内时间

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
