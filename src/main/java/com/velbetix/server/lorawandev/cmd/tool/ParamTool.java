/*
 * Helpers shared by the commands. getCmd finds the command object for an uploaded frame through
 * ServiceLoader, and setCommonParam fills four standard map keys. The time helpers convert between
 * dates and a 4-byte count of seconds shifted by lTimeSampDiff.
 */
package com.velbetix.server.lorawandev.cmd.tool;

import com.velbetix.server.lorawandev.cmd.BaseCmd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class ParamTool {

	public static String AgentSetCmd_ReadBarcode = "02";
	public static String AgentSetCmd_setTime =  "03";
	
	/**
	 * These key names match the ones AgentSetCmd.setParam reads.
	 */
	public static String AgentSetCmd_Param_ChildCode="childCmdCode";
	public static  String AgentSetCmd_Param_ChildParam="childParam";	
	
	public static BaseCmd getCmd(byte[] uploadDate){
		
		BaseCmd  baseCmd = null;	
		// A new loader is built on each call, so each call gets fresh provider instances. The
		// first provider whose ifAmI returns non-null wins, in configuration order, and null is
		// returned if none matches.
		ServiceLoader<BaseCmd> cmds = ServiceLoader.load(BaseCmd.class);
		System.out.println("classPath:"+System.getProperty("java.class.path"));
		Iterator<BaseCmd> cmdsIterator = cmds.iterator();		
		while(cmdsIterator.hasNext()){			
			BaseCmd operation = cmdsIterator.next();
			baseCmd = operation.ifAmI(uploadDate);
			if(null != baseCmd){			
				break;
			}			
		}
		return baseCmd;
	}
	
	public static void setCommonParam(Map<String, String> param,String cmdSeq,String devBarcode,String taskNO,String cmdCode){
		
		param.put("cmdSeq", cmdSeq);
		param.put("devBarcode", devBarcode);
		param.put("taskNO", taskNO);
		param.put("cmdCode", cmdCode);
	}

	/**
	 * Seconds subtracted when encoding a time and added back when decoding one.
	 */
	public static long  lTimeSampDiff = 1514764800L;
	public String getTimeByTimeStamp(long  timeStamp,String format){
		String time = "";
		
		if(timeStamp<=0){
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long date = timeStamp + lTimeSampDiff;
	    Date d = new Date(date * 1000);
	    time = sdf.format(d);
	    return time;
	}
	
	public  static  byte[] getTime4BytesByString(String time,String timeFormat){
		Date d = null;
		try {
			d = new SimpleDateFormat(timeFormat).parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			d = new Date();
		}
		// A parse failure falls back to the current time. The seconds are written lowest byte
		// first, so 0x01020304 gives {04,03,02,01}.
		long lTime = d.getTime()/1000 - lTimeSampDiff;
		byte[] result = new byte[4];
		result[0] = (byte) (lTime&0xFF);
		result[1] = (byte) (lTime>>8&0xFF);
		result[2] = (byte) (lTime>>16&0xFF);
		result[3] = (byte) (lTime>>24&0xFF);

		return result;
	}
	
	public  static  byte[] getTime4BytesByString(){
		Date d = null;
			d = new Date();
		// Adds 28800 seconds and writes the highest byte first, the reverse of the overload above,
		// so 0x01020304 gives {01,02,03,04}.
		long lTime = d.getTime()/1000 - lTimeSampDiff +  8*3600;//默认东八区
		byte[] result = new byte[4];
		
		result[3] = (byte) (lTime&0xFF);
		result[2] = (byte) (lTime>>8&0xFF);
		result[1] = (byte) (lTime>>16&0xFF);
		result[0] = (byte) (lTime>>24&0xFF);

		return result;
	}
	
	public static void main(String[] args){
	}	
	
}
