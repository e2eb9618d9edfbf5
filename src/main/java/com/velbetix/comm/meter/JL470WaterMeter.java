/*
 * Models one water meter type for command exchange. getCommand turns a requested command type into
 * an outgoing command built from the meter's device and note numbers. getCmdTypeByReturnCode goes
 * the other way, naming a reply by its first byte. chooseDataLink picks the link this meter talks
 * over. Reading data such as dates, monthly value, flag, status, overturn count and meter time
 * sits in plain fields with getters and setters, while the total used value is delegated to
 * inherited accessors.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode24JLWater;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jl470watermeter.JL470WaterControlValveCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jl470watermeter.JL470WaterGatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jl470watermeter.JL470WaterGroupCmd;

import java.util.List;

public class JL470WaterMeter extends SCMeter {

	private static final long serialVersionUID = 2578652339725197312L;
	
	/**
	 * Backs the overridden getMeterType and setMeterType, and stays 0 until setMeterType is
	 * called.
	 */
	private byte meterType;
	private String statDate;//结算日
	private float monthTotalValue;//月结算值
	private int meterFlag;//表标志
	private String meterStatus;//表状态
	private int overturnTime;//翻转次数
	private String meterTime;
	
	/**
	 * The raw string is wrapped in BarCode24JLWater before being stored. The no-arg constructor
	 * below leaves the bar code unset.
	 */
	public JL470WaterMeter(String barCode){
		this.setBarCode(new BarCode24JLWater(barCode));
	}
	 
	public JL470WaterMeter(){
		
	}
	@Override
	public float getTotalUsed() {
		// getTotalUsed and setTotalUsed both route to the inherited total-used-value pair, so the
		// two names read and write the same value.
		return this.getTotalUsedValue();
	}

	@Override
	public void setTotalUsed(float totalUsed) {
		this.setTotalUsedValue(totalUsed);
	}
	
	
	/**
	 * @return the meterTime
	 */
	@Override
	public String getMeterTime() {
		return meterTime;
	}

	/**
	 * @param meterTime the meterTime to set
	 */
	@Override
	public void setMeterTime(String meterTime) {
		this.meterTime = meterTime;
	}

	/**
	 * @return the statDate
	 */
	@Override
	public String getStatDate() {
		return statDate;
	}

	/**
	 * @param statDate the statDate to set
	 */
	@Override
	public void setStatDate(String statDate) {
		this.statDate = statDate;
	}

	/**
	 * @return the monthTotalValue
	 */
	public float getMonthTotalValue() {
		return monthTotalValue;
	}

	/**
	 * @param monthTotalValue the monthTotalValue to set
	 */
	public void setMonthTotalValue(float monthTotalValue) {
		this.monthTotalValue = monthTotalValue;
	}

	/**
	 * @return the meterFlag
	 */
	public int getMeterFlag() {
		return meterFlag;
	}

	/**
	 * @param meterFlag the meterFlag to set
	 */
	public void setMeterFlag(int meterFlag) {
		this.meterFlag = meterFlag;
	}

	@Override
	public String getMeterStatus() {
		return meterStatus;
	}

	/**
	 * @param meterStatus the meterStatus to set
	 */
	@Override
	public void setMeterStatus(String meterStatus) {
		this.meterStatus = meterStatus;
	}

	/**
	 * @return the overturnTime
	 */
	public int getOverturnTime() {
		return overturnTime;
	}

	/**
	 * @param overturnTime the overturnTime to set
	 */
	public void setOverturnTime(int overturnTime) {
		this.overturnTime = overturnTime;
	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		// A null type makes this enum switch throw NullPointerException before any case is
		// reached.
		switch(type){
		case ControlValve:
			cmd = new JL470WaterControlValveCmd(this.getDeviceNo(),this.getNoteNo());
			Log.i("the device is:",cmd.getDeviceNo());
			break;
		case GatherMeter:
			Log.i("470单抄的设备号和条码号：",this.getDeviceNo()+","+this.getNoteNo());
            cmd = new JL470WaterGatherMeterCmd(this.getDeviceNo(),this.getNoteNo());
            break;
		// GroupCmd is built without device or note number, unlike the two single-meter commands
		// above it.
		case GroupCmd:
			cmd = new JL470WaterGroupCmd();
			break;
		// Any other type throws SceException. This includes ChangePrice and RechargeCmd, which
		// getCmdTypeByReturnCode can still return for a reply.
		default:
			SceException sce = new SceException(this);
			sce.setExMsg("命令类型不正确");
			throw sce;
		}
		return cmd;
	}

	@Override
	public byte getCommandCode() {
		// Returns 0 whatever the meter type is.
		return 0;
	}

	@Override
	public byte getMeterType() {
		return meterType;
	}

	@Override
	public void setMeterType(byte meterType) {
		this.meterType = meterType;
	}

	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
			throws SceException {
		// Null and empty input are rejected with SceException instead of returning a type, so
		// callers never get null from this method.
		if(null == returnCode){
			SceException scEx = new SceException(this);
			scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode参数为空");
			throw scEx;
		}
		if(returnCode.length <=0){
			SceException scEx = new SceException(this);
			scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode长度小于等于0");
			throw scEx;
		}
		// Only the first byte is read. The (byte) casts are needed because bytes are signed, so
		// 0xC6 compares as -58; a reply starting with 0xA4, for example, gives ControlValve.
		switch(returnCode[0]){
			case (byte)0xC6:
				return ECommandType.GatherMeter;
            case (byte)0xB4:
                return ECommandType.ChangePrice;
            case (byte)0xA4:
            	return ECommandType.ControlValve;
            case (byte)0xB5:
            	return ECommandType.RechargeCmd;
            case (byte)0xC5:
            	return ECommandType.GroupCmd;
		}
		// Any leading byte not listed above falls through to OutTime.
		return ECommandType.OutTime;
	}

	@Override
	public IDataLink chooseDataLink(List<IDataLink> dataLinkList) {
		// Returns the first link in list order whose key version contains "470", or null when none
		// matches or the list is empty. A null list throws NullPointerException from the for-each.
		for(IDataLink iDataLink:dataLinkList){
			if(iDataLink.getKeyVer().contains("470")){
				Log.i("470的链路：",iDataLink);
				return iDataLink;
			}
		}
		return null;
	}

}
