/*
 * Handles the meter's periodic data report. coding sends the command code with an empty body.
 * decoding unpacks the reply and stores a formatted meter time, the status word, the battery
 * voltage and the reading, which goes to both the day usage and total usage parameters. A time or
 * reading that fails to parse only skips that parameter, and decoding goes on.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据上报
 * 时间日期6个字节
 * 表具状态2字节
 * 电池电压1字节(保留1位小数点)
 * 表钟内度数4字节
 *
 */
public class HuaRunLoRaWanGasMeterUpLoadCmd extends GatherMeterCmd {

	private BasePackageTool packageTool;
	private byte codeCmd = 0x20;// 命令码

	public HuaRunLoRaWanGasMeterUpLoadCmd(BasePackageTool packageTool) {
		packageTool.setCmdCode(codeCmd);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[0];
		return packageTool.packing(result);
	}

	@Override
	public void decoding(final byte[] readData, final BaseMeter meter) throws SceException {
		byte[] data = packageTool.unPacking(readData);
		if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
			final SceException sce = new SceException(this);
			sce.setExMsg("表类型不匹配");
			throw sce;
		}
		final HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
		final byte[] bTime = { data[0], data[1], data[2], data[3], data[4], data[5]};
		final String time = "20" + Conversion.HexByteToString(bTime, 0, bTime.length, "");
		// After the "20" prefix the string is read as yyyyMMddHHmmss and reformatted with dashes
		// and colons. If parsing fails, the trace is printed and MeterTime is not set.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Date date = simpleDateFormat.parse(time);
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedTime = simpleDateFormat.format(date);
			hrMeter.addPara("MeterTime", formattedTime);
		} catch (final ParseException e1) {
			e1.printStackTrace();
		}

		hrMeter.setMeterState(new byte[] {data[7], data[6]});
		hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
		
		final String sTemp = Conversion.HexByteToString(data, 8, 1, "");
		float fBatteryPow = 0;
		try {
			fBatteryPow=Integer.valueOf(sTemp) /10f;
		}catch (final Exception e) {
			// Fallback when the text is not a decimal number: the raw signed byte is divided by
			// ten, so 0x3A gives 5.8.
			fBatteryPow=data[8]/10f;
		}
		
		hrMeter.addPara("BatteryPow", fBatteryPow + "V");
			
		final String sValue = Conversion.HexByteToString(new byte[] { data[9], data[10], data[11], data[12] },4,"");
		try {
			if(!sValue.matches(".*[a-zA-z].*")) {
				final int iValue = Integer.valueOf(sValue);
				// Both parameters get the same value, the integer over 100, so 123456 gives
				// 1234.56.
				hrMeter.addPara("BalanceDayUsedValue", iValue / 100d);
				hrMeter.addPara("TotalUsedValue", iValue / 100d);
			}
			} catch (final NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
