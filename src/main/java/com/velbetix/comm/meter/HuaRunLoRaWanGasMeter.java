/*
 * Models a LoRaWAN gas meter: it derives the radio frequency from the bar code and a group number,
 * builds protocol command objects for requested command types, maps raw meter replies back to
 * command types and turns a two-byte status into readable text. The constructor uses
 * FrequencyGroup to pick a channel from the bar code's last character, looks that channel up in
 * the channel table and passes the result, in tenths of MHz, to the parent's frequency setter.
 * getCommand and getCmdTypeByReturnCode are the two directions of one exchange: the first wraps
 * the bar code and key in a fresh package tool for each outgoing command, the second reads the
 * function byte of a reply. The static tables are shared by every instance and are read through
 * the lookup helpers.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterBroadcastCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterCheckTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherBalanceDateCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherBalanceRecordCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherLostCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherNoMeasureCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherPilotLampModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherUploadTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherWarningCloseValveModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherWeakupTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetBalanceDateCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetLostCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetPilotLampModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetSecretKeyCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetShowContentCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetUploadTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetWeakupTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSleepCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterSynchronousBalanceCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterUpLoadCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.HuaRunLoRaWanGasMeterValveControlCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.HuaRunLoRaWanPackageTool;

import java.util.Map;

/**
 * The frequency is fixed once in the constructor through super.setFrequency, because this class's
 * own setFrequency ignores its argument.
 */
@Analysis(name = "HuaRunLoRaWanGasMeterAnalysis")
@CmdControl(name = "HuaRunLoRaWanGasMeterCmdControl")
/**
 * 华润lora气表(LoRaWan协议)
 */
