package com.velbetix.readmeter.protocol.lora.loracmddatatools;

import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;

/**
 * 用于生产命令数据的工具类
 */
public abstract class LoRaCmdDataTool {

	/**
	 * 将当前日期和时间赋值给命令数据域
	 * @param data 数组
	 * @param startIndex 开始位置
	 */
	public abstract void setDateTimeCommand( byte[] data, int startIndex );

	/**
	 * 创建默认的 命令数据
	 * @param cmdLen 命令数据域长度
	 * @param cmdCode 命令编码
	 * @return 命令数据域
	 */
	public abstract byte[] createDefaultCmd( int cmdLen, int cmdCode );
	
	/**
	 * 判断是否可以对抄表结果解码<br>
	 * 无需判断合法性
	 * @param readData 抄表数据域
	 * @param meter 表计对象
	 * @param cmd 命令对象
	 * @return 是否可以对抄表结果解码
	 */
	public abstract boolean readyDecoding( byte[] readData, BaseMeter meter, ILoRaCmdData cmd );
	
	/**
	 * 解码通用标签<br>
	 * 无需判断合法性
	 * @param readData 抄表数据域
	 * @param meter 表计对象
	 */
	public abstract void decodingCommon( byte[] readData, BaseMeter meter );
	
	/**
	 * 生成充值掩码
	 * @param readData 抄表数据域
	 * @param start 起始位置
	 * @param length 数据域长度
	 * @return 充值掩码
	 */
	public abstract byte createRechargeMaskCode( byte[] readData, int start, int length );
	
	/**
	 * 解码日期时间<br>
	 * 格式yyyy-MM-dd HH:mm<br>
	 * 无需判断合法性
	 * @param readData 抄表数据域
	 * @param start 起始位置
	 * @return 前台显示字符串
	 */
	public abstract String decodingDateTime( byte[] readData, int start );
	
}
