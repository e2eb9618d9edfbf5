/*
 * Represents a water meter addressed by an eight-character device number taken from its bar code.
 * getCommand splits that number into two four-character halves for single and group reads, and
 * chooseDataLink picks the link whose key version contains "433".
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jl433watermeter.JL433WaterGatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jl433watermeter.JL433WaterGroupCmd;

import java.util.List;

public class JL433WaterMeter extends JL470WaterMeter {

	private String deviceNo433;
	private float totalValue;
	
	public JL433WaterMeter(String barCode) {
		super(barCode);
		// A ten-character bar code drops its first two characters, so "1234567890" gives
		// "34567890"; other lengths are kept whole.
		if(barCode.length() == 10) {
			this.deviceNo433 = barCode.substring(2, 10);
		}else {
			this.deviceNo433 = barCode;
		}
	}
	
	/**
	 * Leaves deviceNo433 null until setProductionNo is called, and getCommand needs it set.
	 */
	public JL433WaterMeter() {
	}
	
	@Override
	public String getProductionNo() {
		return this.deviceNo433;
	}

	@Override
	public void setProductionNo(String productionNo) {
		this.deviceNo433 = productionNo;
	}
	
	@Override
	public String getCodeType() {
		return "DeviceNo";
	}

	public float getTotalValue() {
		return totalValue;
	}
	public void setTotalValue(float totalValue) {
		this.totalValue = totalValue;
	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		switch (type) {
		case GatherMeter:
			Log.i("JL433WaterMeter_getCommand_deviceNo433", deviceNo433);
			Log.i("433单抄的设备号和条码号：", deviceNo433.substring(0, 4)+","+ deviceNo433.substring(4, 8));
			// The number needs at least eight characters; "34567890" is sent as "3456" and "7890".
			cmd = new JL433WaterGatherMeterCmd(deviceNo433.substring(0, 4), deviceNo433.substring(4, 8));
			break;
		case GroupCmd:
			cmd = new JL433WaterGroupCmd(deviceNo433.substring(0, 4), deviceNo433.substring(4, 8));
			Log.i("433群抄的设备号和条码号：", deviceNo433.substring(0, 4)+","+ deviceNo433.substring(4, 8));
			break;
		default:
			// Only single and group reads are supported; any other type throws.
			SceException sce = new SceException(this);
			sce.setExMsg("命令类型不正确");
			throw sce;
		}
		return cmd;
	}

	@Override
	public IDataLink chooseDataLink(List<IDataLink> dataLinkList) {
		for (IDataLink iDataLink : dataLinkList) {
			//433条码号存储的时候使用了键值
			if(iDataLink.getKeyVer().contains("433")) {
				Log.i("433的链路：",iDataLink);
				return iDataLink;
			}
				
		}
		// Null when no link's key version contains "433".
		return null;
	}

}
