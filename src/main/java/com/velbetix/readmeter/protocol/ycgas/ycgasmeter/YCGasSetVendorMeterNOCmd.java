/*
 * Sends an eight-byte vendor meter number and reads identity data back. coding advances the
 * inherited package counter and writes header 0x3E 0x11, the address bytes, a checksum at 7, the
 * factory number at 8 to 15 and a second checksum at 21. decoding parses a reply only when that
 * counter is 1, filling production number, device number, meter type and node number into a
 * YCGasMeter.
 */
package com.velbetix.readmeter.protocol.ycgas.ycgasmeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.YCGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

public class YCGasSetVendorMeterNOCmd extends BaseCommand {
	
	public YCGasSetVendorMeterNOCmd(String deviceNo,String noteNo) throws SceException {
  		super(deviceNo,noteNo);
	}

	/**
	 * Must hold at least eight bytes, since coding copies elements 0 to 7 into frame bytes 8 to
	 * 15; it starts all zero. setFactoryNo keeps the caller's array itself, so later edits by the
	 * caller reach the next coding.
	 */
	private byte[] factoryNo = new byte[8]; // 气表生产厂家编号
	
	@Override
	public byte[] coding() throws SceException {
		// Advances the inherited counter as (packageNo % packageCount) + 1; decoding later reads
		// it to pick the reply layout.
		packageNo=(packageNo % packageCount)+1;
		byte[] result=Conversion.CreateByteArray(32, 0);
		
		//远传协议头固定字段
		result[0]=0x3E;
		result[1]=0x11;
		
		//主机和表通讯地址
		result[2]=getDeviceNoByte()[0];
		result[3]=getDeviceNoByte()[1];
		
		result[4]=getNoteNoByte()[0];
		result[5]=getNoteNoByte()[1];
		
		result[6]=0x11;
		
		//校验
		result[7]=getFlaseAddChecksum(result, 0, 7);
		
		//气表制造厂编号
		result[8]=factoryNo[0]; 		
		result[9]=factoryNo[1];		
		result[10]=factoryNo[2]; 		
		result[11]=factoryNo[3];
		result[12]=factoryNo[4];		
		result[13]=factoryNo[5];		
		result[14]=factoryNo[6]; 		
		result[15]=factoryNo[7];
		
		//剩余保留空间
		result[16]=((byte)0);
		result[17]=((byte)0);
		result[18]=((byte)0);
		result[19]=((byte)0);
		result[20]=((byte)0);
		
		//校验	
		result[21]=getFlaseAddChecksum(result, 8,13);
		
		return result;
	}	

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}
	
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		if (null == meter) {
			return;
		}		
		if (!(meter instanceof YCGasMeter)) {
			return;
		}	
		
		YCGasMeter bjMeter = (YCGasMeter)meter;

		// Picks the layout by the packageNo left by the last coding call; only package 1 is
		// parsed.
		switch(packageNo) {
		case 1: // 包一
			// Bytes 8 to 11 give the production number, 12 and 13 the device number, and byte 14
			// the meter type.
			byte[] productionNO={readData[8],readData[9],readData[10],readData[11]};
			bjMeter.setProductionNo(Conversion.HexByteToString(productionNO, productionNO.length,""));
			
			byte[] deviceNO={readData[12],readData[13]};
			bjMeter.setDeviceNO(Conversion.HexByteToString(deviceNO, deviceNO.length,""));
			
			bjMeter.setMeterType(readData[14]);
			
			// The node number is read reversed, byte 5 then byte 4.
			byte[] nodeNO={readData[5],readData[4]};
			bjMeter.setNodeNO(Conversion.HexByteToString(nodeNO, nodeNO.length,""));
			break;
		default:
			break;		
		}		
	}
	
	@Override
	public void loadPara(Object para) {
		
	}
	
	@Override
	public ECommandType getCmdType() {
		return ECommandType.SetVendorMeterNO;
	}

	public byte[] getFactoryNo() {
		return factoryNo;
	}

	public void setFactoryNo(byte[] factoryNo) {
		this.factoryNo = factoryNo;
	}
	
}
