/*
 * Abstract LoRa concentrator meter-gathering command with the same tool pair and 16-bit command
 * code as the other LoRa commands. The code is set by the subclass's initCmd during construction.
 */
package com.velbetix.readmeter.protocol.lora.lorabasecmd;

import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 集中器采表指令
 */
public abstract class LoRaBaseGatherMeterCmd extends GatherMeterCmd implements ILoRaCmdData{

	protected int cmdLen;//命令数据域长度
	
	protected int cmdCode;//命令编码

	protected LoRaSinglePackage packageTool;//抄表数据解析工具包
	
	protected LoRaCmdDataTool cmdDataTool;//命令数据域生成工具
	
	//禁止创建无参对象
	private LoRaBaseGatherMeterCmd(){
		
	}
	
	/**
	 * 创建命令对象
	 * @param packageTool 抄表数据解析工具包
	 * @param cmdDataTool 命令数据域生成工具
	 */
	public LoRaBaseGatherMeterCmd(LoRaSinglePackage packageTool,LoRaCmdDataTool cmdDataTool){
		this.packageTool = packageTool;		
		
		this.cmdDataTool = cmdDataTool;
		
		// Must stay after both assignments, because initCmd may build data through cmdDataTool.
		this.initCmd();
	}
	
	@Override
	public byte getCmdCodeFirByte() {
		// Gives the high byte; for example, 0x0A05 gives 0x0A, and getCmdCodeSecByte then gives
		// 0x05.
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

}
