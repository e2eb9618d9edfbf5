/*
 * Builds and reads the valve-control frame for meter type 0xF8. coding fills a zeroed 32-byte
 * frame with the shared header from BJCommandHelper, a six-byte date-time at offset 14 and the
 * requested valve movement at byte 24. decoding writes the reply's valve status back to the meter.
 * reCoding sends an identical frame again.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.ultrasonicgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.BJCommandHelper;

public class UltrasonicGasControlValveCmd extends ControlValveCmd {
	

	public UltrasonicGasControlValveCmd(String deviceNo,String noteNo) throws SceException {
		super(deviceNo,noteNo);
		// Set after super(), so this value replaces whatever the base constructor left in
		// meterType.
		meterType = (byte) 0xF8;
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = Conversion.CreateByteArray(32, 0);
		BJCommandHelper.setScCmdSameCode(result, this);
		
		get6ByteDateTime(result,14);
		// The movement's value is cast to one byte, so only its low eight bits reach the meter.
		result[24] = (byte) getValveMovement().getValue();
		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// Only a 0xB3 reply changes the meter. Its valve status is in byte 24. Any other reply
		// type is ignored.
		switch (readData[0]) {
		case (byte) 0xB3: {
			meter.setValve(EValveStatus.valueOf(readData[24]));
			break;
		}
		}
	}
	public byte[] reCoding() throws SceException {
		return coding();
	}

}
