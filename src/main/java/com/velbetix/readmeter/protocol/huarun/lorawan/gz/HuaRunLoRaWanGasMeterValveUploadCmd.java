/*
 * Reads the valve report sent by the meter. decoding unpacks the body and checks the meter type.
 * It then stores bytes 0-1 as the status word and bytes 2-7 as a raw time string with the "20"
 * prefix. Finally it maps byte 8 to a Chinese text reason stored as ValveUploadReason.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 阀门上报命令
 *
 */
public class HuaRunLoRaWanGasMeterValveUploadCmd extends ControlValveCmd {

	private BasePackageTool packageTool;
	private byte codeCmd = 0x32;// 命令码

	public HuaRunLoRaWanGasMeterValveUploadCmd(BasePackageTool packageTool) {
		packageTool.setCmdCode(codeCmd);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		return null;
	}

	@Override
	public void decoding(final byte[] readData, final BaseMeter meter) throws SceException {
		byte[] data = packageTool.unPacking(readData);
		if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
			final SceException sce = new SceException(this);
			sce.setExMsg("表类型不匹配");
			throw sce;
		}
		
		final HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
		// The status bytes are swapped, byte 1 first, as in the valve control reply.
		hrMeter.setMeterState(new byte[] {data[1], data[0]});
		hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
		
		final byte[] bTime = { data[2], data[3], data[4], data[5], data[6], data[7]};
		hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
		
		// Only the seven listed codes have a text. Any other value, including a mix of the
		// single-bit codes such as 0x05, leaves the reason as an empty string, which is still
		// stored.
		final byte ValveUploadReason = data[8];
		String valveReason = "";
		switch (ValveUploadReason) {
			case 0x00:
				valveReason = "开阀";
				break;
			case 0x01:
				valveReason = "欠压关阀";
				break;
			case 0x02:
				valveReason = "程序复位关阀";
				break;
			case 0x04:
				valveReason = "磁干扰关阀";
				break;
			case 0x10:
				valveReason = "泄漏报警关阀";
				break;
			case 0x20:
				valveReason = "大流量关阀";
				break;
			case 0x40:
				valveReason = "超小流量关阀";
				break;
			default:
				break;
		}	
		hrMeter.addPara("ValveUploadReason", valveReason);
	}

	@Override
	public void loadPara(final Object para) {
	}	
}
