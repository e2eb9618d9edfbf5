package com.velbetix.readmeter.protocol.basecommad;

/**
 * 控制集中器组指令
 *
 */
public interface IGroupCmd {
}
