/*
 * Builds and reads the shared parts of LoRa command data. Outgoing data starts with the two
 * command-code bytes, a 0x01 byte and six date-time bytes taken from the local clock. A reply is
 * first checked by readyDecoding against the command's code bytes; only after that does
 * decodingCommon copy the meter type, the status and, for group commands, the meter's clock into
 * the meter and its first parameter map. decodingDateTime reads the same six-byte date-time layout
 * back as text.
 */
package com.velbetix.readmeter.protocol.lora.loracmddatatools;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.ILoRaCmdData;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

/**
 * 命令数据创建工具基类
 */
public class LoRaBaseCmdDataTool extends LoRaCmdDataTool {

	/**
	 * 将当前日期和时间赋值给命令数据域
	 * @param data 数组
	 * @param startIndex 开始位置
	 */
	@Override
	public void setDateTimeCommand( byte[] data, int startIndex ) {
		// The fields come from the current time in the default time zone; Calendar.MONTH is
		// zero-based, hence the +1.
		Calendar c = Calendar.getInstance ();
		
		int year = c.get( Calendar.YEAR );

		int month = c.get( Calendar.MONTH ) + 1;

		int day = c.get( Calendar.DATE );
		
		int hour = c.get( Calendar.HOUR_OF_DAY );
		
		int minute = c.get( Calendar.MINUTE );
		
		// The year takes two bytes, its hundreds and then the rest, so data needs six free bytes
		// from startIndex; each value goes through Conversion.intDecToBCD.
		data[startIndex] = Conversion.intDecToBCD( year / 100 );
		data[startIndex + 1] = Conversion.intDecToBCD( year % 100 );
		
		data[startIndex + 2] = Conversion.intDecToBCD( month );
		data[startIndex + 3] = Conversion.intDecToBCD( day );
		data[startIndex + 4] = Conversion.intDecToBCD( hour );		
		data[startIndex + 5] = Conversion.intDecToBCD( minute );
		
	}

	/**
	 * 创建默认的 命令数据
	 * @param cmdLen 命令数据域长度
	 * @param cmdCode 命令编码
	 * @return 命令数据域
	 */
	@Override
	public byte[] createDefaultCmd( int cmdLen, int cmdCode ) {
		// cmdLen must be at least 9, because bytes 0 to 8 are written; any later bytes stay zero
		// for the caller to fill in.
		byte[] resultData = new byte[cmdLen];
		
		resultData[0] = (byte) (cmdCode >> 8 & 0xFF);//命令编码				
		
		resultData[1] = (byte) (cmdCode & 0xFF);
				
		resultData[2] = 0x01;
				
		setDateTimeCommand( resultData, 3 );
				
		return resultData;
	}

	/**
	 * 判断是否可以对抄表结果解码<br>
	 * 无需判断合法性
	 * @param readData 抄表数据域
	 * @param meter 表计对象
	 * @param cmd 命令对象
	 * @return 是否可以对抄表结果解码
	 */
	@Override
	public boolean readyDecoding( byte[] readData, BaseMeter meter, ILoRaCmdData cmd ) {

		if ( meter instanceof LoRaTieredPriceMeter ) {
			// A frame refused by unpacking comes back null and is not decoded.
			if ( null == readData ) {
				return false;
			}
			//判断命令代码是否正确(前两位)
			if ( readData[0] == cmd.getCmdCodeFirByte() && readData[1] == cmd.getCmdCodeSecByte() ){
				// Reaching this comparison requires readData to hold at least two bytes.
				return true;				
			}

			// On a mismatch, the whole reply is logged as hex and reported as not ready for
			// decoding.
			SceException scEx = new SceException( this );
			StringBuffer sb = new StringBuffer( "返回内容的命令编码不正确,返回信息：" );
			sb.append( Conversion.HexByteToString( readData, readData.length, " " ) );
			scEx.writeLog( sb.toString() );

			return false;
		}


	
		// Meters other than LoRaTieredPriceMeter are never decoded here.
		return false;
	}

