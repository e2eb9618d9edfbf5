/*
 * Encodes a 6-byte group-read broadcast for one meter type and decodes each 22-byte answer frame.
 * Unlike the other commands here, it uses no package tool. Coding writes the frame bytes directly.
 * Decoding checks the start byte and length, decrypts part of the frame with the instance key, and
 * verifies a checksum. It then copies the meter number, status, battery, clock, total and
 * balance-date fields into the meter.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;

import java.util.Map;

/**
 * 表群抄命令
 * 
 */
public class TSZhiDuNewGroupCmd extends GroupCmd {
	// 表类型
	private byte meterType = 0x30;
	//密钥
	private String key;

	public TSZhiDuNewGroupCmd(byte meterType, String key) {
		this.meterType = meterType;
		// A null key falls back to a fixed default key string; any other value is used as given.
		if(key==null){
			this.key = "000102030405060708090A0B0C0D0E0F";
		}else{
			this.key = key;
		}
	}

	public byte[] coding() throws SceException {
		byte[] result = new byte[6];
		result[0] = 0x49;
		// Byte 1 carries the frame's own length, 6.
		result[1] = (byte)result.length;
		result[2] = (byte) 0xFF;
		result[3] = meterType;
		result[4] = (byte) 0xFF;
		result[5] = 0x00;
		return result;

	}
	public byte[] reCoding()throws SceException{
		return coding();
	}

	@SuppressWarnings("unchecked")
	public void decoding(byte[] readData, BaseMeter meter) {
		// A frame that does not start with 0xc5, or is not exactly 22 bytes long, is dropped
		// before the meter is changed.
		if (readData[0] != (byte) 0xc5) {
			SceException sce = new SceException(this);
			sce.setExMsg("群抄起始符错误");
			return;
		}
		//6+16=22
		if (readData.length != 22) {
			SceException sce = new SceException(this);
			sce.setExMsg("数据长度有误");
			return;
		}
		
		readData = deEncrypt(readData);	

		Conversion.HexByteToString(readData, 0, readData.length, " ");
		// 进行校验
		byte checkNum = TSZhiDuNewCmdTools.getCheckNum(ByteArrayTools.subBytes(readData, 0, readData.length));
		if (checkNum != readData[readData.length - 1]) {
			SceException sce = new SceException(this);
			sce.setExMsg("群抄校验码错误");
			return;
		}

		TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
		tsMeter.setCmdType(getCmdType().toString());
		// 表号转化,低字节在前
		tsMeter.setProductionNo(Conversion.HexByteToString(new byte[] { readData[4], readData[3], readData[2],
				readData[1] }, 0, 4, ""));

		Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
		tsMeter.setMeterStatus(tsMeter.getMeterState(readData[5]));
		para.put("MeterStatus", tsMeter.getMeterStatus());
		// Byte 6 holds tenths of a volt: 36 gives "3.6V".
		para.put("BatteryPow", String.format("%.1f", (float) readData[6] / 10) + "V");

		// 表计日历时间
		tsMeter.setMeterTime("20" + Conversion.HexByteToString(readData, 7, 5, ""));
		para.put("MeterTime", tsMeter.getMeterTime());

		// 累计流量
		String value = Conversion.HexByteToString(readData, 12, 3, "");
		// The first of the six hex digits is dropped. The other five are used only if none is F:
		// "012345" gives 12345, otherwise the previous total is kept.
		if (!value.substring(1, value.length()).contains("F")) {
			tsMeter.setTotalUsedValue(Integer.valueOf(value.substring(1, value.length())));
		}
		para.put("TotalUsedValue", tsMeter.getTotalUsedValue());

		para.put("BlanceDateValue", Conversion.HexByteToString(readData, 15, 3, ""));

	}

	/**
	 * Sixteen bytes from offset 5 are decrypted and only the first 14 are kept. These are joined
	 * with the first 5 original bytes, giving the 19-byte array whose offsets decoding reads.
	 */
	private byte[] deEncrypt(byte[] data) {
			
			// 解密
			byte[] temp =TSZhiDuNewCmdTools.deEncrypt(ByteArrayTools.subBytes(data,  5, 16), key);
			temp = ByteArrayTools.subBytes(temp, 0, 14);// 取前14字节
			byte[] result = new byte[5];
            for(int i =0;i<5;i++)
            	result[i] = data[i];
			result = ByteArrayTools.addBytes(temp, result, result.length);
			return result;
	}

	public int getOutTimeSecond() {
		return 8 * 65;
	}

	public ECommandType getCmdType() {
		return ECommandType.GroupCmd;
	}

	@Override
	public void loadPara(Object para) {
	}

}