public class HuaRunLoRaWanGasMeter extends LoRaTieredPriceMeter {
	/**
	 * Runs after the parent constructor and before this constructor's body, so the parent's
	 * parameter list must already hold a map at index 0; getPara and addPara read and write this
	 * same map.
	 */
	private Map<String, Object> para = (Map<String, Object>) super.getParameters().get(0);
	/**
	 * 阀门状态 2byte
	 */
	private byte[] meterState = new byte[2];
	/**
	 * Built from the bar code in the constructor and used only for that frequency lookup.
	 */
	private FrequencyGroup fGroup;
	/**
	 * 秘钥
	 */
	private String key;
	
	
	/**
	 * @param barCode 表条形码
	 * @param key 秘钥
	 * @param fGroupNo 频点分配组号
	 */
	public HuaRunLoRaWanGasMeter(BarCode barCode, String key, int fGroupNo) {
		this.setBarCode(barCode);
		this.setKey(key);
		fGroup = new FrequencyGroup(barCode.getCode());
		// Example: a bar code ending in 7 with group 1 selects the list "3,7,11,15,19", and
		// position 3 gives channel "15", which the channel table maps to "503.1MHz".
		String sChannelNo = fGroup.getChannelNoByGroupNo(fGroupNo);
		String sFrequency = HuaRunLoRaWanGasMeter.getFrequencyByChannel(sChannelNo);
		byte[] frequency = new byte[2];
		float intFrequency = 0;
		try {
			// If no channel matched (non-digit last character, group outside 0-3), sFrequency is
			// null and the frequency stays two zero bytes.
			if(null != sFrequency  && !sFrequency.equals("")) {
				// Stored in tenths of MHz: "503.1MHz" becomes 5031, written big-endian below as
				// 0x13, 0xA7.
				intFrequency = Float.valueOf(sFrequency.replace("MHz", ""))*10;
			}
			frequency[0] = (byte) (((int)intFrequency >> 8)& 0xFF);
			frequency[1] = (byte) ((int)intFrequency & 0xFF);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Calls the parent directly since the override in this class does nothing.
		super.setFrequency(frequency);
	}
	
	
	/**根据条码号最后一位和频点分配组号，转换为频点信道号
	 * @param fGroupNo 频点分配组号
	 * @param barCode 条码号
	 * @return
	 */
	public static String getChannelNoByGroupNo(String barCode, int fGroupNo){
		// Static form of the same lookup, usable without building a meter; it returns null under
		// the same conditions as FrequencyGroup.
		FrequencyGroup fp = new FrequencyGroup(barCode);
		return fp.getChannelNoByGroupNo(fGroupNo);
	}
	
	/* 重写父类设置频点，空方法 */
	@Override
	public void setFrequency(byte[] frequency) {
		
	}
	/**
	 * 频点分组 4组，组号-信道号列表
	 */
	static public String[] channelGroup = new String[] { "0-1,5,9,13,17", "1-3,7,11,15,19", "2-5,9,13,17,21","3-7,11,15,19,23"};
	/**
	 * 频点 24个信道
	 */
	static public String[] channel = new String[] { "0-500.1MHz", "1-500.3MHz", "2-500.5MHz",
											"3-500.7MHz", "4-500.9MHz", "5-501.1MHz",
											"6-501.3MHz", "7-501.5MHz", "8-501.7MHz",
											"9-501.9MHz", "10-502.1MHz", "11-502.3MHz",
											"12-502.5MHz", "13-502.7MHz", "14-502.9MHz",
											"15-503.1MHz", "16-503.3MHz", "17-503.5MHz",
											"18-503.7MHz", "19-503.9MHz", "20-504.1MHz",
											"21-504.3MHz", "22-504.5MHz", "23-504.7MHz"};
	/**
	 * 扩频因子 
	 * 0-SF12 
	 * 1-SF11 
	 * 2-SF10 
	 * 3-SF9 
	 * 4-SF8 
	 * 5-SF7
	 */
	static public String[] factor = new String[] { "0-12", "1-11", "2-10","3-9", "4-8", "5-7"};
	/**
	 * 发射功率
	 */
	static public String[] power = new String[] { "0-17dBm", "1-16dBm", "2-14dBm", "3-12dBm", "4-10dBm", "5-7dBm","6-5dBm", "7-2dBm"};

	/**
	 * 根据命令类型，实例化相应的命令
	 * 
	 * @param type
	 *            命令类型
	 * @return 如果没有找到返回 null
	 */
	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {

		// Stays null for any type without a case, so callers must check the result.
		BaseCommand cmd = null;
		// A new package tool is built on each call from the current bar code and key, so a later
		// setKey takes effect on the next command.
		BasePackageTool packageTool = new HuaRunLoRaWanPackageTool(barCode.getCode(), key);
		switch (type) {
		case GatherMeter:
			cmd = new HuaRunLoRaWanGasMeterGatherMeterCmd(packageTool);
			break;
		case ControlValveMode:
			cmd = new HuaRunLoRaWanGasMeterValveControlCmd(packageTool);
			break;
		case CheckTime:
			cmd = new HuaRunLoRaWanGasMeterCheckTimeCmd(packageTool);
			break;
		case SetLostCloseValveTime:
			cmd = new HuaRunLoRaWanGasMeterSetLostCloseTimeCmd(packageTool);
			break;
		case GatherLostCloseValveTime:
			cmd = new HuaRunLoRaWanGasMeterGatherLostCloseTimeCmd(packageTool);
			break;
		case SetUpLoadTime:
			cmd = new HuaRunLoRaWanGasMeterSetUploadTimeCmd(packageTool);
			break;
		case GatherUpLoadTime:
			cmd = new HuaRunLoRaWanGasMeterGatherUploadTimeCmd(packageTool);
			break;
		case SetWirelessParameters:
			cmd = new HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd(packageTool);
			break;
		case GatherWirelessParameters:
			cmd = new HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd(packageTool);
			break;
		case SetWeakUpTime:
			cmd = new HuaRunLoRaWanGasMeterSetWeakupTimeCmd(packageTool);
			break;
		case GatherWeakUpTime:
			cmd = new HuaRunLoRaWanGasMeterGatherWeakupTimeCmd(packageTool);
			break;
		case SetBalanceDateCmd:
			cmd = new HuaRunLoRaWanGasMeterSetBalanceDateCmd(packageTool);
			break;
		case GatherBalanceDateCmd:
			cmd = new HuaRunLoRaWanGasMeterGatherBalanceDateCmd(packageTool);
			break;
		case GatherBalanceRecord:
			cmd = new HuaRunLoRaWanGasMeterGatherBalanceRecordCmd(packageTool);
			break;
		case SetShowContent:
			cmd = new HuaRunLoRaWanGasMeterSetShowContentCmd(packageTool);
			break;
		case SetWarningCloseValveMode:
			cmd = new HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd(packageTool);
			break;
		case GatherWarningCloseValveMode:
			cmd = new HuaRunLoRaWanGasMeterGatherWarningCloseValveModeCmd(packageTool);
			break;
		case SetNoMeasureCloseValveTime:
			cmd = new HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd(packageTool);
			break;
		case GatherNoMeasureCloseValveTime:
			cmd = new HuaRunLoRaWanGasMeterGatherNoMeasureCloseTimeCmd(packageTool);
			break;
		case SetPilotLampMode:
			cmd = new HuaRunLoRaWanGasMeterSetPilotLampModeCmd(packageTool);
			break;
		case GatherPilotLampMode:
			cmd = new HuaRunLoRaWanGasMeterGatherPilotLampModeCmd(packageTool);
			break;
		case SetSecretKeyCmd:
			cmd = new HuaRunLoRaWanGasMeterSetSecretKeyCmd(packageTool);
			break;
		case SynchronousBalance:
			cmd = new HuaRunLoRaWanGasMeterSynchronousBalanceCmd(packageTool);
			break;
		case Sleep:
			cmd = new HuaRunLoRaWanGasMeterSleepCmd(packageTool);
			break;
		case GroupCmd:
			// The broadcast command is the only one built without the package tool.
			cmd = new HuaRunLoRaWanGasMeterBroadcastCmd();
			break;
		case UpLoadCmd:
			cmd = new HuaRunLoRaWanGasMeterUpLoadCmd(packageTool);
			break;
		default:
			break;
		}
		return cmd;
	}
	
	
	
	@Override
	/**
	 * 根据表返回的数据匹配出相应的命令类型
	 * @param returnCode 表返回的数据
	 * @return 如果没有找到返回 null
	 */
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
		ECommandType cmdType = null;
		// Replies under 11 bytes are too short for the function byte read at index 7; such a reply
		// counts as a group reply only when it has more than 4 bytes and bytes 2 and 3 are both
		// 0xAA, otherwise null is returned.
		if(returnCode == null || returnCode.length < 11) {
			if(returnCode != null && returnCode.length > 4 && returnCode[2] == (byte)0xAA && returnCode[3] == (byte)0xAA)
				cmdType = ECommandType.GroupCmd;
			return cmdType;
		}
		// Masking with 0xBF clears bit 0x40, so codes differing only in that bit map to one type;
		// for example 0xC1 & 0xBF gives 0x81, which is GatherMeter.
		byte cmdCode = (byte) (returnCode[7] & 0xBF);
		switch (cmdCode) 
		{
			case (byte) 0x80:   //   80-终端主动上报
				cmdType = ECommandType.UpLoadCmd;
				break;
			case (byte) 0x81:	//  81-读取表数据
				cmdType = ECommandType.GatherMeter;
				break;
			case (byte) 0x82:	//  82-阀门控制模式
				cmdType = ECommandType.ControlValveMode;
				break;
			case (byte)0x83: 	//  83-校时
				cmdType = ECommandType.CheckTime;
				break;
			case (byte)0x84: 	//  84-设置阀门的失步自动关阀时间
				cmdType = ECommandType.SetLostCloseValveTime;
				break;
			case (byte)0x85: 	//  85-读取阀门的失步自动关阀时间
				cmdType = ECommandType.GatherLostCloseValveTime;
				break;
			case (byte)0x86: 	//  86-设置定时上传时间
				cmdType = ECommandType.SetUpLoadTime;
				break;
			case (byte)0x87: 	//  87-读取定时上传时间
				cmdType = ECommandType.GatherUpLoadTime;
				break;
			case (byte)0x88: 	//  88-设置唤醒无线参数
				cmdType = ECommandType.SetWirelessParameters;
				break;
			case (byte)0x89: 	//  89-读取唤醒无线参数
				cmdType = ECommandType.GatherWirelessParameters;
				break;
			case (byte)0x8A: 	//  8A-设置无线唤醒的时间（时分）
				cmdType = ECommandType.SetWeakUpTime;
				break;
			case (byte)0x8B: 	//  8B-读取无线唤醒的时间（时分）
				cmdType = ECommandType.GatherWeakUpTime;
				break;
			case (byte)0x8C: 	//  8C-设置结算日期 
				cmdType = ECommandType.SetBalanceDateCmd;
				break;
			case (byte)0x8D: 	//  8D-读取结算日期
				cmdType = ECommandType.GatherBalanceDateCmd;
				break;
			case (byte)0x8E: 	//  8E-读取阀门的结算记录
				cmdType = ECommandType.GatherBalanceRecord;
				break;
			case (byte)0x8F: 	//  8F-设置终端的显示界面
				cmdType = ECommandType.SetShowContent;
				break;
			case (byte)0x90: 	//  90-设置表燃气继续供气模式
				cmdType = ECommandType.SetWarningCloseValveMode;
				break;
			case (byte)0x91: 	//  91-读取表燃气继续供气模式
				cmdType = ECommandType.GatherWarningCloseValveMode;
				break;
			case (byte)0x92: 	//  92-设置阀门的不计量自动关阀时间
				cmdType = ECommandType.SetNoMeasureCloseValveTime;
				break;
			case (byte)0x93: 	//  93-读取阀门的不计量自动关阀时间
				cmdType = ECommandType.GatherNoMeasureCloseValveTime;
				break;
			case (byte)0x95: 	//  95-表端口安全密钥设置
				cmdType = ECommandType.SetSecretKeyCmd;
				break;
			case (byte)0x96: 	//  96-与终端同步结算
				cmdType = ECommandType.SynchronousBalance;
				break;
			case (byte)0x97: 	//  97-设置氛围灯模式
				cmdType = ECommandType.SetPilotLampMode;
				break;
			case (byte)0x98: 	//  98-读取氛围灯模式
				cmdType = ECommandType.GatherPilotLampMode;
				break;
			case (byte)0x99: 	//  99-终端休眠命令
				cmdType = ECommandType.Sleep;
				break;
			default: 	//  其他
				// Any unlisted code, 0x94 included, is reported as OutTime rather than null.
				cmdType = ECommandType.OutTime;
				break;
		}
		return cmdType;
	}
	
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Reads from the map captured in para at construction.
	 */
	public Object getPara(String key) {
		return para.get(key);
	}

