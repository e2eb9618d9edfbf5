/*
 * Holds the readings, counters and settings of a "470" money-type gas meter, and turns command
 * requests into LoRa command objects and meter replies back into command types. getCommand builds
 * a fresh BJJELoRaCmdPackage for the meter's device number, attaches the optional concentrator
 * package tool and stamps the current time, then picks one command class per ECommandType. Some
 * commands read values that must already be set on this object: ChangePrice takes the inherited
 * preset ladder price, RechargeCmd the inherited recharge value, and SetVendorMeterNO the
 * newFactoryNo field. getCmdTypeByReturnCode works the other way, mapping a reply frame's code to
 * the matching ECommandType. The parent's "total used" is stored here as the money total.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEChangePriceCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJECheckTimeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherGroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterDayUseValueCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterLadderPriceTotalValueCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterMonthCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterPriceCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterStateAndMonthCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEGatherMeterStateCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJERechargeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJESetFactoryNumberCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJESetFrequencyPointCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJESetParametersCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEValveControlCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.TotalUsedValueInfo;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 北京「470」金额表对象
 */
@Analysis(name = "BJMoney470Analysis")
@CmdControl(name = "BJJE470MeterCmdControl")
public class BjMoney470CpuMeter extends SCTieredPrice{
	
	/**
	 * Fixes the serialized form's version; changing it makes earlier serialized meter objects fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5742076924133984889L;
	/**
	 * 用于存储用户表对应的分散系数1
	 */
	private String keyVer;
	/**
	 * 用于存储用户表对应的分散系数2
	 */
	private String keyReference;
	/**
	 * 累计拟补充购气金额
	 */
	private float totalRechargeMoney;
	
	/**
	 * 卡表累计售卡购气金额
	 */
	private float totalCardRechargeMoney;
	
	/**
	 * 卡表累计售卡购气次数
	 */
	private int totalRechargeCount;
	/**
	 * 卡表累计无线充值购气金额
	 */
	private float wirelessRechargeMoney;
	/**
	 * 卡表累计无线充值购气次数
	 */
	private int wirelessRechargeCount;
	/**
	 * 卡表累计紧急金额
	 */
	private float totalEmergencyMoney;
	/**
	 * 卡表累计紧急次数
	 */
	private int totalEmergencyCount;
	/**
	 * 卡表累计透支金额
	 */
	private int totalOffsetMoney;
	/**
	 * 累计透支次数
	 */
	private int totalOffsetCount;
	
	/**
	 * 累计折算后的总购气量
	 */
	private float totalRechargeGasValue;
	
	/**
	 * 累计受干扰次数
	 */
	private int interfenernceCount;
	
	/**
	 * 累计插卡错误次数
	 */
	private int readCardErrCount;
	/**
	 * 卡表电池电压过低次数
	 */
	private int lowBatteryCount;
	/**
	 * 卡表超最大流量次数
	 */
	private int maxFlowCount;
	/**
	 * 卡表超最小流量次数
	 */
	private byte minFlowCount;
	/**
	 * 累计开阀次数
	 */
	private int openValveCount;
	/**
	 * 累计关阀次数
	 */
	private int closeValveCount;
	
