/*
 * Keeps a meter's daily usage as a list of dated values in arrival order. setUsedValue100 appends
 * a run of days counted from a start date. Lookups and replacements act on the newest entry with
 * the same date. The last entry's date is the end point for dateExcursion. An unparsable date
 * passes through addDays unchanged, so a whole run from such a date carries one repeated string.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 470表日用量记录, 按接收顺序保存每天的用量。
 * 起始日期无效(如表未设置时的 FFFFFFFF)时, 各天沿用该日期, 仍按顺序分开保存。
 */
public class TotalUsedValueInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int curSequenceNo;
	private String startDate;
	private String statisticalDate;
	private List<DayUsedValue> dayValues = new ArrayList<DayUsedValue>();

	public TotalUsedValueInfo(int curSequenceNo, String startDate) {
		this.curSequenceNo = curSequenceNo;
		this.startDate = startDate;
	}

	public void setStatisticalDate(String statisticalDate) {
		this.statisticalDate = statisticalDate;
	}

	public List<DayUsedValue> getDayValues() {
		return dayValues;
	}

	/**
	 * 第i个值属于 fromDate 后第i天; 最后一个即为暂存的结束日
	 */
	public void setUsedValue100(float[] values, String fromDate) {
		for (int i = 0; i < values.length; i++) {
			// Value i gets fromDate plus i days. For example, 20190130 with three values gives
			// 20190130, 20190131 and 20190201.
			dayValues.add(new DayUsedValue(addDays(fromDate, i), values[i]));
		}
	}

	public String getTempEndDate() {
		// Returns null until something has been added.
		return dayValues.isEmpty() ? null : dayValues.get(dayValues.size() - 1).getDate();
	}

	/**
	 * 同一日期有多条时取最后一条
	 */
	public DayUsedValue getDayValueByDate(String date) {
		int i = lastIndexOf(date);
		return i < 0 ? null : dayValues.get(i);
	}

	public void setDayValueByDate(DayUsedValue day) {
		int i = lastIndexOf(day.getDate());
		// A new date is appended. A known date replaces only its newest entry, in place, so the
		// list order is kept.
		if (i < 0) {
			dayValues.add(day);
		} else {
			dayValues.set(i, day);
		}
	}

	/**
	 * 暂存结束日加 days 天, yyyyMMdd
	 */
	public String dateExcursion(int days) {
		return addDays(getTempEndDate(), days);
	}

	private int lastIndexOf(String date) {
		// Searching backwards makes the newest entry win when a date appears more than once.
		for (int i = dayValues.size() - 1; i >= 0; i--) {
			if (dayValues.get(i).getDate().equals(date)) {
				return i;
			}
		}
		return -1;
	}

	private static String addDays(String date, int days) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects dates such as 20190230 instead of rolling them into March, so the
		// catch returns such strings unchanged.
		sd.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sd.parse(date));
			// Calendar.add carries over month and year ends. For example, 20191231 plus 1 gives
			// 20200101.
			c.add(Calendar.DAY_OF_MONTH, days);
			return sd.format(c.getTime());
		} catch (ParseException e) {
			return date;
		}
	}
}
