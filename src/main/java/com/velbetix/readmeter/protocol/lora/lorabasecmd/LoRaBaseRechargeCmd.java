/*
 * Abstract LoRa recharge command holding the recharge value, its digit count, an optional recharge
 * count with its flag, and a mask, next to the usual tool pair and 16-bit command code. The
 * constructor stores both tools and then calls initCmd; the recharge values are filled in
 * afterwards through the setters.
 */
package com.velbetix.readmeter.protocol.lora.lorabasecmd;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.readmeter.protocol.basecommad.RechargeCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 充值命令基类
 */
public abstract class LoRaBaseRechargeCmd extends RechargeCmd implements ILoRaCmdData {

	protected int cmdLen;//命令数据域长度
	
	protected int cmdCode;//命令编码
	
	/**
	 * Says whether rechargeTimes should be included; the flag and the count are set independently
	 * of each other.
	 */
	private boolean isSetRechargeTimes;//是否设置充值次数

	private int rechargeTimes;//充值次数

	private byte rechargeValuePlace;//充值数值位数

	private float rechargeValue;//充值数值

	private byte[] maskCode;//掩码
	
	protected LoRaSinglePackage packageTool;//抄表数据解析工具包
	
	protected LoRaCmdDataTool cmdDataTool;//命令数据域生成工具
	
	//禁止创建无参对象
	private LoRaBaseRechargeCmd(){
		
	}
	
	/**
	 * 创建命令对象
	 * @param packageTool 抄表数据解析工具包
	 * @param cmdDataTool 命令数据域生成工具
	 */
	public LoRaBaseRechargeCmd(LoRaSinglePackage packageTool,LoRaCmdDataTool cmdDataTool){
		this.packageTool = packageTool;		
		
		this.cmdDataTool = cmdDataTool;
		
		// Comes last so that initCmd can already reach packageTool and cmdDataTool.
		this.initCmd();
	}

	@Override
	public byte getCmdCodeFirByte() {
		// Gives bits 8 to 15; for example, 0x0A05 gives 0x0A.
		return (byte) (cmdCode >> 8 & 0xFF);
	}

	@Override
	public byte getCmdCodeSecByte() {
		return (byte) (cmdCode & 0xFF);
	}

	@Override
	public int getCmdCode() {
		return cmdCode;
	}

	/** 获取充值次数 */
	public int getRechargeTimes() {
		return rechargeTimes;
	}
	
	/** 设置充值次数 */
	public void setRechargeTimes(int rechargeTimes) {
		this.rechargeTimes = rechargeTimes;
	}

	/** 获取充值数值位数 */
	public byte getRechargeValuePlace() {
		return rechargeValuePlace;
	}
	
	/** 设置充值数值位数 */
	public void setRechargeValuePlace(byte rechargeValuePlace) {
		this.rechargeValuePlace = rechargeValuePlace;
	}

	/** 获取充值数值 */
	public float getRechargeValue() {
		return rechargeValue;
	}
	
	/** 设置充值数值 */
	public void setRechargeValue(float rechargeValue) {
		this.rechargeValue = rechargeValue;
	}

	/** 设置掩码 */
	public void setMaskCode(byte[] code) throws SceException {
		// A null mask is refused with an SceException and the previous mask is kept; an empty
		// array is accepted and leaves an empty mask.
		if ( code == null ) {
			SceException scEx = new SceException( this );
			scEx.setExMsg( "设置掩码为空" );
			throw scEx;
		}
		
		int len = code.length;
		
		// A fresh array is filled element by element, so later changes to the caller's array do
		// not reach maskCode.
		maskCode = new byte[len];
		
		for ( int i = 0; i < len; i++  ) {
			maskCode[i] = code[i];
		}
	}

	/** 是否添加充值次数 */
	public boolean isSetRechargeTimes() {
		return isSetRechargeTimes;
	}
	
	/** 设置是否添加充值次数 */
	public void setSetRechargeTimes(boolean isSetRechargeTimes) {
		this.isSetRechargeTimes = isSetRechargeTimes;
	}
	
}
