package com.velbetix.readmeter.protocol;

/**
 * 阀门动作; getValue() 为控阀命令写入的【控制码】
 */
public enum EValveMovement {
	//开阀
	on(1),
	//关阀
	off(2);
	private int value;
	private EValveMovement(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}
}
