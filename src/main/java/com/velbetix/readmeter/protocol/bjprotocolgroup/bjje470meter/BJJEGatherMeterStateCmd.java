/*
 * Reads a meter's state and ladder price in two request/reply rounds under function code 0x23, and
 * stores the decoded fields on a BjMoney470CpuMeter. coding sends a 41-byte payload carrying only
 * the next package number, and decoding dispatches each unpacked reply on its first byte. Package
 * 1 fills counters, money totals and the first byte of the price start date. Package 2 completes
 * that date, rebuilds the ladder price and sets the card and recharge fields, so replies must be
 * decoded in that order for the date to be whole.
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

public class BJJEGatherMeterStateCmd extends GatherMeterCmd {

	private BJJELoRaCmdPackage packageTool;

	@SuppressWarnings("static-access")
	public BJJEGatherMeterStateCmd(BJJELoRaCmdPackage packageTool) {
		super();
		this.packageTool = packageTool;
		// Only the function code is set here; the command code stays as the passed tool already
		// has it.
		this.packageTool.setFunctionCode((byte) 0x23);
		this.packageNo = 0;
		this.packageCount = 2;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[41];

		// Alternates 1, 2, 1: from the initial 0 the first call gives 1, and from 2 it gives 2 % 2
		// + 1 = 1.
		packageNo = packageNo % packageCount + 1;

		// Sleeps one second on the calling thread before package 2 only; an interrupt is printed
		// and the thread's interrupt flag restored.
		if (packageNo > 1) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}

		result[0] = (byte) ((packageNo) & 0x000000FF);

		for (int i = 1; i < result.length; i++) {
			result[i] = 0;
		}

		result = packageTool.packing(result);

		return result;
	}

	/**
	 * Rebuilt on each package 2 reply, so it holds only that reply's prices and intervals.
	 */
	LadderPrice ladderPrice = new LadderPrice();

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {

		// Returns without touching the meter when the helper rejects it; the cast happens only
		// after this check.
		if(!BJJECmdTools.isReadyUnpacking(meter)) {
			return;
		}
		BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;

		readData = packageTool.unpacking(readData);

		if (readData == null || readData.length < 1) {
			return;
		}


		switch (readData[0]) {

		case 0x01:
			// Package 1 reads through index 40, so replies shorter than 41 bytes leave the meter
			// untouched.
			if (readData.length < 41) {
				return;
			}
			bjMeter.setLogicStatus(readData[1]);

			// Money fields are in hundredths: a raw 500 becomes 5.00.
			bjMeter.setTotalRechargeMoney(
					Conversion.HexByteToInt(readData, 2, 4) / 100.0F);
			bjMeter.setTotalRechargeCount(Conversion.HexByteToInt(readData, 6, 2));
			bjMeter.setTotalEmergencyMoney(
					Conversion.HexByteToInt(readData, 8, 4) / 100.0F);
			bjMeter.setTotalEmergencyCount(Conversion.HexByteToInt(readData, 12, 2));
			bjMeter.setWirelessRechargeMoney(
					Conversion.HexByteToInt(readData, 14, 4) / 100.0F);
			bjMeter.setWirelessRechargeCount(Conversion.HexByteToInt(readData, 18, 2));
			bjMeter.setTotalUsedMoney(
					Conversion.HexByteReverseToInt(readData, 20, 4) / 100.0F);

			// Whole units come from a reversed three-byte read and hundredths from byte 27: 12 and
			// 34 give 12.34.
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
			bjMeter.setPriceStartDate(Conversion.BCDToString(readData, 40, 1));

			break;

		case 0x02:
			// Package 2 reads through index 22 only, so 23 bytes are enough here.
			if (readData.length < 23) {
				return;
			}
			// Appends three BCD bytes to the single byte that package 1 stored.
			bjMeter.setPriceStartDate(bjMeter.getPriceStartDate() + Conversion.BCDToString(readData, 1, 3));
			ladderPrice = new LadderPrice();

			try {
				// Four prices in hundredths alternate with three interval bounds.
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 4, 2) / 100.0F);
				ladderPrice.addInterval(Conversion.HexByteToInt(readData, 6, 2));
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 8, 2) / 100.0F);
				ladderPrice.addInterval(Conversion.HexByteToInt(readData, 10, 2));
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 12, 2) / 100.0F);
				ladderPrice.addInterval(Conversion.HexByteToInt(readData, 14, 2));
				ladderPrice.addPrice(Conversion.HexByteToInt(readData, 16, 2) / 100.0F);
			} catch (SceException e) {
				// A rejected entry is printed and the ladder is stored as filled so far.
				e.printStackTrace();
			}

			bjMeter.setLadderPrice(ladderPrice);
			bjMeter.setInsertCardDate(Conversion.BCDToString(readData, 18, 4));

			bjMeter.setRechargeStatus(readData[22]);

			break;
		default:
			break;

		}

	}

}
