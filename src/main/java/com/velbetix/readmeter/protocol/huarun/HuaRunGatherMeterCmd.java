/*
 * Reads a HuaRun meter's clock, total volume and state with function code 0x0F. coding packs the
 * current time, as five bytes from HuaRunCmdTools, into a request. decoding unpacks the reply and
 * fills the meter's first parameter map with MeterTime, TotalValue and MeterState.
 */
package com.velbetix.readmeter.protocol.huarun;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunCmdTools;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunPackageTool;

import java.util.Map;

public class HuaRunGatherMeterCmd extends GatherMeterCmd {
	private HuaRunPackageTool packageTool;
	public HuaRunGatherMeterCmd(String barCode) {
		packageTool= new HuaRunPackageTool(barCode,(byte)0x0F);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		return packageTool.packing(HuaRunCmdTools.getTimeBCD5Bytes());
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			readData=packageTool.unPackage(readData, meter);
		} catch (SceException e1) {
			e1.printStackTrace();
			return;
		}
		HuaRunGasMeter hrMeter=(HuaRunGasMeter) meter;
		Map<String, Object> para=(Map<String, Object>) hrMeter.getParameters().get(0);
		// The five time bytes give ten hex digits. With "20" in front they make the twelve digits
		// that yyyyMMddHHmm expects.
		String time="20"+ Conversion.HexByteToString(readData,0,5,"");
		
		para.put("MeterTime", Conversion.FormatTime(time, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		// The three bytes give six hex characters. A leading F means no value, and then TotalValue
		// is not set.
		String totalValue=Conversion.HexByteToString(readData, 5, 3, "");
		if(!totalValue.substring(0,1).equals("F")){
			try {
				// The first character is dropped and the other five are parsed as decimal, so
				// "012345" gives 12345. Non-digit characters throw, and TotalValue is then left
				// unset.
				int value=Integer.valueOf(totalValue.substring(1,totalValue.length()));
				para.put("TotalValue", value+"");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The state byte follows the eight bytes of time and volume.
		para.put("MeterState",  HuaRunCmdTools.getMeterState(readData[8]));
	}

}
