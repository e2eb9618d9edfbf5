/*
 * Abstract LoRa valve-control command that holds the parsing and data-building tools and a 16-bit
 * command code. The constructor hands control to the subclass's initCmd, which fills in cmdCode
 * and cmdLen.
 */
package com.velbetix.readmeter.protocol.lora.lorabasecmd;

import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 开关阀命令基类
 */
public abstract class LoRaBaseControlValveCmd extends ControlValveCmd implements ILoRaCmdData {
	
	protected int cmdLen;//命令数据域长度

	protected int cmdCode;//命令编码

	protected LoRaSinglePackage packageTool;//抄表数据解析工具包
	
	protected LoRaCmdDataTool cmdDataTool;//命令数据域生成工具
	
	//禁止创建无参对象
	private LoRaBaseControlValveCmd(){
		
	}
	
	/**
	 * 创建命令对象
	 * @param packageTool 抄表数据解析工具包
	 * @param cmdDataTool 命令数据域创建工具
	 */
	public LoRaBaseControlValveCmd(LoRaSinglePackage packageTool,LoRaCmdDataTool cmdDataTool){
		this.packageTool = packageTool;
		
		this.cmdDataTool = cmdDataTool;
		
		// Called last, so initCmd sees packageTool and cmdDataTool already set, but not fields the
		// subclass initializes itself.
		this.initCmd();
	}
	
	@Override
	public byte getCmdCodeFirByte() {
		return (byte) (cmdCode >> 8 & 0xFF);
	}

	@Override
	public byte getCmdCodeSecByte() {
		// Gives the low 8 bits; for example, 0x1234 gives 0x34, so only the lower 16 bits of
		// cmdCode ever reach the frame.
		return (byte) (cmdCode & 0xFF);
	}

	@Override
	public int getCmdCode() {
		return cmdCode;
	}

}