	public void addPara(String key, Object value) {
		// A put under an existing key replaces the earlier value.
		para.put(key, value);
	}
	
	public String getMeterState() {
		// Decodes the stored state; with the initial two zero bytes the result is an empty string.
		String result = getMeterState(meterState);
		return result;
	}
	
	/**
	 * High-byte bits 1 and 0 together give the valve command state (11 warning close, 10 forced
	 * close, 01 authorised open, 00 nothing); low-byte bits 6 and 5 give the valve position the
	 * same way, and each remaining low bit adds one fault. Example: {0x01, 0x22} yields "授权开阀 阀开
	 * 电池欠压". The array needs at least two elements.
	 */
	public String getMeterState(byte[] state) {
		StringBuffer result = new StringBuffer();
		byte stateHeigth = state[0];
		byte stateLow = state[1];
		if((byte)(stateHeigth & 2) == 2) 
		{
			if((byte)(stateHeigth & 1) == 1)
				result.append("预警关阀");
			else // 0
				result.append("强制关阀");
		} 
		else 
		{
			if((byte)(stateHeigth & 1) == 1)
				result.append("授权开阀");
		}
		// No byte cast is needed here: the sign-extended int has bit 0x80 set exactly when the
		// byte does.
		if((stateLow & 0x80) == 0x80)
			result.append(" 长期无计量关阀");
		if((byte)(stateLow & 0x40) == 0x40)
		{
			if((byte)(stateLow & 0x20) == 0x20)
				result.append(" 阀门异常");
			else // 0
				result.append(" 阀闭");
		}
		else // 0
		{
			if((byte)(stateLow & 0x20) == 0x20)
				result.append(" 阀开");
		}
		if((byte)(stateLow & 0x10) == 0x10)
			result.append(" 电池掉电");
		if((byte)(stateLow & 0x08) == 0x08)
			result.append(" 时钟异常");
		if((byte)(stateLow & 0x04) == 0x04)
			result.append(" 存储异常");
		if((byte)(stateLow & 0x02) == 0x02)
			result.append(" 电池欠压");
		if((byte)(stateLow & 0x01) == 0x01)
			result.append(" 光电直读异常");
		return result.toString();
	}
	
