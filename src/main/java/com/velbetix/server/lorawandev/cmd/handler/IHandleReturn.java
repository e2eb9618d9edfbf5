/*
 * Declares only getters, so how the values get set is left to implementations.
 */
package com.velbetix.server.lorawandev.cmd.handler;

public interface IHandleReturn {

	/** 设置/返回发给终端的数据
	 */
	public byte[] getCode();
	
	/** 设置/返回发给终端的延迟时间
	 */
	public long getTimeDelay();
}
