/*
 * Sends a fixed group-read request with no meter address, only 0x03 0x12 followed by zeros. It
 * parses the reply into a TSZhiDuMeter the same way the gather reply is read, without touching the
 * valve status.
 */
package com.velbetix.readmeter.protocol.ts.zhidumeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.basecommad.IGroupCmd;

public class TSZhiDuGroupReadCmd extends GroupCmd implements IGroupCmd{

	public TSZhiDuGroupReadCmd(String deviceNo,String noteNo) throws SceException {
		super(deviceNo,noteNo);
	}
	/**
	 * Both device and note numbers are passed to GroupCmd as null.
	 */
	public TSZhiDuGroupReadCmd() throws SceException{
		super(null, null);
	}
	@Override
	public byte[] reCoding() throws SceException {
		return null;
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result=Conversion.CreateByteArray(16, 0x00);
		result[0]=0x03;
		result[1]=0x12;
		return result;
	}

	@Override
	public void decoding(byte[] readData,BaseMeter meter) {
		if(null==meter){
			return ;
		}
		if(null==readData||readData.length<16){
			return;
		}
		if(!(meter instanceof TSZhiDuMeter))
		{
			return;
		}
		TSZhiDuMeter tsMeter=(TSZhiDuMeter)meter;
			byte[] productionNO={readData[1],readData[2],readData[3],readData[4]};
			tsMeter.setProductionNo(Conversion.HexByteToString(productionNO,productionNO.length, ""));
			// Bytes 7, 6, 5 form a BCD digit string, as in the gather reply. The valve status is not
			// updated here.
			tsMeter.setTotalUsedValue(Integer.parseInt(Conversion.HexByteToString(new byte[]{readData[7],readData[6],readData[5]},3,"")));
			tsMeter.setBitZone(readData[8]);
			tsMeter.setADSwithTimeOutSign(readData[14]);
			tsMeter.setCheckSum(readData[15]);
	}


	@Override
	public int getOutTimeSecond() {
		// Each group read is given a 30 second timeout.
		return 30;
	}

	@Override
	public void loadPara(Object para) {
		
	}
}
