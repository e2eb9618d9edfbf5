/*
 * Builds the 32-byte valve-control frame and applies a valve reply. The header is 0x33 0x11 plus
 * the address bytes, with a checksum in byte 7. A second block repeats the host bytes, adds a
 * six-byte time from offset 10, zero user bytes and the valve action at 20, and is checksummed
 * into byte 21.
 */
package com.velbetix.readmeter.protocol.ycgas.ycgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.YCGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;

public class YCGasControlValueCmd extends ControlValveCmd {

	public YCGasControlValueCmd(YCGasMeter meter) throws SceException{
		super(meter.getDeviceNo(),meter.getNoteNo());
	}
	
	public YCGasControlValueCmd(String deviceNo, String nodeNo)
			throws SceException {
		super(deviceNo, nodeNo);
	}
	
	
	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}
	
	@Override
	public byte[] coding() throws SceException {
		byte[] result=Conversion.CreateByteArray(32, 0);
		
		//远传协议头固定字段
		result[0]=0x33;
		result[1]=0x11;
		
		//主机和表通讯地址
		result[2]=getDeviceNoByte()[0];
		result[3]=getDeviceNoByte()[1];
		
		result[4]=getNoteNoByte()[0];
		result[5]=getNoteNoByte()[1];
		
		result[6]=0x11;
		
		//校验
		result[7]=getFlaseAddChecksum(result, 0, 7);
		
		//主机和表通讯地址
		result[8]=getDeviceNoByte()[0];
		result[9]=getDeviceNoByte()[1];
	     
		//交易时间
		get6ByteDateTime(result, 10);
		
		//用户号(仅指令上传时需要)
		//Booll类型:表号高位，仅指令下发时使用:0：表号即表内预置表号 1：表号修改
		//Bool类型:表号低位,仅指令下发时使用:0：表号即表内预置表号 1：表号修改
		result[16]=((byte)0);
		result[17]=((byte)0);
		result[18]=((byte)0);
		result[19]=((byte)0);
		
		//阀门控制
		result[20]=((byte)getValveMovement().getValue());
		
		//校验
		result[21]=getFlaseAddChecksum(result, 8, 13);
		
		//保留空间
		result[22]=((byte)0);
		result[23]=((byte)0);
		result[24]=((byte)0);
		result[25]=((byte)0);
		result[26]=((byte)0);
		result[27]=((byte)0);
		result[28]=((byte)0);
		result[29]=((byte)0);
		result[30]=((byte)0);
		result[31]=((byte)0);

		Log.i("编辑好的命令：", Conversion.HexByteToString(result, result.length, " "));
		return result;
	}
	
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		Log.i("readmeterpad execute method", "YCGasControlValueCmd.decoding()");
		
		// Only a reply whose first byte is 0xB3 changes the meter, and byte 20 of it gives the
		// valve state; any other reply is ignored.
		if (readData[0] == (byte)0xB3){
			Log.i("recive data:", readData.toString());
			meter.setValve(EValveStatus.valueOf(readData[20]));
		}
			
	}
}
