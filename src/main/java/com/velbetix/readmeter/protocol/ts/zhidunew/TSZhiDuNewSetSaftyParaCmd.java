/*
 * Builds the safety-parameter request (command code 0xA018) from flux limits, counts and an
 * allowed valve-open time, and decodes the reply into readable flux figures. Setters fill the
 * fields, setPara sets the flag to 1, and coding packs them into a 9-byte body. Decoding turns the
 * raw 16-bit values into flow rates through getFlux.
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

public class TSZhiDuNewSetSaftyParaCmd extends GatherMeterCmd {
	private TSZhiDuNewPackageTool packageTool;
	/**
	 * 标记 按bit顺序 1 安全参数
	 */
	private byte flag;
	
	private byte[] maxFlux =new byte[2];
	private byte[] minFlux =new byte[2];
	private int maxFluxCount;
	private int minFluxCount;
	private byte[] allowOpenValveTime =new byte[2];

	public TSZhiDuNewSetSaftyParaCmd(TSZhiDuNewPackageTool packageTool) {
		packageTool.setCmdCode(0xA018);
		this.packageTool = packageTool;
	}
	

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[9];
		
		result[0] = flag;
        // Each flux array goes out with its two bytes swapped, so each passed array must hold at
        // least two bytes, or this line throws.
        result[1] = maxFlux[1];
        result[2] = maxFlux[0];
        result[3] = minFlux[1];
        result[4] = minFlux[0];
		// Counts are cut to their low byte: 300 becomes 44.
		result[5] = (byte)maxFluxCount;
		result[6] = (byte)minFluxCount;
        result[7] = allowOpenValveTime[0];
        result[8] = allowOpenValveTime[1];
		return packageTool.packing(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			readData =  packageTool.unPacking(readData);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
		tsMeter.setCmdType(getCmdType().toString());
		Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        String maxFlux = getFlux(Conversion.HexByteToIntReverse(readData, 2, 2));
        // MaxFlux drops the last three characters of the four-decimal string and MinFlux drops
        // only the last one, so a raw 36 gives "1.0" and "1.000".
        para.put("MaxFlux",maxFlux.subSequence(0, maxFlux.length()-3));
        String minFlux = getFlux(Conversion.HexByteToIntReverse(readData, 4, 2));
        para.put("MinFlux",minFlux.subSequence(0, minFlux.length()-1));
        para.put("MaxFluxCount", Conversion.HexByteToInt(readData, 6, 1));
        para.put("MinFluxCount", Conversion.HexByteToInt(readData, 7, 1));
        para.put("AllowOpenValveTime", Conversion.HexByteToIntReverse(readData, 8, 2));
	}

	private String getFlux(int hexByteToIntReverse) {
		String result = ""; 
		// Divides 3600 by the raw value, then by 100: a raw 36 gives 1.0, formatted "1.0000". A
		// raw 0 gives Infinity rather than an exception.
		double temp = 3600.0 / hexByteToIntReverse / 100.0F;
		result = String.format("%.4f",temp);
		return result;
	}
	public void setMaxFlux(byte[] maxFlux) {
		// Keeps the caller's array itself, so later changes to it reach coding.
		this.maxFlux = maxFlux;
	}

	public void setMinFlux(byte[] minFlux) {
		this.minFlux = minFlux;
	}
	public void setPara() {
		this.flag = 1;
	}
	
	public void setMaxFluxCount(int maxFluxCount) {
		this.maxFluxCount = maxFluxCount;
	}
	public void setMinFluxCount(int minFluxCount) {
		this.minFluxCount = minFluxCount;
	}
	public void setAllowOpenValveTime(int allowOpenValveTime) {
		// Low byte first, matching body bytes 7 and 8.
		this.allowOpenValveTime[0] = (byte)((allowOpenValveTime) & 0xFF) ;
        this.allowOpenValveTime[1] = (byte)((allowOpenValveTime >>8) & 0xFF) ;
	}


	@Override
	public ECommandType getCmdType() {
		return ECommandType.SetSaftyParameters;
	}

}
