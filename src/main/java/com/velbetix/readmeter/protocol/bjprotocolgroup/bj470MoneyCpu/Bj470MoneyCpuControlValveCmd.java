/*
 * Builds the valve frame with command word 0x33: shared header, the valve movement value at byte
 * 20 and a checksum at 21. Decoding copies byte 20 of a reply into the meter's valve status.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470MoneyCpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.BJCommandHelper;

/**
 * 宝鸡470中阀门控制命令
 */
public class Bj470MoneyCpuControlValveCmd extends ControlValveCmd {

	@Override
	public byte[] coding() throws SceException {
		byte[] result = Conversion.CreateByteArray(32, 0);
		BJCommandHelper.setScCmdSameCode(result, this);

		// 开关阀
		result[20] = (byte) getValveMovement().getValue();

		// 校验和
		result[21] = getFlaseAddChecksum(result, 8, 15);		
		return result;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// 只有命令字为0xB3的回复才更新阀门状态
		Log.i("bj470Control",String.valueOf( readData[0])+String.valueOf(readData[20]));
		// -77 is 0xB3 as a signed byte, so replies with any other command word leave the meter
		// unchanged.
		if ((readData[0] == -77)) {
			meter.setValve(EValveStatus.valueOf(readData[20]));
			Log.i("bj470Control",meter.getValve().toString());
		}
	}

	/**
	 * Sets command word 0x33, which the helper places at index 0.
	 */
	public Bj470MoneyCpuControlValveCmd(String deviceNo, String noteNo) throws SceException {
		super(deviceNo, noteNo);
		byte[] tmp = new byte[1];
		tmp[0] = 0x33;
		this.setCmdHead(tmp);
	}

}
