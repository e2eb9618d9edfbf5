/*
 * Callback that turns returned bytes into an IHandleReturn result.
 */
package com.velbetix.server.lorawandev.cmd.handler;

/**返回数据的处理接口
 */
public interface HandlerForDate {

	public IHandleReturn handle(byte[] returnData);
}
