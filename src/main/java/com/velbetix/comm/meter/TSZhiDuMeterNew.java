/*
 * Represents a gas meter whose protocol wraps most commands in an encrypted package keyed by a
 * vendor key. getCommand builds one package tool per call from the device number and that key, and
 * hands it to the command class chosen for the requested type. getCmdTypeByReturnCode first
 * matches three plain upload frames by their leading byte and exact length. For any other frame it
 * decrypts the payload with the same key and maps the two-byte command code to a type. Helpers
 * turn status and valve-closing flag bytes into text labels. A parameter list that always holds at
 * least one map is kept for callers.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewCheckTimeCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewControlValveCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherCloseValveReasonCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherDayValue;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherErrorFlaxCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherHourValueCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherMonthCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGatherValveSelfinspectionCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewGroupCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewSetDataCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewSetSaftyParaCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewSetSecretKeyCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewSetWirelessParaCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewSetWorkTimeCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewUploadBy110Cmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewUploadCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewUploadErrorCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h1>470表对象</h1>
 *
 */
@Analysis(name="TSZhiDuMeterAnalysis")
@CmdControl(name="TSZhiDuGasMeterControl")
public class TSZhiDuMeterNew extends SCMeter {
	/**
	 * Only the meter type is set; no barcode is passed to SCMeter.
	 */
	public TSZhiDuMeterNew(byte meterType) {
		this.setMeterType(meterType);
	}

