/*
 * Drives gas meters over the HuaRun protocol on top of SCMeter. getCommand maps each supported
 * command type to a HuaRun command class built from the barcode's device number, or from the meter
 * type for a group read. getCmdTypeByReturnCode works the other way, mapping the byte at index 5
 * of a reply back to a command type.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.HuaRunControlValveCmd;
import com.velbetix.readmeter.protocol.huarun.HuaRunErrorCloseValveTimeCmd;
import com.velbetix.readmeter.protocol.huarun.HuaRunGatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.HuaRunGroupCmd;
import com.velbetix.readmeter.protocol.huarun.HuaRunNoUsedCloseValveTimeCmd;
import com.velbetix.readmeter.protocol.huarun.HuaRunSetFrequencyCmd;
import com.velbetix.readmeter.protocol.huarun.HuaRunSetParametersCmd;

public class HuaRunGasMeter extends SCMeter {


	public HuaRunGasMeter(BarCode barCode, byte meterType) {
		super(barCode);
		this.setMeterType(meterType);
	}
	
	/**
	 * Leaves the barcode unset; getCommand reads it before choosing a type, so one must be set
	 * before any command, group reads included.
	 */
	public HuaRunGasMeter(){
		super();
	}
	
	@Override
	public float getTotalUsed() {
		return 0;
	}

	@Override
	public void setTotalUsed(float totalUsed) {
		
	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		// Read before the switch for every type, so a missing barcode fails even for GroupCmd,
		// which does not use it.
		String barCode = this.getBarCode().getDeviceNo();
		
		switch(type){
		case GatherMeter:
			cmd = new HuaRunGatherMeterCmd(barCode);
			break;
		case GroupCmd:
			cmd = new HuaRunGroupCmd(this.getMeterType());
			break;
		case ControlValve:
			cmd = new HuaRunControlValveCmd(barCode);
			break;
		case SetFrequencyPoint:
			cmd = new HuaRunSetFrequencyCmd(barCode);
			break;
		case SetWirelessErrorCloseValve:
			cmd = new HuaRunErrorCloseValveTimeCmd(barCode);
			break;
		case SetMeterParameters:
			cmd = new HuaRunSetParametersCmd(barCode);
			break;
		case SetNoUsedCloseValveTime:
			cmd = new HuaRunNoUsedCloseValveTimeCmd(barCode);
			break;
		// Unsupported types return null for the caller to handle.
		default:
			break;
		}
		return cmd;
	}

	@Override
	public byte getCommandCode() {
		return 0;
	}

	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
		ECommandType cmdType = null;
		// A null reply, or one too short to hold byte 5, gives null.
		if (returnCode == null || returnCode.length < 6 )
			return cmdType;
		// Index 5 holds the code that tells which command a reply answers; for example, a reply
		// with 0x17 there is matched to ControlValve.
		switch(returnCode[5]){
		case (byte)0xC5:
			cmdType = ECommandType.GroupCmd;
			break;
		case (byte)0x0F:
            cmdType = ECommandType.GatherMeter;
            break;
		case (byte)0x17:
            cmdType = ECommandType.ControlValve;
            break;
		case (byte)0x18:
            cmdType = ECommandType.SetFrequencyPoint;
            break;
		case (byte)0x19:
            cmdType = ECommandType.SetWirelessErrorCloseValve;
            break;
		case (byte)0x1A:
            cmdType = ECommandType.SetMeterParameters;
            break;
		case (byte)0x1B:
            cmdType = ECommandType.SetNoUsedCloseValveTime;
            break;
        // Any unrecognised code is reported as OutTime rather than null, so null comes only from a
        // missing or short reply.
        default:
        	cmdType = ECommandType.OutTime;
        	break;
		}
		return cmdType;
	}

}
