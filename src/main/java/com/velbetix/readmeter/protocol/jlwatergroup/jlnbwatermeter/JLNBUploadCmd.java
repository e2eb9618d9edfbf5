/*
 * Decodes a meter's data report under command 0xc5. decoding unframes the reply through the shared
 * JLNBPackageTool and reads fixed offsets of the data area. These give meter type, version,
 * monthly reading, meter clock, cumulative flow, status and signal strength, each stored as a
 * named parameter on the meter. The barcode taken from the raw frame is stored as well.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLNBWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.tool.JLNBPackageTool;

/**
 * 水表数据上报
 */
public class JLNBUploadCmd extends BaseCommand {
	private JLNBPackageTool packageTool;

	public JLNBUploadCmd(JLNBPackageTool packageTool) {
		// cmdCode is already 0xc5 here because field initializers run first; it is XORed into the
		// tool's current code.
		packageTool.setCmdCode(this.cmdCode);
		this.packageTool = packageTool;
	}

	private byte cmdCode = (byte) 0xc5;

	@Override
	public byte[] coding() throws SceException {
		return null;
	}

	public byte[] reCoding() throws SceException {
		return coding();
	}

	public void decoding(byte[] readData,BaseMeter meter) throws SceException {
		JLNBWaterMeter jlMeter = (JLNBWaterMeter) meter;
		byte[] meterTimeReturn = new byte[39];
		byte[] dataArea = packageTool.unPacking(readData);
		// Offset 25 is the highest one read, so at least 26 data bytes are required.
		if (dataArea.length < 26) {
			SceException sce = new SceException(packageTool);
			sce.setExMsg("数据长度错误");
			throw sce;
		}

		// 表类型
		byte meterType = dataArea[0];
		jlMeter.addPara("MeterType",meterType);

		// 版本应用
		byte VersionApplicationByte = dataArea[1];
		jlMeter.addPara("VersionApplication",Conversion.HexByteToInt(new byte[]{VersionApplicationByte}));

		// 表月度示值
		byte[] monthValue = new byte[] { dataArea[3], dataArea[2] };
		String monthV = Conversion.HexByteToString(monthValue, monthValue.length, "");
		jlMeter.addPara("MonthValue", Integer.valueOf(monthV));

		String MeterTimetemp;
		byte[] metertime = new byte[] { dataArea[4], dataArea[5], dataArea[6], dataArea[7], dataArea[8], dataArea[9]};
		MeterTimetemp = Conversion.HexByteToString(metertime, metertime.length, "");
		// The 12-digit hex string is read from its end: offset 9 is the year, then month, day and
		// hour, with offset 5 as minutes and offset 4 as seconds, so bytes ss mm hh DD MM YY
		// become "20YY-MM-DD hh:mm:ss".
		String meterTimeR = "20" +MeterTimetemp.substring(MeterTimetemp.length() - 2, MeterTimetemp.length())
				+ "-"+ MeterTimetemp.substring(MeterTimetemp.length() - 4, MeterTimetemp.length() - 2)
				+ "-"+ MeterTimetemp.substring(MeterTimetemp.length() - 6, MeterTimetemp.length() - 4)
				+ " "+ MeterTimetemp.substring(MeterTimetemp.length() - 8, MeterTimetemp.length() - 6)
				+ ":"+ MeterTimetemp.substring(MeterTimetemp.length() - 10, MeterTimetemp.length() - 8)
				+ ":"+ MeterTimetemp.substring(MeterTimetemp.length() - 12, MeterTimetemp.length() - 10);
		jlMeter.addPara("MeterTime", meterTimeR);

		// 累计流量
		byte[] totalUsedValue = new byte[] { dataArea[14], dataArea[13], dataArea[12]};
		jlMeter.addPara("TotalUsedValue",Conversion.HexByteToInt(totalUsedValue));

		// 状态
		byte meterStatus = dataArea[24];
		// The stored parameter is whatever the meter's getter returns after the setter.
		jlMeter.setMeterStatus(meterStatus);
		jlMeter.addPara("MeterStatus",jlMeter.getMeterStatus());

		// 信号强度
		byte signal = dataArea[25];
		jlMeter.addPara("Signal",Conversion.HexByteToInt(new byte[]{signal}));

		addBarcode(jlMeter,readData);
	}

	@Override
	public void loadPara(Object para) {

	}

	public ECommandType getCmdType() {
		return null;
	}

	private void addBarcode(JLNBWaterMeter meter,byte[] readData){
		// Offsets 3 to 6 of the raw frame hold the barcode bytes that packing wrote.
		byte[] barcode = {readData[3],readData[4],readData[5],readData[6]};
		meter.addPara("barcode",Conversion.HexByteToString(barcode, barcode.length, ""));
	}
}
