/*
 * Resends a stored command frame and passes each reply to the matching command's decoder. reCoding
 * returns an empty array when getCoding holds nothing; it changes only 0x4A and 0x44 reading
 * frames and returns the same array. coding delegates to reCoding. decoding picks the decoder by
 * the reply header.
 */
package com.velbetix.readmeter.protocol.shgas.shgase433;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;

/**
 * 透传抄表指令
 *
 */
public class Sh433GasTransCmd extends TransparentCommand {

	public Sh433GasTransCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
	}

	@Override
	public byte[] reCoding() throws SceException {
		byte []cmdCoding = getCoding();	
		if(null == cmdCoding)
			return new byte[0];
		switch(cmdCoding[0])
		{
		// A 0x4A frame becomes a 0x44 frame, and only its header checksum at byte 7 is recomputed.
		// Its time bytes keep their stored values because this case breaks before the 0x44 branch.
		case 0x4A:
			cmdCoding[0] = 0x44;
			cmdCoding[7] = this.getFlaseAddChecksum(cmdCoding, 0, 7);
			break;
		// A 0x44 frame gets the current time in bytes 10–15 and a fresh word checksum in bytes
		// 20–21.
		case 0x44:			
			this.get6ByteDateTime(cmdCoding, 10);			
			int iByte = this.getFlaseAddWordChecksum(cmdCoding, 8, 12);
			cmdCoding[20] = (byte) (iByte >> 8);
			cmdCoding[21] = (byte) (iByte & 0xFF);
			break;
		}	
		return cmdCoding;
	}

	@Override
	public byte[] coding() throws SceException {
	   return reCoding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// Each case builds a command only to reach its decoding, which reads just readData and
		// meter. A constructor SceException is printed, and unlisted headers are ignored.
		switch(readData[0])
		{
		case (byte)0xC4:
			try {
				Sh433GasGatherMeterCmd cmd = new Sh433GasGatherMeterCmd("1234","1234");
				cmd.decoding(readData, meter);
			} catch (SceException e) {
				e.printStackTrace();
			}
			break;			
		case (byte)0xDB:
			try {
				Sh433GasGetTimeCmd cmd = new Sh433GasGetTimeCmd("1234","1234");
				cmd.decoding(readData, meter);
			} catch (SceException e) {
				e.printStackTrace();
			}
			break;
		case (byte)0xD4:
			try {
				Sh433GasGatherPriceCmd cmd = new Sh433GasGatherPriceCmd("1234","1234");
				cmd.decoding(readData, meter);
			} catch (SceException e) {
				e.printStackTrace();
			}
			break;
		case (byte)0xB4:
			try {
				Sh433GasChangePriceCmd cmd = new Sh433GasChangePriceCmd("1234","1234");
				cmd.decoding(readData, meter);
			} catch (SceException e) {
				e.printStackTrace();
			}
			break;		
		}
	}

	@Override
	protected void setPackageCountByCmdHead(byte[] cmdCoding) {
		packageCount = 1;
	}

}