	public void setMeterState(byte[] meterState) {
		// Arrays of any other length are ignored and the previous state kept; an accepted array is
		// stored by reference, so later changes to it by the caller show in getMeterState.
		if(meterState.length == 2)
			this.meterState = meterState;
	}
	
	
	/**
	 * Maps a factor index to its spreading-factor number, e.g. "3" gives 9; an unknown index gives
	 * -1.
	 */
	public static int getFactorValueByFactorNo(String factorNo) {
		for (String f : factor) {
			String[] temp = f.split("-");
			if (temp[0].equals(factorNo))
				return Integer.valueOf(temp[1]);
		}
		return -1;
	}
	
	/**
	 * @return 扩频回传 {@link HuaRunLoRaWanGasMeter#factor} 
	 */
	public String[] getFactor() {
		// Returns the shared static array itself, so changes to it affect every instance and the
		// static lookups; getPower and getChannelNos behave the same way.
		return factor;
	}
	/**
	 * @return 发射功率回传 {@link HuaRunLoRaWanGasMeter#power} 
	 */
	public String[] getPower() {
		return power;
	}
	/**
	 * 向外提供信道选择
	 * @return 频点回传 {@link HuaRunLoRaWanGasMeter#channel} 
	 */
	public String[] getChannelNos() {
		return channel;
	}
	/**
	 * Matches the text before the dash, so "15" returns "503.1MHz"; a null or unknown channel
	 * returns null.
	 */
	public static String getFrequencyByChannel(String channelNo){
		for (String c : channel) {
			String[] temp = c.split("-");
			if (temp[0].equals(channelNo))
				return temp[1];
		}
		return null;
	}
	
