/*
 * Abstract LoRa change-price command that keeps the two tools it is built with and exposes a
 * 16-bit command code, split into high and low bytes for framing; a subclass's initCmd is expected
 * to set cmdCode and cmdLen.
 */
package com.velbetix.readmeter.protocol.lora.lorabasecmd;

import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 换价命令
 */
public abstract class LoRaBaseChangePriceCmd extends ChangePriceCmd implements ILoRaCmdData {

	protected int cmdLen;//命令数据域长度
	
	protected int cmdCode;//命令编码

	protected LoRaSinglePackage packageTool;//抄表数据解析工具包
	
	protected LoRaCmdDataTool cmdDataTool;//命令数据域生成工具
	
	//禁止创建无参对象
	private LoRaBaseChangePriceCmd(){
		
	}
	
	/**
	 * 创建命令对象
	 * @param packageTool 抄表数据解析工具包
	 * @param cmdDataTool 命令数据域生成工具
	 */
	public LoRaBaseChangePriceCmd(LoRaSinglePackage packageTool,LoRaCmdDataTool cmdDataTool){
		this.packageTool = packageTool;
		
		this.cmdDataTool = cmdDataTool;
		
		// Runs only after both tools are stored, so a subclass's initCmd can already use them; it
		// runs before that subclass's own field initializers.
		this.initCmd();
	}
	
	@Override
	public byte getCmdCodeFirByte() {
		// Gives bits 8 to 15 of the code; for example, 0x1234 gives 0x12.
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
