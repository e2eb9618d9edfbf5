/*
 * Defines a command's 16-bit code, read whole or as its high and low bytes, plus an initialisation
 * hook.
 */
package com.velbetix.readmeter.protocol.lora.lorabasecmd;

public interface ILoRaCmdData {
	
	public  void initCmd();
	
	public byte getCmdCodeFirByte();
	
	public byte getCmdCodeSecByte();
	
	public int getCmdCode();
}
