/*
 * Three sending-thread messages, each with an int code; valueOf(int) maps codes 1 to 3 back to
 * constants, and only reciving answers true from isRest.
 */
package com.velbetix.readmeter;

public enum ESendThreadMsg {
	//为线程对象赋值,开始执行抄表
	run(1),
	//调用过发送后,转为false
	sending(2),
	//接收到数据后,转为false
	reciving(3){
		public boolean isRest(){
			return true;
		}
	};
	private int value;
	private ESendThreadMsg(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/*
	 * 是设置true的还是设置false的,默认false
	 * 
	 */
	public boolean isRest(){
		return false;
	}
	
	public static ESendThreadMsg valueOf(int value) {
		switch(value){
		case 1 : return run;
		case 2 : return sending;
		case 3 : return reciving;
		// Unknown codes, such as 0 or 4, fall back to sending instead of throwing.
		default: return sending;

	}


	}
}
