/*
 * Declares the pair of methods a frame protocol provides: packing data into a frame and unpacking
 * a frame.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew.tools;

import com.velbetix.comm.Exception.SceException;

/*	此接口为了通用表和智多星新表的数据协议的方法
	以后如果要支持新的协议，只要在此实现就可以了，
*/
public interface TSZhiDuBasePackage {
	public byte[] packing(byte[] data);   //数据封包
	public byte[] unPacking(byte[] readData) throws SceException;  //解包

}
