/*
 * Sends a balance sync frame and reads the meter's reply. loadPara replaces the settlement and
 * recharge byte arrays and the valve byte from a map, and coding lays them out as a 13-byte body
 * packed by the package tool. decoding unpacks the reply and stores time, status, battery voltage
 * and total usage on the meter; it reads up to index 12, so the reply body needs at least 13
 * bytes.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 余额同步
 * 上次结算日期2字节
 * 上次结算金额4字节
 * 上次充值日期2字节
 * 上次充值金额4字节
 * 阀状态控制1字节
 * 30h
 *
 */
public class HuaRunLoRaWanGasMeterSynchronousBalanceCmd extends GatherMeterCmd {

	private BasePackageTool packageTool;
	private byte codeCmd = 0x30;// 命令码
	/**
	 * The four arrays start as zero bytes, so any field not supplied through loadPara is sent as
	 * zeros.
	 */
	private byte[] lastBalanceDate = new byte[2]; // 上次结算日期
	private byte[] lastBalanceMoney=new byte[4];  //上次结算金额
	private byte[]  lastRechargeDate=new byte[2];  //上次充值日期
	private byte[] lastRechargeMoney=new byte[4];   //上次充值金额
	private byte valveControl = 0x00; // 阀门控制

	public HuaRunLoRaWanGasMeterSynchronousBalanceCmd(BasePackageTool packageTool) {
		packageTool.setCmdCode(codeCmd);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// Body layout by index: 0-1 settlement date, 2-5 settlement amount, 6-7 recharge date,
		// 8-11 recharge amount, 12 valve control. Each array must hold at least as many bytes as
		// are copied, or indexing throws; extra bytes are ignored.
		byte[] result = new byte[13];
		result[0] = this.lastBalanceDate[0];
		result[1] = this.lastBalanceDate[1];
		result[2] = this.lastBalanceMoney[0];
		result[3] = this.lastBalanceMoney[1];
		result[4] = this.lastBalanceMoney[2];
		result[5] = this.lastBalanceMoney[3];
		result[6] = this.lastRechargeDate[0];
		result[7] = this.lastRechargeDate[1];
		result[8] = this.lastRechargeMoney[0];
		result[9] = this.lastRechargeMoney[1];
		result[10] = this.lastRechargeMoney[2];
		result[11] = this.lastRechargeMoney[3];
		result[12] = this.valveControl;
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
		// The time bytes are read high byte first and kept as a raw digit string with the "20"
		// century prefix, not reformatted.
		final byte[] bTime = { data[0], data[1], data[2], data[3], data[4], data[5] };
		hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
		// Bytes 6 and 7 are stored swapped, byte 7 first, and the state is then read back into the
		// MeterStatus parameter.
		hrMeter.setMeterState(new byte[] {data[7], data[6]});
		hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
		
		try {
		 final String sTemp = Conversion.HexByteToString(data, 8, 1, "");
		 // The byte's text is parsed as a decimal integer and divided by ten, so a string of 36 is
		 // stored as "3.6V". Text that is not a number leaves BatteryPow unset.
		 final float fBatteryPow=Integer.valueOf(sTemp) /10f;
		 hrMeter.addPara("BatteryPow", fBatteryPow + "V");
		}catch (final NumberFormatException e) {
			e.printStackTrace();
		} 
		
			
		// Bytes 9..12 are read high byte first, all eight digits: 00 12 34 56 gives 1234.56.
		// Non-decimal digits leave TotalUsedValue unset.
		final String sValue = Conversion.HexByteToString(new byte[] {data[9], data[10], data[11], data[12]}, 4, "");
		if(!sValue.matches(".*[a-zA-z].*"))
			hrMeter.addPara("TotalUsedValue", Integer.valueOf(sValue) / 100d);
	}

	/**
	 * para为Map对象参数
	 */
	@Override
	public void loadPara(final Object para) {
		if (para instanceof Map) {
			final Map<String, Object> map = (Map<String, Object>) para;
			if ((map != null) && (map.size() > 0)) {
				// Each entry replaces its field only when present with the expected type, so a
				// partial map keeps earlier or default values for the rest. The stored arrays are
				// the map's own instances, not copies.
				if ((map.get("LastBalanceDate") != null)&&(map.get("LastBalanceDate") instanceof byte[])){
					this.lastBalanceDate = (byte[]) map.get("LastBalanceDate");
				}
				if ((map.get("LastBalanceMoney") != null)&&(map.get("LastBalanceMoney") instanceof byte[])){
					this.lastBalanceMoney = (byte[]) map.get("LastBalanceMoney");
				}				
				if ((map.get("LastRechargeDate") != null)&&(map.get("LastRechargeDate") instanceof byte[])){
					this.lastRechargeDate = (byte[]) map.get("LastRechargeDate");
				}
				if ((map.get("LastRechargeMoney") != null)&&(map.get("LastRechargeMoney") instanceof byte[])){
					this.lastRechargeMoney = (byte[]) map.get("LastRechargeMoney");
				}
				if ((map.get("ValveControl") != null)&&(map.get("ValveControl") instanceof Byte)){
					this.valveControl = (Byte) map.get("ValveControl");
				}
			}
		}
	}
	
}