	/**
	 * @description 含频点组号的频点对象，提供根据组号返回频点的功能
	 */
	private static class FrequencyGroup{
		private String sLastCode; //条码号最后一位，取该码确定频点信道
		
		/**
		 * 构造方法，传入对象的条码号
		 * @param barCode : String :  对象条码号
		 */
		public FrequencyGroup(String barCode){
			// A null or empty bar code leaves sLastCode empty, which fails the length check below
			// and yields null.
			sLastCode = "";
			if(null != barCode && barCode.length() > 0)
				sLastCode = barCode.substring(barCode.length()-1, barCode.length());
		}
		/**
		 * 根据制定的频点组号，生成频点信道号，传入频点组号，根据条码号最后一位以及频点组合表，生成频点信道号
		 * @param number : int : 频点组号 0-3
		 * @return String : 频点信道号
		 */
		public String getChannelNoByGroupNo(int number) {
			String sChannelNo = null;
			// The group number must be a valid index into channelGroup, so 0-3 with the current
			// table.
			if(null != sLastCode && sLastCode.length() >= 1 && number >= 0 && number < channelGroup.length){
				//使用条码号和频点组一一对应，生成控制设备发射的频点
				String[] sFPlan = channelGroup[number].split("-")[1].split(",");			
				// Digits pair up with the five list positions: 0-1 take the first, 2-3 the second,
				// up to 8-9 the fifth; any other last character leaves sChannelNo null.
				if(sLastCode.equals("0") || sLastCode.equals("1"))
					sChannelNo = sFPlan[0];
				if(sLastCode.equals("2") || sLastCode.equals("3"))
					sChannelNo = sFPlan[1];
				if(sLastCode.equals("4") || sLastCode.equals("5"))
					sChannelNo = sFPlan[2];
				if(sLastCode.equals("6") || sLastCode.equals("7"))
					sChannelNo = sFPlan[3];
				if(sLastCode.equals("8") || sLastCode.equals("9"))
					sChannelNo = sFPlan[4];
				return sChannelNo;
			}
			return null;
		}
	}
	
}