	public TSZhiDuMeterNew( BarCode barCode, byte meterType) {
		super(barCode);
		this.setMeterType(meterType);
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
		// The tool is built from the device number and key on every call, even for types that do
		// not use it. The key must therefore be set before commands are requested.
		TSZhiDuNewPackageTool packageTool = new TSZhiDuNewPackageTool(getDeviceNo(),getKey());
		switch (type) {
		case GatherMeter:
			cmd = new TSZhiDuNewGatherMeterCmd(packageTool);
			break;
		case GatherMeterMonth:
			cmd = new TSZhiDuNewGatherMonthCmd(packageTool);
			break;
		case CheckTime:
			cmd = new TSZhiDuNewCheckTimeCmd(packageTool);
			break;
		case SetMeterParameters:
			cmd = new TSZhiDuNewSetDataCmd(packageTool);
			break;
		case ControlValve:
			cmd = new TSZhiDuNewControlValveCmd(packageTool);
			break;
		case GroupCmd:
			// The group command takes the meter type and key directly instead of the package tool.
			cmd = new TSZhiDuNewGroupCmd(getMeterType(),getKey());
			break;
		case SetSaftyParameters:
			cmd = new TSZhiDuNewSetSaftyParaCmd(packageTool);
			break;
		case GatherErrorFlax:
			cmd = new TSZhiDuNewGatherErrorFlaxCmd(packageTool);
			break;
		case GatherHourValue:
			cmd = new TSZhiDuNewGatherHourValueCmd(packageTool);
			break;
		case GatherMeterDay:
			cmd = new TSZhiDuNewGatherDayValue(packageTool);
			break;
		case GatherCloseValveReason:
			cmd = new TSZhiDuNewGatherCloseValveReasonCmd(packageTool);
			break;
		case GatherValveSelfinspectionTimeCmd:
			cmd = new TSZhiDuNewGatherValveSelfinspectionCmd(packageTool);
			break;
		case SetSecretKeyCmd:
			cmd = new TSZhiDuNewSetSecretKeyCmd(packageTool);
			break;
		case SetWorkTime:
			cmd = new TSZhiDuNewSetWorkTimeCmd(packageTool);
			break;
		case GatherWorkTime:
			// GatherWorkTime is served by the same command class as SetWorkTime.
			cmd = new TSZhiDuNewSetWorkTimeCmd(packageTool);
			break;
		case SetWirelessParameters:
			cmd = new TSZhiDuNewSetWirelessParaCmd(packageTool);
			break;
		case UpLoadCmd:
			// The upload commands get no package tool, and UploadBy110 is addressed by the barcode
			// code alone.
			cmd = new TSZhiDuNewUploadCmd();
			break;
		case UpLoadValveAction:
			cmd = new TSZhiDuNewUploadErrorCmd();
			break;
		case UploadBy110:
			cmd = new TSZhiDuNewUploadBy110Cmd(this.barCode.getCode());
			break;
		// Unlisted types return null rather than throwing, so callers must check the result.
		default:
			break;
		}
		return cmd;
	}
	
	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
		ECommandType cmd = null;
		// Null or empty input returns null instead of throwing.
		if(returnCode == null || returnCode.length == 0) {
			return cmd;
		}
		// These three frames are recognised without decryption, and only at these exact lengths; a
		// 0xC5 frame of any other length falls through to the decryption path below.
		if(returnCode[0] == (byte)0xC5 && returnCode.length == 22) {
			return ECommandType.GroupCmd;
		}else if(returnCode[0] == (byte)0xC6 && returnCode.length == 23) {
			return ECommandType.UpLoadCmd;
		}else if(returnCode[0] == (byte)0xC7 && returnCode.length == 22) {
			return ECommandType.UpLoadValveAction;
		}
		// The payload slice starts at index 5 and normally drops 6 bytes of framing. A frame led
		// by 0xF0 drops 12 instead: a 30-byte frame gives len 24, or 18 if it starts with 0xF0.
		int len = returnCode.length - 6;
		if(returnCode[0] == (byte) 0xF0) {
			len = returnCode.length - 12;
		}
		// Spaces are stripped from the key before decrypting, and the decrypted bytes replace
		// returnCode for the lookup that follows.
		returnCode = TSZhiDuNewCmdTools.deEncrypt(ByteArrayTools.subBytes(returnCode, 5, len), getKey().replace(" ", ""));
		// The command code is taken from the two decrypted bytes starting at index 1, and the
		// switch compares it with 16-bit values such as 0xA017.
		int cmdCode = Conversion.HexByteToInt(returnCode, 1, 2);
		switch(cmdCode){
			case 0x900F:
				cmd = ECommandType.GatherMeter;
				break;
			case 0xA015:
				cmd = ECommandType.CheckTime;
				break;
			case 0xA016:
				cmd = ECommandType.SetMeterParameters;
				break;
			case 0xA017:
				cmd = ECommandType.ControlValve;
				break;
			case 0xA018:
				cmd = ECommandType.SetSaftyParameters;
				break;
			case 0xA019:
				cmd = ECommandType.SetSecretKeyCmd;
				break;
			case 0xA020:
				cmd = ECommandType.UploadBy110;
				break;
			case 0xA044:
				cmd = ECommandType.GatherHourValue;
				break;
			case 0xA045:
				cmd = ECommandType.GatherMeterDay;
				break;
			case 0xA046:
				cmd = ECommandType.GatherMeterMonth;
				break;
			case 0xA047:
				cmd = ECommandType.GatherErrorFlax;
				break;
			case 0xA048:
				cmd = ECommandType.GatherCloseValveReason;
				break;
			case 0xA049:
				cmd = ECommandType.GatherValveSelfinspectionTimeCmd;
				break;
			case 0xA091:
				cmd = ECommandType.SetWorkTime;
				break;
			case 0xA092:
				cmd = ECommandType.SetWirelessParameters;
				break;
			default:
				// A decrypted code with no mapping is reported as OutTime.
				cmd = ECommandType.OutTime;
				break;
		}
		return cmd;
	}

	/**
	 * Public and replaceable through setParameters; getParameters below guarantees it holds at
	 * least one map.
	 */
	public List<Map<String, Object>> parameters = new ArrayList<Map<String,Object>>();

	@Override
	public List<Map<String, Object>> getParameters() {
		// When the list is empty, one empty map is added, so callers can rely on get(0) without
		// checking the size first.
		if(this.parameters.size()==0)
			this.parameters.add(new HashMap<String,Object>());
		return this.parameters;
	}

	@Override
	public void setParameters(List<Map<String, Object>> parameters){
		this.parameters=parameters;
	}

	/** 厂商通讯密钥 */
	private String key = "";

	/**
	 * The key starts empty; getCommand and reply decoding both use it, so it must be set before
	 * either is used.
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	protected byte uploadReason;
	
	/**
	 * Only exact single-bit values match. Combined flags such as 0x03, as well as 0x00 or 0x80,
	 * give an empty string.
	 */
	public String getCloseValveReason(byte flag) {
		String result = "";
		if(flag == 0x01)
			result = "欠压关阀";
		else if(flag ==(byte) 0x02)
			result = "程序复位关阀";
		else if(flag ==(byte) 0x04)
			result = "磁干扰关阀";
		else if(flag ==(byte) 0x08)
			result = "远程关阀";
		else if(flag ==(byte) 0x10)
			result = "泄漏报警关阀";
		else if(flag ==(byte) 0x20)
			result = "大流量关阀";
		else if(flag ==(byte) 0x40)
			result = "超小流量关阀";
		return result;
	}
	
	/**
	 * Each set flag adds a space-prefixed label, checked from 0x80 down. Bit 0x08 always adds
	 * either the open or the closed label. For example, 0x0C gives " 关阀 电池欠压".
	 */
	public String getMeterState(byte state) {
		StringBuffer result = new StringBuffer();
		if((state & (byte)0x80) == (byte) 0x80)
			result.append(" 采样失败");
		if((state & (byte)0x40) == (byte) 0x40)
			result.append(" 远程关阀");
		if((state & (byte)0x20) == (byte) 0x20)
			result.append(" 磁干扰");
		if((state & (byte)0x10) ==(byte) 0x10)
			result.append(" 泄漏报警");
		if((state & (byte)0x08) == (byte) 0x00)
			result.append(" 开阀");
		else if((state & (byte)0x08) == (byte) 0x08)
			result.append(" 关阀");
		if((state & (byte)0x04) == (byte) 0x04)
			result.append(" 电池欠压");
		if((state & (byte)0x02) == (byte) 0x02)
			result.append(" 超大流量");
		if((state & (byte)0x01) == (byte) 0x01)
			result.append(" 超小流量");
		return result.toString();
	}

	public void setUploadReason(byte uploadReason) {
		this.uploadReason = uploadReason;
	}

	/**
	 * The stored byte is wrapped in a one-element array so Conversion.HexByteToString can render
	 * it, and the text is returned after a "0x" prefix.
	 */
	public String getUploadReason() {
		byte[] hex = new byte[1];
		hex[0] = uploadReason;
		StringBuffer result = new StringBuffer("0x");
		result.append(Conversion.HexByteToString(hex,1,""));
		return result.toString();
	}
	@Override
	public byte getCommandCode() {
		return 0;
	}

}
