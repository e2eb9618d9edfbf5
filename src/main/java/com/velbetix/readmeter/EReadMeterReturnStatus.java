package com.velbetix.readmeter;

/**
 * Result of one read step; end means the whole read queue has finished, not a single
 * early-finishing command.
 */
public enum EReadMeterReturnStatus {
	success,//操作成功
	timeout,//抄表超时
	end     //抄表过程结束,抄表队列所有的抄表命令都抄完了(某则抄表命令提前抄完了除外)
	
}
