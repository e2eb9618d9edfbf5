/*
 * Represents one gas meter of a key-protected protocol: it builds outgoing commands for the meter
 * and classifies replies by their first byte. getCommand creates a command object for an
 * ECommandType, and for valve and key commands it derives a three-byte algorithm value from key
 * arrays A and B held on this meter. getCmdTypeByReturnCode reads the first reply byte and maps it
 * back to a command type. The command types this meter supports are listed in commandType, which
 * the constructors fill. chooseDataLink selects the transport link by its key version text.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.ts.zhidumeter.TSZhiDuControlValveCmd;
import com.velbetix.readmeter.protocol.ts.zhidumeter.TSZhiDuGatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidumeter.TSZhiDuGroupReadCmd;
import com.velbetix.readmeter.protocol.ts.zhidumeter.TSZhiDuReadSecretKeyCmd;
import com.velbetix.readmeter.protocol.ts.zhidumeter.TSZhiDuSetSecretKeyCmd;
import com.velbetix.readmeter.protocol.ts.zhidumeter.TSZhiDuTransparentCmd;

import java.util.ArrayList;
import java.util.List;

/**
 * <h3>天然气表对象</h3>
 */
public class TSZhiDuMeter extends SCMeter {
	/**
	 * 版本标志
	 */
	private static final long serialVersionUID = -2025661875398588091L;

	/**
	 * 密钥值A
	 */
	private byte[] secretKeyValueA = new byte[3];

	/**
	 * 密钥值B
	 */
	private byte[] secretKeyValueB = new byte[3];

	/**
	 * 新的secretKeyValueA
	 */
	private byte[] newSecretKeyValueA = new byte[3];

	/**
	 * 新的secretKeyValueB
	 */
	private byte[] newSecretKeyValueB = new byte[3];

	/**
	 * 密钥算法的原始参数
	 */
	private byte[] originAlgorithmValue = new byte[3];

	/**
	 * 字位选择帧中的表地址。格式为偶数ASCII码。
	 */
	private byte bitZone;

	/** 交流开关响应超时标志 */
	private byte ADSwithTimeOutSign;

	/** 和校验 */
	private byte checkSum;

	/**
	 * 命令类型的列表
	 */
	private List<ECommandType> commandType = new ArrayList<ECommandType>();

	/**
	 * Returns the live list rather than a copy, so any entries a caller adds or removes change
	 * what this meter reports as supported.
	 */
	public List<ECommandType> getCommandType() {
		return commandType;
	}

	public TSZhiDuMeter(BarCode barcode) {
		super(barcode);
		// Both constructors call intiCmdType, so the list holds ControlValve, ReadSecretKey and
		// SetSecretKeyCmd whichever constructor builds the meter.
		intiCmdType();
	}
	
	public TSZhiDuMeter() {
		intiCmdType();
	};
	
	private void intiCmdType() {
		commandType.add(ECommandType.ControlValve);
		commandType.add(ECommandType.ReadSecretKey);
		commandType.add(ECommandType.SetSecretKeyCmd);
	}
	
	/**
	 * Usage totals are not kept for this meter: this getter always returns 0, and setTotalUsed
	 * below discards its argument.
	 */
	@Override
	public float getTotalUsed() {
		return 0;
	}

	@Override
	public IDataLink chooseDataLink(List<IDataLink> dataLinkList) {
		// Returns the first link, in list order, whose key version contains "470ZhiDu"; an empty
		// list or no match gives null.
		for (IDataLink dl : dataLinkList) {
			if (dl.getKeyVer().contains("470ZhiDu")) {
				return dl;
			}
		}
		return null;
	}

	@Override
	public void setTotalUsed(float totalUsed) {
	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		// The null check must stay ahead of the switch, because switching on a null enum throws
		// NullPointerException.
		if (type == null) {
			return null;
		}
		switch (type) {
		case ControlValve:// 控制阀门
			// The control command gets the value derived from the current keys A and B, so both
			// keys must be set before a valve command is built.
			cmd = new TSZhiDuControlValveCmd(this.getBarCode().getCode(),
					this.getSecretKeyAlgorithmValue());

			// Any valve status other than on, including null, produces an off movement.
			if (this.getValve() == EValveStatus.on) {
				((TSZhiDuControlValveCmd) cmd).setValveMovement(EValveMovement.on);
			} else {
				((TSZhiDuControlValveCmd) cmd).setValveMovement(EValveMovement.off);
			}
			break;

		case GatherMeter:// 采集数据
			cmd = new TSZhiDuGatherMeterCmd(this.getBarCode().getCode());
			break;

		case GroupCmd: // 组命令
			cmd = new TSZhiDuGroupReadCmd();
			break;

		case ReadSecretKey:// 读取秘钥
			cmd = new TSZhiDuReadSecretKeyCmd(this.getBarCode().getCode());
			break;

		case SetSecretKeyCmd:// 设置秘钥
			// The new A and B keys are sent together with the value derived from the current A and
			// B, not with originAlgorithmValue. The current keys must therefore be in place before
			// the new ones are sent.
			cmd = new TSZhiDuSetSecretKeyCmd(this.getBarCode().getCode());
			((TSZhiDuSetSecretKeyCmd) cmd).setNewSecretKeyValueA(this.getNewSecretKeyValueA());
			((TSZhiDuSetSecretKeyCmd) cmd).setNewSecretKeyValueB(this.getNewSecretKeyValueB());
			((TSZhiDuSetSecretKeyCmd) cmd).setOriginSecretKeyAlgorithmValue(this
					.getSecretKeyAlgorithmValue());
			break;

		case TransparentCmd:// 透传
			// This is the only command here addressed by production and note numbers instead of
			// the barcode.
			cmd = new TSZhiDuTransparentCmd(getProductionNo(), getNoteNo());
			break;
		// Any type not handled above, for example OutTime, raises SceException instead of
		// returning null.
		default: {
			SceException sce = new SceException(this);
			sce.setExMsg("命令类型不正确");
			throw sce;
		}
		}
		return cmd;
	}

