/*
 * Opens or closes a HuaRun gas meter's valve. The constructor binds a HuaRunPackageTool to the bar
 * code with function code 0x17. coding wraps a one-byte payload in that tool's packet. decoding
 * unpacks the reply with the same tool and stores the decoded meter state in the meter's first
 * parameter map.
 */
package com.velbetix.readmeter.protocol.huarun;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunCmdTools;
import com.velbetix.readmeter.protocol.huarun.packagetool.HuaRunPackageTool;

import java.util.Map;

public class HuaRunControlValveCmd extends ControlValveCmd{
	private HuaRunPackageTool packageTool;
	
	public HuaRunControlValveCmd(String barCode){
		packageTool= new HuaRunPackageTool(barCode,(byte)0x17);
	}
	
	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result=new byte[1];
		// Only EValveMovement.on sends 0x55. Every other movement, including a null one, sends
		// 0xAA.
		if(getValveMovement() == EValveMovement.on){
			 result[0] =(byte)0x55;
		}else{
			result[0]=(byte)0xAA;
		}
		return packageTool.packing(result);
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// A failed unpack is only printed, and nothing is decoded.
		try {
			readData=packageTool.unPackage(readData, meter);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		// The cast assumes the meter passed in is a HuaRunGasMeter. Its first parameter entry must
		// also be a String-keyed map, or this throws.
		HuaRunGasMeter hrMeter=(HuaRunGasMeter) meter;
		Map<String, Object> para=(Map<String, Object>) hrMeter.getParameters().get(0);
		// The second byte of the unpacked payload holds the state flags.
		para.put("MeterState",  HuaRunCmdTools.getMeterState(readData[1]));
	}

}
