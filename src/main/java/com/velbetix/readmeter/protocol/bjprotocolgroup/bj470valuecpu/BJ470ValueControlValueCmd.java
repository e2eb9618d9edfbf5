/*
 * Builds the 14-byte valve control frame for one meter and reads the valve state from the meter's
 * reply. coding fills the command byte, the requested valve movement, the last six bytes of the
 * meter's barcode in reverse order, and six bytes from offset 8 through the inherited helper.
 * decoding updates the meter only when the reply starts with 0xB3.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BJ470ValueCPUMeter;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;

public class BJ470ValueControlValueCmd extends ControlValveCmd {

	// 当前控制命令对应的气表
	private BJ470ValueCPUMeter meter;

	public BJ470ValueControlValueCmd(BJ470ValueCPUMeter meter)
			throws SceException {
		super(meter.getDeviceNo(), meter.getNoteNo());

		this.meter = meter;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return null;
	}

	@Override
	public byte[] coding() throws SceException {

		byte[] result = Conversion.CreateByteArray(14, 0x00);

		// 开始编辑命令
		result[0] = 0x33;
		result[1] = (byte) getValveMovement().getValue();

		// 表编号填写
		byte[] b1 = Conversion.HexStringToByte(meter.getBarCode().getCode());
		// The barcode must decode to at least six bytes. Its last six are written in reverse, so
		// the last byte lands in result[2]. A shorter array throws ArrayIndexOutOfBoundsException.
		int l = b1.length;
		result[2] = b1[l - 1];
		result[3] = b1[l - 2];
		result[4] = b1[l - 3];
		result[5] = b1[l - 4];
		result[6] = b1[l - 5];
		result[7] = b1[l - 6];

		// Offset 8 leaves exactly six bytes, result[8..13], for the inherited helper to fill.
		get6ByteDateTime(result, 8);

		Log.i("编辑好的命令：", Conversion.HexByteToString(result, result.length, " "));
		return result;
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		// Any other first byte leaves the meter's valve status unchanged.
		if (readData[0] == (byte) 0xB3) {
			meter.setValve(EValveStatus.valueOf(readData[1]));
		}
	}

}
