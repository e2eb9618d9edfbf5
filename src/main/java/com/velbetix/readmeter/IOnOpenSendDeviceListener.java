/*
 * Single no-argument callback that implementers use to open the sending device.
 */
package com.velbetix.readmeter;

//传给SendThread，在开始发送上一条命令之前，打开发送设备（其实就是DataLink）
public interface IOnOpenSendDeviceListener {
	public void onOpenSendDevice();
}