	/**
	 * 解码通用标签<br>
	 * 无需判断合法性
	 * @param readData 抄表数据域
	 * @param meter 表计对象
	 */
	@Override
	public void decodingCommon( byte[] readData, BaseMeter meter ) {
		
		LoRaTieredPriceMeter lMeter;

		// The cast relies on readyDecoding having returned true for this meter. Byte 3 is the
		// secondary meter type and byte 4 is the status, whose text is stored under MeterStatus in
		// the first parameter map. For cmdType GroupCmd, bytes 5 to 10 hold the meter clock, with
		// the year formed as the first byte times 100 plus the second; MeterTime is joined without
		// zero padding, so month 3 prints as 3.
		lMeter = (LoRaTieredPriceMeter) meter;
		
		//副仪表类型
		lMeter.setSecMeterType( readData[3] );

		//仪表状态
		lMeter.setLogicStatus( readData[4] );

		//仪表状态文字
		((Map) meter.getParameters().get(0)).put("MeterStatus", getMeterStateString(lMeter.getLogicStatus()));
		
		//集中器抄表命令
		if ( lMeter.getCmdType().equals("GroupCmd") ) {
			//表本地时间
			//年
			lMeter.setMeterTimeYear( Conversion.BCDToIntDec( (byte) readData[5] ) * 100 + Conversion.BCDToIntDec( (byte) readData[6] ) );			
		
			//月
			lMeter.setMeterTimeMonth( (byte) ( Conversion.BCDToIntDec( (byte) readData[7] ) & 0xFF ) );
			
			//日
			lMeter.setMeterTimeDay( (byte) ( Conversion.BCDToIntDec( (byte) readData[8] ) & 0xFF ) );
			
			//时
			lMeter.setMeterTimeHour( (byte) ( Conversion.BCDToIntDec( (byte) readData[9] ) & 0xFF ) );
			
			//分
			lMeter.setMeterTimeMinute( (byte) ( Conversion.BCDToIntDec( (byte) readData[10] ) & 0xFF ) );	
			
			//表本地时间			
			((Map) meter.getParameters().get(0)).put("MeterTime", lMeter.getMeterTimeYear() + "-" + lMeter.getMeterTimeMonth() + "-" + lMeter.getMeterTimeDay() + " " + lMeter.getMeterTimeHour() + ":" + lMeter.getMeterTimeMinute());
		}		
				
	}

	/**
	 * 生成充值掩码
	 * @param readData 抄表数据域
	 * @param start 起始位置
	 * @param length 数据域长度
	 * @return 充值掩码
	 */
	@Override
	public byte createRechargeMaskCode( byte[] readData, int start, int length ) {
		// 0x0D is returned when start reaches or exceeds length.
		if ( length <= start ) {
			return 0x0D;
		}
		
		int result = 0;
		// readData is not read here. The result is drawn uniformly from start to length minus 1;
		// for example, start 3 and length 10 give nextInt(7) + 3, so 3 to 9. Values above 127 come
		// back negative after the byte cast.
		Random r = new SecureRandom();
		result = r.nextInt(length - start) + start;
		
		return (byte) result;
	}

	/**
	 * 解码日期时间<br>
	 * 格式yyyy-MM-dd HH:mm<br>
	 * 无需判断合法性
	 * @param readData 抄表数据域
	 * @param start 起始位置
	 * @return 前台显示字符串
	 */
	@Override
	public String decodingDateTime( byte[] readData, int start ) {
		// Six bytes are needed from start: two for the year, then month, day, hour and minute.
		// This is the layout setDateTimeCommand writes, so start 3 matches createDefaultCmd.
		if ( readData == null || readData.length < start + 6 ) {
			return null;
		}
		String year, month, day, hour, minute;
		
		
		year = Conversion.BCDToString(readData, start, 2);
		month = Conversion.BCDToString(readData[ start + 2 ]);
		day = Conversion.BCDToString(readData[ start + 3 ]);
		hour = Conversion.BCDToString(readData[ start + 4 ]);
		minute = Conversion.BCDToString(readData[ start + 5 ]);
		
		
		StringBuffer sb = new StringBuffer( year );
		sb.append( "-" );
		sb.append( month );
		sb.append( "-" );
		sb.append( day );
		sb.append( " " );
		sb.append( hour );
		sb.append( ":" );
		sb.append( minute );
		
		return sb.toString();
	}
	
	/**
	 * 获取仪表状态文字
	 * @param logicStatus 仪表状态
	 * @return 仪表状态文字
	 */
	public String getMeterStateString( byte logicStatus ) {
		// Bits 0x80 down to 0x04 each add a label when set, and bit 0x01 is not read; every label
		// after the first begins with a space, so without bit 0x80 the text starts with a space.
		StringBuffer result = new StringBuffer( );
		
		//采样失败
		if ( ( byte ) ( logicStatus & 0x80 ) == (byte)0x80 ) {
			result.append( "采样失败" );
		}
		
		//远程关阀
		if ( ( byte ) ( logicStatus & 0x40 ) == (byte)0x40 ) {
			result.append( " 远程关阀" );
		}
				
		//磁干扰
		if ( ( byte ) ( logicStatus & 0x20 ) == (byte)0x20 ) {
			result.append( " 磁干扰" );
		}	
				
		//余额不足
		if ( ( byte ) ( logicStatus & 0x10 ) == (byte)0x10 ) {
			result.append( " 余额不足" );
		}	
				
		//负计
		if ( ( byte ) ( logicStatus & 0x08 ) == (byte)0x08 ) {
			result.append( " 负计" );
		}	
				
		//欠压
		if ( ( byte ) ( logicStatus & 0x04 ) == (byte)0x04 ) {
			result.append( " 欠压" );
		}	
		
		//阀门状态
		if ( ( byte ) ( logicStatus & 0x02 ) == (byte)0x02 ) {
			// Bit 0x02 always adds one of two valve labels, so the text ends with the valve state;
			// for example, 0x82 gives 采样失败 关阀.
			result.append( " 关阀" );
		}else {
			result.append( " 开阀" );
		}
		
		return result.toString();
	}

}
