/*
 * Reads a meter's state, ladder price and per-month usage in three request/reply rounds under
 * function code 0x24, and writes the decoded fields onto a BjMoney470CpuMeter. coding builds each
 * request as a 41-byte payload whose first byte is the next package number, and the package tool
 * frames it. decoding unpacks a reply and dispatches on its first byte. Replies build on one
 * another through the meter: package 2 appends to the price start date that package 1 began and
 * stores the early months, and package 3 merges the later months into that stored array, so
 * replies must be decoded in order 1, 2, 3 for the merged values to be complete.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJEGatherMeterStateAndMonthCmd extends GatherMeterCmd {

	private BJJELoRaCmdPackage packageTool;
	/**
	 * Month totals from the latest package 2 or 3 decode; package 3 reloads the array from the
	 * meter before merging rather than reading this field's old value.
	 */
	private int[] totalMonthUsedVolume ;

	public BJJEGatherMeterStateAndMonthCmd(BJJELoRaCmdPackage packageTool) {
		super();
		this.packageTool = packageTool;
		// The function code is written onto the passed tool itself, so it stays set for anything
		// else that uses the same tool.
		this.packageTool.setFunctionCode((byte) 0x24);
		this.packageNo = 0;
		this.packageCount = 3;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {

		byte[] result = new byte[41];

		// Cycles 1, 2, 3, 1: from the initial 0 the first call yields 1, and from 3 it yields 3 %
		// 3 + 1 = 1.
		packageNo = packageNo % packageCount + 1;

		// Pauses one second only before a follow-up package, never before the first. This blocks
		// the calling thread, and an interrupt is printed and its status restored.
		if (packageNo > 1) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		
		// Only the package number matters in the request; the other 40 payload bytes are sent as
		// zeros.
		result[0] = (byte) ((packageNo) & 0x000000FF);

		for (int i = 1; i < result.length; i++) {
			result[i] = 0;
		}

		result = packageTool.packing(result);

		return result;

	}

	/**
	 * Every package 2 decode starts a new instance, fills it and hands it to the meter.
	 */
	LadderPrice ladderPrice = new LadderPrice();

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {

		// Returns without touching the meter when the helper rejects it; the cast below happens
		// only after this check.
		if(!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}
		
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;

		readData = packageTool.unpacking(readData);

		if (readData == null || readData.length < 1) {
			return;
		}


		// The reply's first byte is the package number. Numbers other than 1 to 3 change nothing.
		switch (readData[0]) {

		case 0x01:
			// Package 1 reads through index 40, so a shorter reply is dropped rather than partly
			// applied.
			if (readData.length < 41) {
				return;
			}
			bjMeter.setLogicStatus(readData[1]);

			// Money fields are counts of hundredths: a raw value of 12345 becomes 123.45.
			bjMeter.setTotalRechargeMoney(
					Conversion.HexByteToInt(readData, 2, 4) / 100.0F);
			bjMeter.setTotalRechargeCount(Conversion.HexByteToInt(readData, 6, 2));
			bjMeter.setTotalEmergencyMoney(
					Conversion.HexByteToInt(readData, 8, 4) / 100.0F);
			bjMeter.setTotalEmergencyCount(Conversion.HexByteToInt(readData, 12, 2));
			bjMeter.setWirelessRechargeMoney(
					Conversion.HexByteToInt(readData, 14, 4) / 100.0F);
			bjMeter.setWirelessRechargeCount(Conversion.HexByteToInt(readData, 18, 2));
			// Total used money and the whole part of used volume use the reversed-order
			// conversion, unlike the other multi-byte fields.
			bjMeter.setTotalUsedMoney(
					Conversion.HexByteReverseToInt(readData, 20, 4) / 100.0F);

			// Three bytes give the whole part and byte 27 the hundredths: a whole part of 250 and
			// a byte of 7 give 250.07.
			float tempValue = Conversion.HexByteReverseToInt(readData, 24, 3);
			tempValue += (Conversion.HexByteToInt(readData, 27, 1) / 100.0F);
			bjMeter.setTotalUsedValue(tempValue);

			bjMeter.setWorkStatus(readData[28]);
			bjMeter.setInterfenernceCount(readData[29]);
			bjMeter.setReadCardErrCount(readData[30]);
			bjMeter.setLowBatteryCount(readData[31]);
			bjMeter.setMaxFlowCount(readData[32]);
			bjMeter.setOpenValveCount(readData[33]);
			bjMeter.setCloseValveCount(readData[34]);
			bjMeter.setLadderPriceCycle(readData[35]);
			bjMeter.setLadderPriceValuationDate(Conversion.BCDToString(readData, 36, 2));
			bjMeter.setPriceVerBytes(new byte[] { readData[38], readData[39] });
			// Only the first BCD byte of the price start date arrives in package 1; package 2
			// appends the rest.
			bjMeter.setPriceStartDate(Conversion.BCDToString(readData, 40, 1));

			break;

		case 0x02:
			if (readData.length < 41) {
				return;
			}
			// Appends three BCD bytes to whatever the meter already holds, which is package 1's
			// byte only if package 1 was decoded first.
			bjMeter.setPriceStartDate(bjMeter.getPriceStartDate() + Conversion.BCDToString(readData, 1, 3));
			ladderPrice = new LadderPrice();

			try {
				// Prices and interval bounds alternate: four prices in hundredths with three
				// intervals between them.
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 4, 2) / 100.0F);
				ladderPrice.addInterval(Conversion.HexByteToInt(readData, 6, 2));
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 8, 2) / 100.0F);
				ladderPrice.addInterval(Conversion.HexByteToInt(readData, 10, 2));
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 12, 2) / 100.0F);
				ladderPrice.addInterval(Conversion.HexByteToInt(readData, 14, 2));
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 16, 2) / 100.0F);
			} catch (SceException e) {
				// A rejected entry is printed and the partly filled ladder is still set on the
				// meter below.
				e.printStackTrace();
			}

			bjMeter.setLadderPrice(ladderPrice);
			bjMeter.setInsertCardDate(Conversion.BCDToString(readData, 18, 4));

			bjMeter.setRechargeStatus(readData[22]);

			byte[] value = new byte[36];
			// Copies reply bytes 22 through 39 into the start of the month buffer; with a 41-byte
			// reply the bound is 41 - 22 - 1 = 18, and the rest of the buffer stays zero.
			for (int i = 0; i < readData.length-22 - 1 && i < value.length; i++) {
				value[i] = readData[i+22];
			}
			totalMonthUsedVolume = BJJECmdTools.getTotalMonthUsedVolume(value);
			// Byte 40 is stored raw here; package 3 masks it with 0xFF and shifts it into month
			// 6's high byte.
			totalMonthUsedVolume[6] = readData[40];

			bjMeter.setTotalMonthUsedVolume(totalMonthUsedVolume);

			break;

		case 0x03:
			// Replies shorter than 37 bytes are dropped and the month totals stay as package 2
			// left them.
			if(null == readData || readData.length < 37) {
				return ;
			}
			
			// Takes the array package 2 stored on the meter, so package 2 must have been decoded
			// first.
			totalMonthUsedVolume = bjMeter.getTotalMonthUsedVolume();

			// Bytes 1..17 carry month 6's two low bytes and months 7-11; months 0-5 stay as
			// package 2 left them.
			byte[] temp = new byte[36];
			for (int i = 0; i < temp.length - 19; i++) {
				temp[i+19] = readData[i+1];
			}
			// The first 19 bytes of this buffer are zero, so only entries from month 6 on are
			// copied out below.
			int[] monthValueTemp = BJJECmdTools.getTotalMonthUsedVolume(temp);

			for(int i = 6;i < monthValueTemp.length;i++) {
				if(i == 6) {
					// Month 6's high byte came in package 2.
					monthValueTemp[i] += (totalMonthUsedVolume[i] & 0xFF) << 16;
				}
				totalMonthUsedVolume[i] = monthValueTemp[i];
			}

			bjMeter.setTotalMonthUsedVolume(totalMonthUsedVolume);

			break;
		default:
			break;

		}

	}

}
