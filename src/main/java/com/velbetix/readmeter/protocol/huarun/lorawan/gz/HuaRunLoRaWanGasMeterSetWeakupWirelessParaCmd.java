/*
 * Builds the wake-up radio settings frame for this gas meter and reads the reply. loadPara fills
 * four one-byte fields from a map. coding packs those fields in a fixed order through the package
 * tool, and decoding unpacks the reply and stores the four values on the meter as parameters. The
 * command code is given to the package tool in the constructor, and coding and decoding both go
 * through that same tool.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置唤醒无线参数
 * 通道组号1字节
 * 扩频因子1字节
 * 发送功率级1字节
 * 时基(原始数据)1字节 
 *
 */
public class HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd extends GatherMeterCmd {

	private BasePackageTool packageTool;
	private byte codeCmd = 0x08;// 命令码

	private byte channelNo = 0x00;
	private byte factorNo = 0x00;
	private byte powerNo = 0x00;
	/**
	 * Default used when loadPara is never called or gets an empty map; the other three settings
	 * default to zero.
	 */
	private byte sleepCycleValue = 0x06;
	
	public HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd(BasePackageTool packageTool) {
		packageTool.setCmdCode(codeCmd);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		byte[] result = new byte[4];
		result[0] = channelNo;
		result[1] = factorNo;
		result[2] = powerNo;
		result[3] = sleepCycleValue;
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
		hrMeter.addPara("WeakupChannelGroupNo", data[0]);
		hrMeter.addPara("WeakupSpreadingFactorNo", data[1]);
		hrMeter.addPara("WeakupSendPowerNo", data[2]);
		// Masking turns the byte into 0..255, so 0xC8 is stored as 200 rather than -56; the first
		// three values are stored as signed bytes.
		hrMeter.addPara("WeakupSleepCycle", ((data[3] & 0xFF)));
	}

	/**
	 * para为Map对象参数
	 */
	@Override
	public void loadPara(final Object para) {
		if (para instanceof Map) {
			final Map<String, Object> map = (Map<String, Object>) para;
			if ((map != null) && (map.size() > 0)) {
				// All four keys must hold Byte values: a missing key unboxes null and throws, and
				// a value of another type fails the cast.
				this.channelNo = (Byte) map.get("WeakupChannelGroupNo");
				this.factorNo = (Byte) map.get("WeakupSpreadingFactorNo");
				this.powerNo = (Byte) map.get("WeakupSendPowerNo");
				this.sleepCycleValue = (Byte) map.get("WeakupSleepCycle");
			}
		}
	}	
}
