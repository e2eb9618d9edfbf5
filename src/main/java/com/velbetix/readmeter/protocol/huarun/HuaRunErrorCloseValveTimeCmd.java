/*
 * Reads or writes a HuaRun meter's error close-valve time together with a start and end work time,
 * using function code 0x19. The setters fill three two-byte fields. coding sends them as a
 * six-byte payload: time, then start, then end. decoding unpacks the reply and stores the time as
 * a decimal string and both work times as "xx:yy" hex strings in the meter's first parameter map.
 */
package com.velbetix.readmeter.protocol.huarun;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunPackageTool;

import java.util.Map;

public class HuaRunErrorCloseValveTimeCmd extends GatherMeterCmd {
	private HuaRunPackageTool packageTool;
	/**
	 * Little-endian: setTime puts the low byte first.
	 */
	private byte[] time = new byte[2];
	private byte[] workTimeStart= new byte[2];
	private byte[] workTimeEnd=new byte[2];
	
	public HuaRunErrorCloseValveTimeCmd(String barCode) {
		packageTool = new HuaRunPackageTool(barCode,(byte) 0x19);
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[6];
		result[0] = time[0];
		result[1] = time[1];
		result[2] = workTimeStart[0];
		result[3] = workTimeStart[1];
		result[4] = workTimeEnd[0];
		result[5] = workTimeEnd[1];
		return packageTool.packing(result);
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			readData=packageTool.unPackage(readData, meter);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		HuaRunGasMeter hrMeter=(HuaRunGasMeter) meter;
		Map<String, Object> para=(Map<String, Object>) hrMeter.getParameters().get(0);
		// Values outside 0 to 65535 are stored as 0.
		int closeTime=Conversion.HexByteToIntReverse(readData, 0, 2);
		if(closeTime>65535||closeTime<0) closeTime=0;
		para.put("ErrorCloseValueTime", closeTime+"");
		// The byte at offset 3 is printed before the one at offset 2, so each work time is read
		// with its bytes swapped.
		para.put("WorkTimeStart", Conversion.HexByteToString(readData,3,1,"")+":"+Conversion.HexByteToString(readData,2,1,""));
		para.put("WorkTimeEnd", Conversion.HexByteToString(readData,5,1,"")+":"+Conversion.HexByteToString(readData,4,1,""));
	}
	
	public void setTime(int time) {
		// For example, 300 is stored as 0x2C then 0x01. Bits above 16 are dropped.
		this.time[0] = (byte) (time & 0xFF);
		this.time[1] = (byte) ((time >> 8) & 0xFF);
	}
	
	public void setWorkTimeStart(String workTimeStart){
		if(workTimeStart!=null&&!workTimeStart.equals("")){
			byte[] temp=Conversion.HexStringToByte(workTimeStart);
			// Null, empty, or hex strings that decode to fewer than two bytes leave the field
			// unchanged. Longer input keeps only its last two bytes, in their given order.
			if(this.workTimeStart.length<=temp.length){
				this.workTimeStart[0]=temp[temp.length-2];
				this.workTimeStart[1]=temp[temp.length-1];
			}
		}
	}
	public void setWorkTimeEnd(String workTimeEnd){
		if(workTimeEnd!=null&&!workTimeEnd.equals("")){
			byte[] temp=Conversion.HexStringToByte(workTimeEnd);
			if(this.workTimeEnd.length<=temp.length){
				this.workTimeEnd[0]=temp[temp.length-2];
				this.workTimeEnd[1]=temp[temp.length-1];
			}
		}
	}
	
	public void setWorkTimeStart(byte[] workTimeStart) {
		// Only an array of exactly two bytes is taken, and its bytes are swapped. The String
		// overload keeps the byte order instead.
		if(this.workTimeStart.length==workTimeStart.length) {
			this.workTimeStart[0]=workTimeStart[1];
			this.workTimeStart[1]=workTimeStart[0];
		}
	}
	
	public void setWorkTimeEnd(byte[] workTimeEnd) {
		if(this.workTimeEnd.length==workTimeEnd.length) {
			this.workTimeEnd[0]=workTimeEnd[1];
			this.workTimeEnd[1]=workTimeEnd[0];
		}
	}
	
	


	

}
