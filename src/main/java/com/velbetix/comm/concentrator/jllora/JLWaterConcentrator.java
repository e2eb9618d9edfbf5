/*
 * Models a JL LoRa water-meter concentrator as a set of mutable parameter fields and translates
 * between command types and protocol frames. getCommand first stamps the shared packageTool with
 * the current level and barcode. It then wraps that same tool in one command object chosen by
 * ECommandType. getCmdTypeByReturnCode goes the other way: it checks a reply frame's length byte
 * and maps its second byte, and for some frames byte 21, to an ECommandType.
 * getCmdTypeByPackageArea maps a package number range to the command type whose data it carries.
 * Set level, barcode and, for meter commands, targetMeter before calling getCommand.
 */
package com.velbetix.comm.concentrator.jllora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.BaseConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConCentratorGatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConCentratorReadInMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConCentratorSetInMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorCheckTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorCheckTimeRequestCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorGatherBarCodeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorGatherDataByPackageNoCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorGatherHistoryDataCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorGatherPackageNoCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorGatherTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorNOPowerUpLoadCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetBarCodeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetFrequencyPointCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetIPPortFor2GCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetIpCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetLoRaGroupTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetWeakUpTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorSetWorkTimeCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorUpLoadCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorUpLoadNowCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConcentratorUpLoadValveActionCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConentratorGroupCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.JLWaterConentratorServerGroupCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JLWaterConcentrator extends BaseConcentrator {
	/**
	 * One tool per instance; every command built by getCommand receives this same object after
	 * setLink has been called on it.
	 */
	JLWaterConcentratorPackageTool packageTool = new JLWaterConcentratorPackageTool();

	/**
	 * Returns the shared instance itself, so any change made through it reaches the tool that
	 * later commands receive.
	 */
	public JLWaterConcentratorPackageTool getPackageTool() {
		return packageTool;
	}
	
	//汇聚类型
	public int level=0;
	
	public byte []historyData;
	
	// 抄表方式
	public String gatherMeterMode;

	// 手持抄单表信号量
	public byte meterSinglestrength;

	/**
	 * Nothing in this class compares gatherMeterMode against MODELORA or MODEFSK.
	 */
	public static final String MODELORA = "LORA";

	public static final String MODEFSK = "FSK";

	public String ipAddr;

	public String port;

	// 中继参数
	public byte [] repeaterPara;
	// 唤醒时长
	public byte weakUpTime;

	// LORA组网时间
	public String loraGroupTime;
	// FSK组网时间
	public String fskGroupTime;
	// 抄表仪器目标
	public BaseMeter targetMeter;
	
	// 抄表仪器命令字
	public BaseCommand targetCmd;

	// 单频点时, 返回通道
	private byte channelNo;
	/**
	 * The radio parameters from here on are changed only through their setters and are not read by
	 * getCommand.
	 */
	private byte spreadingFactorNo;
	private byte bandwidth;
	private byte codeRate;
	private byte sendPowerNo;

	/**
	 * getCmdTypeByReturnCode works on its own argument and never reads this field.
	 */
	public byte[] returnCode;

	/**
	 * 集中器反馈的接收脉冲表号
	 */
	public String returnBarCode;
	
	/**
	 * 存放一些参数
	 */
	private Map<String, Object> para = new HashMap<String, Object>();

	/**
	 * Returns null; the link is carried by packageTool.setLink in getCommand instead.
	 */
	@Override
	public List<BarCode> creatLink() {
		return null;
	}

	@Override
	public float getTotalUsed() {
		return 0;
	}

	@Override
	public void setTotalUsed(float totalUsed) {

	}

	
	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		// The barcode's code is read before the switch, so getBarCode() must return a non-null
		// barcode even for types that build no command.
		packageTool.setLink(getLevel(), getBarCode().getCode());
		// POWERSTATUS and OutTime, which getCmdTypeByReturnCode can return, have no branch here,
		// so they fall to default and yield null.
		switch (type) {
		// 抄集中器时间
		case GetTime:
			cmd = new JLWaterConcentratorGatherTimeCmd(packageTool);
			break;

		// 读历史数据
		case ReadHistory:
			cmd = new JLWaterConcentratorGatherHistoryDataCmd(packageTool);
			break;

		// 校时
		case CheckTime:
			cmd = new JLWaterConcentratorCheckTimeCmd(packageTool);
			break;

		// 设IP
		case SetIP:
			cmd = new JLWaterConcentratorSetIpCmd(packageTool);
			break;

		// 设集中器表号
		case SetVendorMeterNO:
			cmd = new JLWaterConcentratorSetBarCodeCmd(packageTool);
			break;

		// 设频点
		case SetFrequencyPoint:
			cmd = new JLWaterConcentratorSetFrequencyPointCmd(packageTool);
			break;

		// 唤醒时间
		case SetWeakUpTime:
			cmd = new JLWaterConcentratorSetWeakUpTimeCmd(packageTool);
			break;

		// lora组网时间
		case SetGroupTime:
			cmd = new JLWaterConcentratorSetLoRaGroupTimeCmd(packageTool);
			break;

		// 组合命令
		case GroupCmd:
			cmd = new JLWaterConentratorGroupCmd(packageTool);
			break;

		// 服务器下发组合命令
		case EquipmentGroupCmd:
			// The server group command gets targetMeter; a null targetMeter reaches the command
			// unchanged.
			cmd = new JLWaterConentratorServerGroupCmd(packageTool,getTargetMeter());
			break;

		// 抄仪表
		case GatherMeter:
			// Both targetCmd and targetMeter are passed as they stand at call time.
			cmd = new JLWaterConCentratorGatherMeterCmd(packageTool,targetCmd,getTargetMeter());
			break;

		// 抄表号
		case GatherBarCode:
			cmd = new JLWaterConcentratorGatherBarCodeCmd(packageTool);
			break;

		// 主动上送抄表数据
		case UpLoadCmd:
			cmd = new JLWaterConcentratorUpLoadCmd(packageTool);
			break;

		// 主动上送阀控动作
		case UpLoadValveAction:
			cmd = new JLWaterConcentratorUpLoadValveActionCmd(packageTool);
			break;

		// 根据包号抄表
		case GatherDataByPackageNo:
			cmd = new JLWaterConcentratorGatherDataByPackageNoCmd(packageTool);
			break;

		// 抄包号
		case GatherPackageNoCmd:
			cmd = new JLWaterConcentratorGatherPackageNoCmd(packageTool);
			break;

		// 请求校时返回
		case CheckTimeRequest:
			cmd = new JLWaterConcentratorCheckTimeRequestCmd(packageTool);
			break;

		// 设工作时间
		case SetWorkTime:
			cmd = new JLWaterConcentratorSetWorkTimeCmd(packageTool);
			break;

		// 2G设置IP端口
		case SetIPPortFor2G:
			cmd = new JLWaterConcentratorSetIPPortFor2GCmd(packageTool);
			break;

		// 设继电表
		case SetInMeter:
			cmd = new JLWaterConCentratorSetInMeterCmd(packageTool);
			break;

		// 继电表成功反馈
		case ReadInMeter:
			cmd = new JLWaterConCentratorReadInMeterCmd(packageTool);
			break;
		case NOPowerUpLoadCmd:
			cmd = new JLWaterConcentratorNOPowerUpLoadCmd(packageTool);
			break;
		case UploadSy:
			cmd = new JLWaterConcentratorUpLoadNowCmd(packageTool);
			break;
		default:
			break;
		}
		return cmd;
	}

	
	@Override
	public ECommandType getCmdTypeByReturnCode(byte []returnCode) throws SceException {
		ECommandType cmdType = null;
		// Null input and frames under 3 bytes yield null; at least 3 bytes are needed before byte
		// 2 can be read.
		if(returnCode==null || returnCode.length<3){
			return null;
		}
			
		// 第3字节为帧长度
		if(returnCode.length != (returnCode[2] & 0xff)){
			return null;
		}
		// Java bytes are signed, so the negative labels are bytes of 0x80 and above; for example,
		// -121 is 0x87 and -77 is 0xB3.
		switch (returnCode[1]) {
		//  (手持抄表命令)
		case -121:
			cmdType = ECommandType.GatherMeter;
			break;

		//  (下发组合命令)
		case -105:
			cmdType = ECommandType.EquipmentGroupCmd;
			break;

		// 集中器应答, 按第21字节区分命令
		case -77:
			// The sub-command sits at index 20, so frames of 20 bytes or fewer leave cmdType null,
			// and so does an unlisted sub-command byte.
			if(returnCode.length <= 20) {
				break;
			}
			if(returnCode[20] == -112) {
				// (抄集中器时间)
				cmdType = ECommandType.GetTime;
				break;
			}
			if(returnCode[20] == -121) {
				// (校时)
				cmdType = ECommandType.CheckTime;
				break;
			}
			if(returnCode[20] == -120) {
				//  (设IP地址)
				cmdType = ECommandType.SetIP;
				break;
			}
			if(returnCode[20] == -123) {
				//  (抄集中器表号)
				cmdType = ECommandType.GatherBarCode;
				break;
			}
			if(returnCode[20] == -75) {
				// (组网时间)
				cmdType = ECommandType.SetGroupTime;
				break;
			}
			if(returnCode[20] == -77) {
				// (设唤醒时间)
				cmdType = ECommandType.SetWeakUpTime;
				break;
			}
			if(returnCode[20] == -79) {
				// (设集中器表号)
				cmdType = ECommandType.SetVendorMeterNO;
				break;
			}
			if(returnCode[20] == -74) {
				// (设工作时间)
				cmdType = ECommandType.SetWorkTime;
			}
			break;

		//  (组合命令)
		case -59:
			cmdType = ECommandType.EquipmentGroupCmd;
			break;

		// (抄表命令)
		case -58:
			cmdType = ECommandType.GatherMeter;
			break;

		// 抄历史数据
		case (byte) 0xc7:
		case (byte) 0xc8:
			cmdType = ECommandType.ReadHistory;
			break;

		// (组合命令)
		case (byte) 0x98:
		case -55:
			cmdType = ECommandType.GroupCmd;
			break;

		// 抄包号
		case (byte) 0xd9:
			cmdType = ECommandType.GatherPackageNoCmd;
			break;

		// 根据包号抄表
		case (byte) 0xda:
			cmdType = ECommandType.GatherDataByPackageNo;
			break;

		//  (设集中器频率成功)
		case -37:
			cmdType = ECommandType.SetFrequencyPoint;
			break;

		// 设继电表
		case (byte) 0xe0:
			cmdType = ECommandType.SetInMeter;
			break;

		// 设继电表成功反馈
		case (byte) 0xe1:
			cmdType = ECommandType.ReadInMeter;
			break;

		// 2g IP
		case 0x4f:// (79)
			cmdType = ECommandType.SetIPPortFor2G;
			break;

		// 集中器上电返回的状态
		case 0x55:
			cmdType = ECommandType.POWERSTATUS;
			break;

		// (主动上送阀控状态)
		case 0x56:
			cmdType = ECommandType.UpLoadValveAction;
			// A 0x56 frame defaults to UpLoadValveAction and becomes UploadSy only when byte 20 is
			// 0xC6; the length check keeps the index read in bounds.
			if(returnCode.length > 20 && returnCode[20] == (byte)(0xc6))
				cmdType = ECommandType.UploadSy;
			break;

		case (byte) 0x58:
			cmdType = ECommandType.CheckTimeRequest;
			break;

			// 主动上送
		case 0x5c:// (92)
			cmdType = ECommandType.UpLoadCmd;
			break;

		case (byte) 0x63:
			cmdType = ECommandType.NOPowerUpLoadCmd;
			break;
		default:
			// An unknown function byte gives OutTime, while a bad length gives null, so callers
			// can tell the two failures apart.
			cmdType = ECommandType.OutTime;
			break;
		}
		return cmdType;
	}

	/**
	 * 汇聚类型
	 * @return
	 */
	public int getLevel() {
		return level;
	}

    /**
     * 汇聚类型
     */
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * 历史数据
	 * 
	 * @return
	 */
	public byte[] getHistoryData() {
		return historyData;
	}
   /**
    * 历史数据
    * @param historyData
    */
	public void setHistoryData(byte[] historyData) {
		this.historyData = historyData;
	}
	/**
	 * 抄表方式
	 * 
	 * @return
	 */
	public String getGatherMeterMode() {
		return gatherMeterMode;
	}

	/**
	 * 设-抄表方式
	 * 
	 * @param gatherMeterMode
	 */
	public void setGatherMeterMode(String gatherMeterMode) {
		this.gatherMeterMode = gatherMeterMode;
	}

	public byte getMeterSinglestrength() {
		return meterSinglestrength;
	}

	/**
	 * 设-抄表信号强度
	 * 
	 * @param meterSinglestrength
	 */
	public void setMeterSinglestrength(byte meterSinglestrength) {
		this.meterSinglestrength = meterSinglestrength;
	}

	public byte[] getRepeaterPara() {
		return repeaterPara;
	}

	/**
	 * 设-中继参数
	 * 
	 * @param repeaterPara
	 */
	public void setRepeaterPara(byte[] repeaterPara) {
		this.repeaterPara = repeaterPara;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	/**
	 * 设-IP地址
	 * 
	 * @param ipAddr
	 */
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getPort() {
		return port;
	}

	/**
	 * 设-端口号
	 * 
	 * @param port
	 */
	public void setPort(String port) {
		this.port = port;
	}

	@Override
	public byte getWeakUpTime() {
		return weakUpTime;
	}

	/**
	 * 设-唤醒时长
	 * 
	 * @param weakUpTime
	 */
	@Override
	public void setWeakUpTime(byte weakUpTime) {
		this.weakUpTime = weakUpTime;
	}

	public String getLoraGroupTime() {
		return loraGroupTime;
	}

	/**
	 * 设-lora组网时长
	 * 
	 * @param loraGroupTime
	 */
	public void setLoraGroupTime(String loraGroupTime) {
		this.loraGroupTime = loraGroupTime;
	}

	public String getFskGroupTime() {
		return fskGroupTime;
	}

	/**
	 * 设-fsk组网时长
	 * 
	 * @param fskGroupTime
	 */
	public void setFskGroupTime(String fskGroupTime) {
		this.fskGroupTime = fskGroupTime;
	}

	@Override
	public BaseMeter getTargetMeter() {
		return targetMeter;
	}

	@Override
	public void setTargetMeter(BaseMeter targetMeter) {
		this.targetMeter = targetMeter;
	}

	public void setTargetCmd(BaseCommand targetCmd) {
		this.targetCmd = targetCmd;
	}

	
	public byte[] getReturnCode() {
		return returnCode;
	}
	/**
	 * 集中器反馈code
	 */
	public void setReturnCode(byte[] returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * 集中器反馈的接收脉冲表号
	 * @return
	 */
	public String getReturnBarCode() {
		return returnBarCode;
	}
    /**
     * 集中器反馈的接收脉冲表号
     * @param returnBarCode
     */
	public void setReturnBarCode(String returnBarCode) {
		this.returnBarCode = returnBarCode;
	}
	
	/**
	 * 获取参数
	 * 
	 * @param key
	 * @return
	 */
	public Object getPara(String key) {
		return para.get(key);
	}

	/**
	 * 添加参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addPara(String key, Object value) {
		para.put(key, value);
	}
	
	
	/**
	    * 返回集中器根据包号过滤后的命令字
	    * @param packageNo
	    * @return
	    */
		public ECommandType getCmdTypeByPackageArea(int packageNo) {
			// Ranges are inclusive: 0–500 and 1547–2047 give GroupCmd, 501–1200 gives UpLoadCmd,
			// and 1201–1546 gives UpLoadValveAction. For example, 1300 gives UpLoadValveAction and
			// 1547 gives GroupCmd. Negative numbers and numbers above 2047 return null.
			ECommandType cmd = null;
			
			//组合命令数据
			if( (packageNo >= 0 && packageNo <= 500) ){
				cmd = ECommandType.GroupCmd;						
			}
			//主动上送抄表数据
			else if( (packageNo >= 501 && packageNo <= 1200) ){
				cmd = ECommandType.UpLoadCmd;						
			}
			//主动上送阀控动作  
			else if(packageNo >= 1201 && packageNo <= 1546){
				cmd = ECommandType.UpLoadValveAction;	    		
			}
			//组合命令数据
			else if(packageNo >= 1547 && packageNo <= 2047){
				cmd = ECommandType.GroupCmd;						
			}
			
			return cmd;
		}

	@Override
	public String[] getCmdName() {
		// Returns null, and getCommandCode returns 0; this class defines no name list or single
		// code.
		return null;
	}

	@Override
	public byte getCommandCode() {
		return 0;
	}

	public byte getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(byte channelNo) {
		this.channelNo = channelNo;
	}

	public byte getSpreadingFactorNo() {
		return spreadingFactorNo;
	}

	public void setSpreadingFactorNo(byte spreadingFactorNo) {
		this.spreadingFactorNo = spreadingFactorNo;
	}

	public byte getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(byte bandwidth) {
		this.bandwidth = bandwidth;
	}

	public byte getCodeRate() {
		return codeRate;
	}

	public void setCodeRate(byte codeRate) {
		this.codeRate = codeRate;
	}

	public byte getSendPowerNo() {
		return sendPowerNo;
	}

	public void setSendPowerNo(byte sendPowerNo) {
		this.sendPowerNo = sendPowerNo;
	}

}
