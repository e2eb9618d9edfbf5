package com.velbetix.comm.meter;

/**
 * 阀门状态; valueOf(byte) 按返回数据中的【控制码】取值
 */
public enum EValveStatus {
	//开阀
	on,
	//关阀
	off;

	/**
	 * 0x01 开阀, 0x02 关阀, 其它值按关阀处理
	 */
	public static EValveStatus valueOf(byte value) {
		switch (value) {
		case 0x01: return on;
		case 0x02: return off;
		default: return off;
		}
	}
}