	/**
	 * 厂家表号
	 */
	private String meterNoFactory;
	/**
	 * 最后一次插卡日期和时间
	 */
	private String insertCardDate;
	/**
	 * 	表的充值状态
	 * 	0x01：表正常 
		0x02：第一次插卡
		0x04：表故障或异常
		0x08：催费开户控阀 (在0X05中用)
		0x10：插卡标志（每次有插卡都需要置一次）
	 */
	private byte rechargeStatus;
	/**
	 * 用户卡剩余值
	 */
	private byte userCardSpare;
	/**
	 * 燃气表表内的备用区域
	 */
	private String backupSpace;
	/**
	 * 470表日用量数组的当前序号
	 */
	private int dayCurSequenceNO;
	/**
	 * 日用量数组的起始日期
	 */
	private String dayStartDate;
	/**
	 * 470表月用量数组
	 */
	private int[] totalMonthUsedVolume = new int[12];
	/**
	 * 470表日用量数组
	 */
	private int[] totalDayUsedVolume = new int[60];
	/**
	 * 470单元件梯度价格周期。
		0x0000=单周期；
		0x0001=双周期；
		0x0003=三周期； 
		0x0007=四周期；                
		0x000F=五周期            
		其他值无效。
	 */
	private int ladderPriceCycle;
	/**
	 * 梯度价格切换日期（月日时分）
	 */
	private String ladderPriceValuationDate;
	/**
	 * 当前梯度表计费信息对象，从470读出的当前梯度
	 */
	private LadderPrice currLadderPrice;
	/**
	 * 时间类型
	 * 0x00：不安装；
		0x01:定时发送；
		0x02:定时采集；
		0x03:月末发送；
		0x0B：定量发送；
		0x0C:定量采集；
		0x0D:日末发送；
		0x0E:日末采集	 */
	private byte timeType;
	/**
	 * 厂商表号非法标志
	 * 初始为非法，当设置厂商表号后，当前状态改为合法
	 */
	private byte setFactoryNoState;
	
	/**
	 * 470燃气表频点设置协议中上报的当前频点信息
	 */
	private byte setfrequencyPoint;
	
	/**
	 * 用于存储梯度表当前的梯度价格版本号
	 */
	private byte[  ] priceVer = new byte[2];

	/**
	 * 最后一次历史日用气的统计日期
	 */
	private String statisticDate;
	/**
	 * 日用量信息对象
	 */
	private TotalUsedValueInfo dayUsedValue;
	/**
	 * 470燃气表在执行频点读取命令后存储的当前频点信息
	 */
	private byte[ ] currFrequency; 
	/**
	 * 金额表的电池电压
	 */
	private float batteryValue ;
	/**
	 * 本结转周期总用量
	 */
	private float cycleTotalUsedValue;
	/**
	 * 470燃气表在执行设置参数指令时的参数标志
	 */
	private byte setParametersFlag; 
	
	/**
	 * 470燃气表在执行设置参数指令时，保存的燃气表模式
	 */ 
	private byte meterMode;
	
	
	
	
	
	

	/**
	 * Mode recorded when a set-parameters instruction runs; it is kept alongside setParametersFlag
	 * below, which is recorded for the same instruction.
	 */
	public byte getMeterMode() {
		return meterMode;
	}

	public void setMeterMode(byte meterMode) {
		this.meterMode = meterMode;
	}

	public byte getSetParametersFlag() {
		return setParametersFlag;
	}

	public void setSetParametersFlag(byte setParametersFlag) {
		this.setParametersFlag = setParametersFlag;
	}

	public float getCycleTotalUsedValue() {
		return cycleTotalUsedValue;
	}

	public void setCycleTotalUsedValue(float cycleTotalUsedValue) {
		this.cycleTotalUsedValue = cycleTotalUsedValue;
	}

	public float getBatteryValue() {
		return batteryValue;
	}

