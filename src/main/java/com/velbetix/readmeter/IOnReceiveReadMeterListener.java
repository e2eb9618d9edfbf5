/*
 * Single callback that gets one ReadMeterReturnInfo for each received reply.
 */
package com.velbetix.readmeter;

public interface IOnReceiveReadMeterListener {
		/*
		 * 在SendThread中接收到数据后立即调用此方法，在ReadMeterThread中实现此接口及方法
		 * 
		 */
		public void onReceiveReadMeter(ReadMeterReturnInfo rmri);
}
