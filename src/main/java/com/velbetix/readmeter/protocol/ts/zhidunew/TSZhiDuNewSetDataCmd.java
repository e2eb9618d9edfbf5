/*
 * Builds the set-upload-parameters request (command code 0xa016) from fields filled by setters. On
 * reply it stores the upload window, interval and channel numbers in the meter's first parameter
 * map. The value setters only fill bytes, and the flag bits, toggled by the no-argument methods,
 * mark which groups apply. Both kinds of call must come before coding.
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

public class TSZhiDuNewSetDataCmd extends GatherMeterCmd {
	private TSZhiDuNewPackageTool packageTool;
	/**
	 * 标记 按bit顺序 1 上传时段 2 通道号 4 上传通道号
	 */
	private byte flag;
	
	private byte[] workTimeStart =new byte[2];
	private byte[] workTimeEnd =new byte[2];
	private byte[] interval =new byte[2];
	private byte channelNo;
	private byte channelNoUpLoad;

	public TSZhiDuNewSetDataCmd(TSZhiDuNewPackageTool packageTool) {
		packageTool.setCmdCode(0xa016);
		this.packageTool = packageTool;
	}
	

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// Nine-byte body: flag, start (2 bytes), end (2 bytes), interval low byte first, channel,
		// then upload channel.
		byte[] result = new byte[9];
		
		result[0] = flag;
		result[1] = workTimeStart[0];
		result[2] = workTimeStart[1];
		result[3] = workTimeEnd[0];
		result[4] = workTimeEnd[1];
		result[5] = interval[0];
		result[6] = interval[1];
		result[7] = channelNo;
		result[8] = channelNoUpLoad;
		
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
		// Bytes 2 and 3 form the start as hex digits joined by a colon, so 0x08 0x30 gives
		// "08:30"; bytes 4 and 5 give the end the same way.
		para.put("UpLoadTimeStart", Conversion.HexByteToString(readData, 2, 1, "")+":"+Conversion.HexByteToString(readData, 3, 1, ""));
		para.put("UpLoadTimeEnd", Conversion.HexByteToString(readData, 4, 1, "")+":"+Conversion.HexByteToString(readData, 5, 1, ""));
		para.put("UpLoadInterval", Conversion.HexByteToIntReverse(readData, 6, 2));
		para.put("ChannelNo", readData[8]);
		para.put("ChannelNoUpLoad",  readData[9]);
	}

	public void setWorkTimeStart(byte[] workTimeStart) {
		// Arrays shorter than 2 bytes are ignored, and longer ones contribute only their first two
		// bytes.
		if(workTimeStart.length<this.workTimeStart.length)
			return;
		
		this.workTimeStart[0] = workTimeStart[0];
		this.workTimeStart[1] = workTimeStart[1];
	}


	public void setWorkTimeEnd(byte[] workTimeEnd) {
		if(workTimeEnd.length<this.workTimeEnd.length)
			return;
		this.workTimeEnd[0] = workTimeEnd[0];
		this.workTimeEnd[1] = workTimeEnd[1];
	}

	public void setChannelNo(byte channelNo) {
		this.channelNo = channelNo;
	}

	public void setChannelNoUpLoad(byte channelNoUpLoad) {
		this.channelNoUpLoad = channelNoUpLoad;
	}

	public void setWorkTime() {
		// XOR toggles the bit, so calling this twice clears it again; the same holds for the two
		// methods below.
		this.flag = (byte) (this.flag ^1);
	}

	public void setChannelNo() {
		this.flag = (byte) (this.flag ^2);
	}

	public void setChannelNoUpLoad() {
		this.flag = (byte) (this.flag ^4);
	}

	public void setInterval(int interval) {
		// Low byte first: 300 (0x012C) is stored as 0x2C, 0x01, and bits above 16 are dropped.
		this.interval[0] = (byte)(interval & 0xFF) ;
		this.interval[1] = (byte)((interval >>8) & 0xFF) ;
	}


	@Override
	public ECommandType getCmdType() {
		return ECommandType.SetMeterParameters;
	}

}