	public void setBatteryValue(float batteryValue) {
		this.batteryValue = batteryValue;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it change this meter's
	 * frequency state too.
	 */
	public byte[] getCurrFrequency() {
		return currFrequency;
	}

	public void setCurrFrequency(byte[] currFrequency) {
		this.currFrequency = currFrequency;
	}

	public TotalUsedValueInfo getDayUsedValue() {
		return dayUsedValue;
	}

	public void setDayUsedValue(TotalUsedValueInfo dayUsedValue) {
		this.dayUsedValue = dayUsedValue;
	}

	public String getStatisticDate() {
		return statisticDate;
	}

	public void setStatisticDate(String statisticDate) {
		this.statisticDate = statisticDate;
	}


	/**
	 * priceVer starts as a 2-byte array; the setter replaces the reference without checking
	 * length, so readers must not assume two bytes after a set.
	 */
	public byte[ ] getPriceVerBytes() {
		return priceVer;
	}

	public void setPriceVerBytes(byte[ ] priceVer) {
		this.priceVer = priceVer;
	}

	/**
	 * Overrides the parent's accessor so the frequency point reported by the set-frequency
	 * protocol is kept in this class's own field.
	 */
	@Override
	public byte getSetfrequencyPoint() {
		return setfrequencyPoint;
	}

	@Override
	public void setSetfrequencyPoint(byte setfrequencyPoint) {
		this.setfrequencyPoint = setfrequencyPoint;
	}

	public byte getSetFactoryNoState() {
		return setFactoryNoState;
	}

	public void setSetFactoryNoState(byte setFactoryNoState) {
		this.setFactoryNoState = setFactoryNoState;
	}

	public byte getTimeType() {
		return timeType;
	}

	public void setTimeType(byte timeType) {
		this.timeType = timeType;
	}

	
	/**
	 * Switch date is held as a string of month, day, hour and minute; nothing here parses or
	 * validates it.
	 */
	public String getLadderPriceValuationDate() {
		return ladderPriceValuationDate;
	}

	public void setLadderPriceValuationDate(String ladderPriceValuationDate) {
		this.ladderPriceValuationDate = ladderPriceValuationDate;
	}

	/**
	 * Only 0x0000, 0x0001, 0x0003, 0x0007 and 0x000F are valid cycle codes, but the setter stores
	 * any int unchecked.
	 */
	public int getLadderPriceCycle() {
		return ladderPriceCycle;
	}

	public void setLadderPriceCycle(int ladderPriceCycle) {
		this.ladderPriceCycle = ladderPriceCycle;
	}

	public int getDayCurSequenceNO() {
		return dayCurSequenceNO;
	}

	public void setDayCurSequenceNO(int dayCurSequenceNO) {
		this.dayCurSequenceNO = dayCurSequenceNO;
	}

	public String getDayStartDate() {
		return dayStartDate;
	}

	public void setDayStartDate(String dayStartDate) {
		this.dayStartDate = dayStartDate;
	}

	
	/**
	 * The month array starts with 12 zero entries and the day array with 60; both setters swap in
	 * the caller's array as is, with no length check.
	 */
	@Override
	public int[] getTotalMonthUsedVolume() {
		return totalMonthUsedVolume;
	}

	@Override
	public void setTotalMonthUsedVolume(int[] totalMonthUsedVolume) {
		this.totalMonthUsedVolume = totalMonthUsedVolume;
	}

	@Override
	public int[] getTotalDayUsedVolume() {
		return totalDayUsedVolume;
	}

	@Override
	public void setTotalDayUsedVolume(int[] totalDayUsedVolume) {
		this.totalDayUsedVolume = totalDayUsedVolume;
	}

	/**
	 * getCommand dereferences getBarCode().getDeviceNo(), so the bar code given here must be
	 * non-null before any command is built.
	 */
	public BjMoney470CpuMeter(BarCode barCode, byte meterType) {
		super(barCode);
		this.setMeterType(meterType);
	}
	
	/**
	 * Always 0 for this meter type; command identity comes from the ECommandType passed to
	 * getCommand instead.
	 */
	@Override
	public byte getCommandCode() {
		return 0;
	}
 
	/**
	 * Leaves the bar code to the parent's no-argument constructor; getCommand needs getBarCode()
	 * to return a non-null object, so one must be in place before it is called.
	 */
	public BjMoney470CpuMeter(byte meterType) {
		super();
		this.setMeterType(meterType); 
	}

	public LadderPrice getCurrLadderPrice() {
		return currLadderPrice;
	}

	public void setCurrLadderPrice(LadderPrice currLadderPrice) {
		this.currLadderPrice = currLadderPrice;
	}



	public String getKeyVer() {
		return keyVer;
	}

	public void setKeyVer(String keyVer) {
		this.keyVer = keyVer;
	}

	public String getKeyReference() {
		return keyReference;
	}

	public void setKeyReference(String keyReference) {
		this.keyReference = keyReference;
	}

	/**
	 * Reads and writes the same field as getTotalRechargeMoney and setTotalRechargeMoney below, so
	 * either pair sees the other's updates.
	 */
	public float totalRechargeMoney() {
		return totalRechargeMoney;
	}

	public void totalRechargeMoney(float totalBuyMoney) {
		this.totalRechargeMoney= totalBuyMoney;
	}
	
	public float getTotalCardRechargeMoney() {
		return totalCardRechargeMoney;
	}

	public void setTotalCardRechargeMoney(float totalCardRechargeMoney) {
		this.totalCardRechargeMoney = totalCardRechargeMoney;
	}

	
	public int getTotalRechargeCount() {
		return totalRechargeCount;
	}

	public void setTotalRechargeCount(int totalRechargeCount) {
		this.totalRechargeCount = totalRechargeCount;
	}

	public float getTotalEmergencyMoney() {
		return totalEmergencyMoney;
	}

	public void setTotalEmergencyMoney(float totalEmergencyMoney) {
		this.totalEmergencyMoney = totalEmergencyMoney;
	}

	public int getTotalEmergencyCount() {
		return totalEmergencyCount;
	}

	public void setTotalEmergencyCount(int totalEmergencyCount) {
		this.totalEmergencyCount = totalEmergencyCount;
	}

	public int getTotalOffsetMoney() {
		return totalOffsetMoney;
	}

	public void setTotalOffsetMoney(int totalOffsetMoney) {
		this.totalOffsetMoney = totalOffsetMoney;
	}

	public float getWirelessRechargeMoney() {
		return wirelessRechargeMoney;
	}

	public void setWirelessRechargeMoney(float wirelessRechargeMoney) {
		this.wirelessRechargeMoney = wirelessRechargeMoney;
	}

	public int getWirelessRechargeCount() {
		return wirelessRechargeCount;
	}

	public void setWirelessRechargeCount(int wirelessRechargeCount) {
		this.wirelessRechargeCount = wirelessRechargeCount;
	}

	
	
	public int getTotalOffsetCount() {
		return totalOffsetCount;
	}

	public void setTotalOffsetCount(int totalOffsetCount) {
		this.totalOffsetCount = totalOffsetCount;
	}

	public float getTotalRechargeGasValue() {
		return totalRechargeGasValue;
	}

	public void setTotalRechargeGasValue(float totalRechargeGasValue) {
		this.totalRechargeGasValue = totalRechargeGasValue;
	}

	public int getInterfenernceCount() {
		return interfenernceCount;
	}

	public void setInterfenernceCount(int interfenernceCount) {
		this.interfenernceCount = interfenernceCount;
	}

	public int getReadCardErrCount() {
		return readCardErrCount;
	}

	public void setReadCardErrCount(int readCardErrCount) {
		this.readCardErrCount = readCardErrCount;
	}

	public int getLowBatteryCount() {
		return lowBatteryCount;
	}

	public void setLowBatteryCount(int lowBatteryCount) {
		this.lowBatteryCount = lowBatteryCount;
	}

	public int getMaxFlowCount() {
		return maxFlowCount;
	}

	public void setMaxFlowCount(int maxFlowCount) {
		this.maxFlowCount = maxFlowCount;
	}

	public byte getMinFlowCount() {
		return minFlowCount;
	}

	public void setMinFlowCount(byte minFlowCount) {
		this.minFlowCount = minFlowCount;
	}

	public int getOpenValveCount() {
		return openValveCount;
	}

	public void setOpenValveCount(int openValveCount) {
		this.openValveCount = openValveCount;
	}
 
	/**
	 * Overrides the parent accessor to use this class's field, which the method-named pair
	 * totalRechargeMoney() and totalRechargeMoney(float) also reads and writes.
	 */
	@Override
	public float getTotalRechargeMoney() {
		return totalRechargeMoney;
	}

	@Override
	public void setTotalRechargeMoney(float totalRechargeMoney) {
		this.totalRechargeMoney = totalRechargeMoney;
	}

	public int getCloseValveCount() {
		return closeValveCount;
	}

	public void setCloseValveCount(int closeValveCount) {
		this.closeValveCount = closeValveCount;
	}
	 
	public String getMeterNoFactory() {
		return meterNoFactory;
	}

	public void setMeterNoFactory(String meterNoFactory) {
		this.meterNoFactory = meterNoFactory;
	}

	public String getInsertCardDate() {
		return insertCardDate;
	}

	public void setInsertCardDate(String insertCardDate) {
		this.insertCardDate = insertCardDate;
	}

	public byte getRechargeStatus() {
		return rechargeStatus;
	}

	public void setRechargeStatus(byte rechargeStatus) {
		this.rechargeStatus = rechargeStatus;
	}

	public byte getUserCardSpare() {
		return userCardSpare;
	}

	public void setUserCardSpare(byte userCardSpare) {
		this.userCardSpare = userCardSpare;
	}

	public String getBackupSpace() {
		return backupSpace;
	}

	public void setBackupSpace(String backupSpace) {
		this.backupSpace = backupSpace;
	}
	
	/**
	 * 集中器数据包生成的工具
	 */
	BJBasePackage conPackageTool;

	/**
	 * When set, getCommand hands this tool to each new LoRa package so the command is wrapped for
	 * a concentrator; when null, the package gets null explicitly.
	 */
	public BJBasePackage getConPackageTool() {
		return conPackageTool;
	}

	public void setConPackageTool(BJBasePackage conPackageTool) {
		this.conPackageTool = conPackageTool;
	}

	
	/**
	 * Returns the current local time as 14 digits: four-digit year, then month, day, hour (00 to
	 * 23), minute and second, two digits each. A new SimpleDateFormat is built on every call
	 * because that class is not thread-safe and must not be shared across threads.
	 */
	public String getNowTimeStr() {
		String date="";
		Date d = new Date();  
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss"); 
        date=sd.format(d.getTime());
        return date; 
	}
	
	/**
	 * 新的厂商表号,设置厂商表号时使用
	 */
	private String newFactoryNo;

	/**
	 * Value consumed by getCommand when building the SetVendorMeterNO command; set it first or the
	 * command is built with whatever is stored, possibly null.
	 */
	@Override
	public String getNewFactoryNo() {
		return newFactoryNo;
	}

	@Override
	public void setNewFactoryNo(String newFactoryNo) {
		this.newFactoryNo = newFactoryNo;
	}
	
	/**
	 * Each call makes a new package and a new command object, so no packet state carries over
	 * between commands. The package is configured before the switch so every command class
	 * receives one with device number, concentrator tool and timestamp already set.
	 */
	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		BJJELoRaCmdPackage packageTool = new BJJELoRaCmdPackage(getBarCode().getDeviceNo());
		// Both branches assign, so a package never keeps a concentrator tool from elsewhere; null
		// means the command is sent without concentrator wrapping.
		if(conPackageTool!=null) {
			packageTool.setConcentartorCmdPackage(conPackageTool);
		} else {
			packageTool.setConcentartorCmdPackage(null);
		}
		// 给包设置时间
		packageTool.setDateTime(this.getNowTimeStr()); 
		switch (type) {
		case GatherMeter: // 采集表数据
			cmd = new BJJEGatherMeterCmd(packageTool);
			break;
		case GatherMeterMonth: // 采集月用气记录
			cmd =  new  BJJEGatherMeterMonthCmd(packageTool);
			break;
		case GatherMeterState: // 采集表的信息
			cmd = new BJJEGatherMeterStateCmd (packageTool);
			break;
		case ChangePrice: // 更改梯度价格
			// The preset ladder price comes from the parent class and must be filled in before
			// asking for this command.
			cmd =  new  BJJEChangePriceCmd(packageTool,getPresetLadderPrice());
			break;
		case CheckTime: // 校对表内时间
			cmd = new BJJECheckTimeCmd(packageTool);
			break;
		case GatherMeterCode: //采集表内的一些信息
			cmd = new BJJEGatherMeterCodeCmd(packageTool);
			break;
		case GatherLadderUseValue: //采集梯度累计用气量信息
			cmd =  new  BJJEGatherMeterLadderPriceTotalValueCmd(packageTool);
			break;
		case GatherPriceCmd: //采当前梯度价格
			cmd = new   BJJEGatherMeterPriceCmd(packageTool);
			break;
		case GatherMeterAndMonthValue: // 采集表状态与月用量
			cmd =  new  BJJEGatherMeterStateAndMonthCmd(packageTool);
			break;
		case RechargeCmd: //充值命令
			// The amount to add comes from the parent's recharge value, read at build time; later
			// changes to it do not alter a command already built.
			cmd = new  BJJERechargeCmd(packageTool,getRechargeValue());
			break;
		case SetVendorMeterNO: // 更改表厂商表号
			cmd =  new BJJESetFactoryNumberCmd(packageTool,getNewFactoryNo());
			break;
		case SetFrequencyPoint: //设置燃气表的频点
			cmd =  new BJJESetFrequencyPointCmd(packageTool);
			break;
		case ControlValve:
			cmd = new BJJEValveControlCmd(packageTool);
			break;
		case  GatherMeterDay:
			cmd = new BJJEGatherMeterDayUseValueCmd(packageTool);
			break;
		case GroupCmd:  //组合命令
			// Builds the combined command with a fixed byte argument; its reply is recognised by
			// frame shape in getCmdTypeByReturnCode, not by a command code.
			cmd =  new BJJEGatherGroupCmd(packageTool,(byte)0x9); 
			break;
		case SetMeterParameters: // 设置燃气表参数
			cmd =  new BJJESetParametersCmd(packageTool);
			break;
		// Types with no case here leave cmd null, so callers get null back instead of an exception
		// and must check for it.
		default:
			break;
		}
		return cmd;
	}
	
	
	/**
	 * For this meter "total used" means money: reads and writes go to the parent's
	 * total-used-money value, not a gas volume.
	 */
	@Override 
	public float getTotalUsed() {
		return getTotalUsedMoney();
	}

