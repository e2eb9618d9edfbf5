/*
 * Requests the valve self-inspection time with an empty body under command code 0xa049, and stores
 * the meter time and the reformatted inspection hour in the meter's first parameter map.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

/**
 * 读阀门自检时间命令
 * 
 */
public class TSZhiDuNewGatherValveSelfinspectionCmd extends GatherMeterCmd {
	private TSZhiDuNewPackageTool packageTool;

	public TSZhiDuNewGatherValveSelfinspectionCmd(TSZhiDuNewPackageTool packageTool) {
		packageTool.setCmdCode(0xa049);
		this.packageTool = packageTool;
	}

	public byte[] reCoding() throws SceException {
		return coding();
	}

	public byte[] coding() throws SceException {
		return packageTool.packing(new byte[0]);
	}

	@SuppressWarnings("unchecked")
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			// If unpacking fails, the stack trace is printed and the meter is left untouched.
			readData = packageTool.unPacking(readData);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
		tsMeter.setCmdType(getCmdType().toString());
		Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
		tsMeter.setMeterTime(Conversion.HexByteToString(readData, 2, 6, ""));
		// Bytes 8-11 give eight hex digits without the century, so "20" is prefixed: 24031508
		// becomes 2024031508, then "2024-03-15 08".
		String time = "20" + Conversion.HexByteToString(readData, 8, 4, "");
		para.put("MeterTime", tsMeter.getMeterTime());
		para.put("ValveSelfInspectionTime", Conversion.FormatTime(time, "yyyyMMddHH", "yyyy-MM-dd HH"));
	}

	public ECommandType getCmdType() {
		return ECommandType.GatherValveSelfinspectionTimeCmd;
	}

}
