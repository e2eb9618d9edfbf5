/*
 * Builds the monthly-reading request and turns the reply into twelve month-by-month consumption
 * figures. The constructor stamps command code 0xa046 onto the passed package tool, and coding
 * packs a 6-byte date body through it. Decoding unpacks the reply, reorders the 36-byte reading
 * ring, adds the current-month reading from bytes 44-46, and subtracts neighbouring readings. The
 * figures land in the meter's first parameter map.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 读月数据命令
 * 
 */
public class TSZhiDuNewGatherMonthCmd extends GatherMeterCmd {
	private TSZhiDuNewPackageTool packageTool;

	public TSZhiDuNewGatherMonthCmd(TSZhiDuNewPackageTool packageTool) {
		// The code is set on the passed-in tool itself, so a tool shared between commands carries
		// the code of the one constructed last.
		packageTool.setCmdCode(0xa046);
		this.packageTool = packageTool;
	}

	public byte[] reCoding() throws SceException {
		return coding();
	}

	public byte[] coding() throws SceException {
		byte[] result = new byte[6];
		// The six body bytes are filled by insertDateBCD from offset 0.
		TSZhiDuNewCmdTools.insertDateBCD(result, 0);
		return packageTool.packing(result);
	}

	@SuppressWarnings("unchecked")
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			readData = packageTool.unPacking(readData);
		} catch (SceException e1) {
			e1.printStackTrace();
			return;
		}
		TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
		tsMeter.setCmdType(getCmdType().toString());
		Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
		tsMeter.setMeterTime(Conversion.HexByteToString(readData, 2, 6, ""));
		para.put("MeterTime", tsMeter.getMeterTime());

		String time = Conversion.HexByteToString(readData, 2, 3, "");// 年月日:数据开始读取日期
		// Only the digits after the fourth count: "...05" gives pos 15, and values up to 12 keep
		// pos inside the 36-byte block.
		int pos = Integer.valueOf(time.substring(4, time.length())) * 3;// 数据偏移
		byte[] data = ByteArrayTools.subBytes(readData, 8, 36);
		byte[] mValue = null;// 月数据12个，+本月
		if (pos == 0) {
			mValue = ByteArrayTools.subBytes(data, 0, data.length);
		} else {
			// Splits the ring at pos and rejoins the two parts, so each of the twelve 3-byte
			// records shifts by pos/3 places.
			byte[] temp1 = ByteArrayTools.subBytes(data, pos, data.length - pos);
			byte[] temp2 = ByteArrayTools.subBytes(data, 0, pos);
			mValue = ByteArrayTools.addBytes(temp2, temp1, temp1.length);
		}
		// 添加本月数据
		mValue = ByteArrayTools.addBytes(new byte[] { readData[44], readData[45], readData[46] }, mValue, mValue.length);

		Map<String, String> monthValue = new HashMap<String, String>();// 月数据
		SceException sce = new SceException(this);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			Date date = sdf.parse(time);
			// Starts twelve months back and moves one month forward each pass, so a parsed month M
			// yields keys M−12 to M−1.
			date.setMonth(date.getMonth() - 12);
			for (int i = 0; i < 12; i++) {
				String lastValue = Conversion.HexByteToString(mValue, (i + 1) * 3, 3, "");
				String nowValue = Conversion.HexByteToString(mValue, i * 3, 3, "");
				if (!"FFFFFF".equals(lastValue)) {
					try {
						// Readings are BCD hex strings parsed as decimal; an FFFFFF record at i*3
						// throws here, and that month is skipped.
						int intValue = Integer.valueOf(lastValue) - Integer.valueOf(nowValue);
						monthValue.put(sdf.format(date), intValue + "");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				date.setMonth(date.getMonth() + 1);
			}
			// After twelve steps the date is back at M, so one month is taken off and M−1 is
			// stored.
			date.setMonth(date.getMonth() - 1);// 自动加了1个月,减去
			para.put("MonthValueDate", date);
			para.put("MonthValue", monthValue);
		} catch (ParseException e) {
			sce.setExMsg("月用气量日期格式错误");
		}

	}

	public ECommandType getCmdType() {
		return ECommandType.GatherMeterMonth;
	}

}
