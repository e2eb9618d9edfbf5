/*
 * Represents an NB meter whose replies carry their command code in the third byte.
 * getCmdTypeByReturnCode maps that byte to NB command types. getCommand builds only the upload
 * command, using a package tool made from the barcode. Extra values are held in a key/value map
 * taken from the parameter list of SCMeter. A stored status byte is turned into a single text
 * label.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.usnbmeter.ys.USNBUploadCmd;
import com.velbetix.readmeter.protocol.usnbmeter.ys.tool.USNBPackageTool;

import java.util.Map;

/**
 * <h1>电子阀控Nb1表具对象</h1>
 *
 */
@Analysis(name="USNBMeter")
public class USNBMeter extends SCMeter {

	public USNBMeter(BarCode barCode) {
		super(barCode);
	}

	@Override
	public byte getCommandCode() {
		return 0;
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
		// The package tool is built from the barcode on each call. Only USNbUpLoadCmd produces a
		// command; any other type returns null.
		USNBPackageTool packageTool = new USNBPackageTool(this.barCode.getCode());
		switch (type) {
			case USNbUpLoadCmd:
				cmd = new USNBUploadCmd(packageTool);
				break;
			default:
				break;
		}
		return cmd;
	}

	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {//根据命令码判定命令类型
		ECommandType cmdType = null;
		// Frames shorter than 15 bytes return null instead of a type.
		if(returnCode == null||returnCode.length < 15) {
			return cmdType;
		}
		// For example, a frame whose byte at index 2 is 0xB1 maps to NbSetWorkTime; any unlisted
		// byte maps to OutTime.
		switch(returnCode[2]) {//第三个字节是命令码
			case (byte) 0xC5:
				cmdType = ECommandType.USNbUpLoadCmd;
				break;
			case (byte) 0x02:
				cmdType = ECommandType.UpLoadCmd;
				break;
			case (byte) 0xB1://表具上传设置工作时间回执判定
				cmdType = ECommandType.NbSetWorkTime;
				break;
			case (byte) 0xB2://表具上传校时回执判定
				cmdType = ECommandType.NbCheckTime;
				break;
			case (byte) 0xB8://表具上传设置gprs参数回执判定
				cmdType = ECommandType.NbSetGprsParam;
				break;
			case (byte) 0xB9://表具上传设置电子同步开关回执判定
				cmdType = ECommandType.NbESynchronous;
				break;
			case (byte) 0xD1://表具采集设置工作时间回执判定
				cmdType = ECommandType.NbGatherWorkTime;
				break;
			case (byte) 0xD2://表具采集通读表时间回执判定
				cmdType = ECommandType.NbGetTime;
				break;
			case (byte) 0xD8://表具采集通读gprs参数时间回执判定
				cmdType = ECommandType.NbGetGprsParam;
				break;
			case (byte) 0xD9://表具采集通读电子同步开关开启时间回执判定
				cmdType = ECommandType.NbGetESynchronous;
				break;
			default:
				cmdType = ECommandType.OutTime;
				break;
		}
		return cmdType;
	}
	
	public Object getPara(String key) {
		return para.get(key);
	}
	
	public void addPara(String key ,Object obj) {
		para.put(key, obj);
	}
	
	/**
	 * Takes the first map from the parameter list SCMeter returns while this object is
	 * constructed. getPara, addPara and getAllPara all work on that same map object.
	 */
	private Map<String ,Object> para = (Map<String, Object>) super.getParameters().get(0);//参数
	
	public Map<String ,Object> getAllPara() {//获取所有参数
		return para;
	}

	private byte meterStatus;

	/**
	 * @param meterStatus the meterStatus to set
	 */
	public void setMeterStatus(byte meterStatus) {
		this.meterStatus = meterStatus;
	}

	/**
	 * @return the meterStatus
	 */
	@Override
	public String getMeterStatus() {
		return getMeterStatus(meterStatus);
	}
	
	/**
	 * The checks form an else-if chain, so only the highest matching flag is reported. For
	 * example, 0xE0 gives just "磁干扰", and a byte with none of the three flags gives " 正常".
	 */
	public String getMeterStatus(byte status) {
		StringBuffer result = new StringBuffer();
		if((status & 0x80)== 0x80) {//第8位磁干扰状态,0：磁干扰恢复；1：磁干扰
			result.append("磁干扰");
		}else if((status & 0x40)== (byte)0x40) {//第7位线状态，0：线正常；1：线断
			result.append(" 断线");
		}else if((status & 0x20)== (byte)0x20) {//第6位电池欠压,0：电池正常；1：电池欠压
			result.append(" 欠压");
		}else {
			result.append(" 正常");
		}
		return result.toString();
	}
}
