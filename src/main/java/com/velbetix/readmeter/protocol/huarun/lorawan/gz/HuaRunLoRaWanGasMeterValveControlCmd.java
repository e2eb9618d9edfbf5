/*
 * Valve control command. loadPara may set the control mode from the ValveMode entry. coding packs
 * the mode followed by the package tool's bar code, and decoding unpacks the reply and stores its
 * first two bytes as the meter status.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 表阀控制
 *
 */
public class HuaRunLoRaWanGasMeterValveControlCmd extends ControlValveCmd {

	private BasePackageTool packageTool;
	private byte codeCmd = 0x22;// 命令码
	private byte valveControlMode = 0x00; // 阀门控制方式

	public HuaRunLoRaWanGasMeterValveControlCmd(BasePackageTool packageTool) {
		packageTool.setCmdCode(codeCmd);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// The mode, then the 6-byte bar code, as in the plain meter's valve control.
		byte[] result = new byte[7];
		result[0] = valveControlMode;
		// The bar code must have at least six bytes, or the copy throws; bytes past the sixth are
		// not sent.
		System.arraycopy(packageTool.getBarCode(), 0, result, 1, 6);
		return packageTool.packing(result);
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
		// The status bytes are stored swapped, byte 1 first, then read back into the MeterStatus
		// parameter.
		hrMeter.setMeterState(new byte[] {data[1], data[0]});
		hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
	}

	/**
	 * para为Map对象参数
	 */
	@Override
	public void loadPara(final Object para) {
		if (para instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) para;
			if ((map != null) && (map.size() > 0)) {
				// A missing key keeps the previous mode, zero by default. A value of any type
				// other than Byte fails the cast.
				if (map.get("ValveMode")!=null) {
					this.valveControlMode = (Byte) map.get("ValveMode");
				}
			}
		}
	}	
}
