/*
 * Sends a coding prepared by TransparentCommand unchanged and routes the reply by its first byte.
 * Replies starting with 0xDF are decoded as a read-key reply, and those starting with 0xBF as a
 * set-key reply; any other reply, or an empty or null one, is ignored.
 */
package com.velbetix.readmeter.protocol.ts.zhidumeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.basecommad.TransparentCommand;

public class TSZhiDuTransparentCmd extends TransparentCommand {

	public TSZhiDuTransparentCmd(String deviceNo, String noteNo)
			throws SceException {
		super(deviceNo, noteNo);
	}

	@Override
	public byte[] reCoding() throws SceException {
		// Resending gives the same bytes as coding.
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		return super.getCoding();
	}

	@Override
	public void decoding(byte[] readData,BaseMeter meter) {
	if(readData==null||readData.length==0)
	{
		return;
	}	
	BaseCommand cmd;
	 switch (readData[0]) {
     case (byte) 0xDF:
     	// meter.getBarCode().getCode() runs before the nested decoding checks meter for null, so a
     	// null meter or barcode throws NullPointerException here.
     	cmd = new TSZhiDuReadSecretKeyCmd(meter.getBarCode().getCode());
         try {
			cmd.decoding(readData, meter);
		} catch (SceException e) {
			// The exception is printed and decoding returns normally, leaving the meter unchanged.
			e.printStackTrace();
		}
         break;
     case (byte) 0xBF:
         try {
 			cmd = new TSZhiDuSetSecretKeyCmd(meter.getBarCode().getCode());
 			cmd.decoding(readData, meter);
 		} catch (SceException e) {
 			e.printStackTrace();
 		}
         break;
     default:
         break;
	 }

	}

	@Override
	protected void setPackageCountByCmdHead(byte[] cmdCoding) {
		
	}

}