	/**
	 * <h3>字位选择帧中的表地址。格式为偶数ASCII码。</h3>
	 * 
	 * @return
	 */
	public byte getBitZone() {
		return bitZone;
	}

	/**
	 * <h3>字位选择帧中的表地址。格式为偶数ASCII码。</h3>
	 * 
	 * @param bitZone
	 */
	public void setBitZone(byte bitZone) {
		this.bitZone = bitZone;
	}

	/**
	 * <h3>交流开关响应超时标志</h3>
	 * 
	 * @return
	 */
	public byte getADSwithTimeOutSign() {
		return ADSwithTimeOutSign;
	}

	/**
	 * <h3>交流开关响应超时标志</h3>
	 * 
	 * @param aDSwithTimeOutSign
	 */
	public void setADSwithTimeOutSign(byte aDSwithTimeOutSign) {
		ADSwithTimeOutSign = aDSwithTimeOutSign;
	}

	/**
	 * <h3>和校验</h3>
	 * 
	 * @return
	 */
	public byte getCheckSum() {
		return checkSum;
	}

	/**
	 * <h3>和校验</h3>
	 * 
	 * @param checkSum
	 */
	public void setCheckSum(byte checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * <h3>密钥值A</h3>
	 * 
	 * @return
	 */
	public byte[] getSecretKeyValueA() {
		return secretKeyValueA;
	}

	/**
	 * <h3>密钥值A</h3>
	 * 
	 * @param secretKeyValueA
	 */
	public void setSecretKeyValueA(byte[] secretKeyValueA) {
		// The caller's array is stored as given, not copied, so later changes to it also change
		// the derived algorithm value.
		this.secretKeyValueA = secretKeyValueA;
	}

	/**
	 * <h3>密钥值B</h3>
	 * 
	 * @return
	 */
	public byte[] getSecretKeyValueB() {
		return secretKeyValueB;
	}

	/**
	 * <h3>密钥值B</h3>
	 * 
	 * @param secretKeyValueB
	 */
	public void setSecretKeyValueB(byte[] secretKeyValueB) {
		this.secretKeyValueB = secretKeyValueB;
	}

	/**
	 * <h3>新的secretKeyValueA</h3>
	 * 
	 * @return
	 */
	public byte[] getNewSecretKeyValueA() {
		return newSecretKeyValueA;
	}

	/**
	 * <h3>新的secretKeyValueA</h3>
	 * 
	 * @param newSecretKeyValueA
	 */
	public void setNewSecretKeyValueA(byte[] newSecretKeyValueA) {
		this.newSecretKeyValueA = newSecretKeyValueA;
	}

	/**
	 * <h3>新的secretKeyValueB</h3>
	 * 
	 * @return
	 */
	public byte[] getNewSecretKeyValueB() {
		return newSecretKeyValueB;
	}

	/**
	 * <h3>新的secretKeyValueB</h3>
	 * 
	 * @param newSecretKeyValueB
	 */
	public void setNewSecretKeyValueB(byte[] newSecretKeyValueB) {
		this.newSecretKeyValueB = newSecretKeyValueB;
	}

	/**
	 * <h3>密钥算法的原始参数</h3>
	 * 
	 * @return
	 */
	public byte[] getOriginAlgorithmValue() {
		return originAlgorithmValue;
	}

	/**
	 * <h3>密钥算法的原始参数</h3>
	 * 
	 * @param originAlgorithmValue
	 */
	public void setOriginAlgorithmValue(byte[] originAlgorithmValue) {
		this.originAlgorithmValue = originAlgorithmValue;
	}

	@Override
	public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
		// Null or empty input throws SceException rather than returning null.
		if (null == returnCode) {
			SceException scEx = new SceException(this);
			scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode参数为空");
			throw scEx;
		}
		if (returnCode.length <= 0) {
			SceException scEx = new SceException(this);
			scEx.setExMsg("getCmdTypeByReturnCode方法中returnCode长度小于等于0");
			throw scEx;
		}

		// Only the first byte decides the type. For example, a reply starting 0xDF gives
		// ReadSecretKey. TransparentCmd has no code here, so its replies, like any unlisted byte,
		// map to OutTime.
		switch (returnCode[0]) {
		case (byte) 0xA5:// 控制阀门
			return ECommandType.ControlValve;

		case (byte) 0xC3:// 采集数据命令
			return ECommandType.GatherMeter;

		case (byte) 0x83:
			return ECommandType.GroupCmd;

		case (byte) 0xdf:
			return ECommandType.ReadSecretKey;

		case (byte) 0xbf:
			return ECommandType.SetSecretKeyCmd;

		default:
			return ECommandType.OutTime;
		}
	}

	/**
	 * <h3>密钥算法的密钥参数</h3>
	 * 
	 * @return
	 */
	public byte[] getSecretKeyAlgorithmValue() {
		// Each byte is the bitwise NOT of A XOR B. For example, A[0]=0x12 and B[0]=0x34 give XOR
		// 0x26, and inverting that gives 0xD9.
		byte[] result = new byte[3];
		// The loop runs over A's length but writes into a 3-byte result, so A may hold at most 3
		// bytes and B at least as many as A.
		for (int i = 0; i < this.secretKeyValueA.length; i++) {
			result[i] = (byte) ~(this.secretKeyValueA[i] ^ this.secretKeyValueB[i]);
		}
		return result;
	}

	@Override
	public byte getCommandCode() {
		// Always returns 0 for this meter.
		return 0;
	}
}