	@Override
	public void setTotalUsed(float totalUsed) {
		this.setTotalUsedMoney(totalUsed);//总用金额
	}

	/**
	 * Returns null only when returnCode is null; any non-null frame yields a type, with unknown
	 * codes mapped to OutTime.
	 */
	@Override
	public ECommandType getCmdTypeByReturnCode(byte[ ] returnCode) throws SceException {
		ECommandType result = null ;
		if(null!=returnCode) {
			// 组合命令的应答
			if(returnCode[5]==(byte) 0xC4 && returnCode.length==25) {
				return ECommandType.GroupCmd;
			}
			
			// The command code is taken from two bytes starting at offset 15, so other replies
			// need at least 17 bytes for this read.
			int cmdCode = Conversion.HexByteToInt(returnCode, 15, 2);
			
			// Codes fall into groups: 0x9220 to 0x9227 are the gather commands, 0x9331 to 0x9333
			// are settings, and 0x9441, 0x9661, 0x9771 and 0x9A3F are valve, recharge, time and
			// parameter commands. For example, a code of 0x9221 gives GatherMeter and 0x9A3F gives
			// SetMeterParameters. GroupCmd has no code here because it is matched earlier by frame
			// shape.
			switch(cmdCode){
			case 0x9220: result =  ECommandType.GatherMeterDay;
			break;
			case 0x9221: result =  ECommandType.GatherMeter;
			break;
			case 0x9222: result =  ECommandType.GatherMeterMonth;
			break;
			case 0x9223: result =  ECommandType.GatherMeterState;
			break;
			case 0x9224: result =  ECommandType.GatherMeterAndMonthValue;
			break;
			case 0x9225: result =  ECommandType.GatherMeterCode;
			break;
			case 0x9226: result =  ECommandType.GatherPriceCmd;
			break;
			case 0x9227: result =  ECommandType.GatherLadderUseValue;
			break;
			case 0x9331: result = ECommandType.ChangePrice; // 更改梯度价格
			break;
			case 0x9332: result = ECommandType.SetVendorMeterNO; // 更改厂商表号
			break;
			case 0x9333: result = ECommandType.SetFrequencyPoint; // 设置频点
			break;
			case 0x9441: result = ECommandType.ControlValve; // 阀控操作
			break;
			case 0x9661: result = ECommandType.RechargeCmd; //用户购气，充值操作
			break;
			case 0x9771: result = ECommandType.CheckTime; //设置时间
			break;
			case 0x9A3F: result = ECommandType.SetMeterParameters; //设置燃气表参数
			break;
			// A code outside the table, including a damaged frame, is reported as OutTime and
			// never as null, so callers treat an unknown reply like a timeout.
			default:
				result = ECommandType.OutTime;
			}
		}
		return result;
	}

}
