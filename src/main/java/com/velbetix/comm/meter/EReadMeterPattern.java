/*
 * Selects whether meters are read one at a time or in batches.
 */
package com.velbetix.comm.meter;

public enum EReadMeterPattern {
	//均不需要集中器工作，单只表抄读
	SINGLE,
	//批量抄表方式，无砖码表可先成组再根据砖码长度进行抄表，有砖码表可直接根据砖码长度批量抄表
	GROUP
	

}
