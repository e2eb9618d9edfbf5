/*
 * Encodes and decodes a command body of a 6-byte barcode, a variable meter payload and trailing
 * radio settings. setParam fills the fields from a string map, code lays them out and passes the
 * body to the inherited pack, and deCode splits the inherited unPack result back into barcode,
 * payload and signal bytes. code reads the fields that setParam set on the same instance.
 */
package com.velbetix.server.lorawandev.cmd.data.cmd02;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.server.lorawandev.cmd.BaseCmd;
import com.velbetix.server.lorawandev.cmd.BaseCmdForLorawanDev;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Map;

public class ActiveCmd extends BaseCmdForLorawanDev  implements  BaseCmd{
	
	/**
	 * Number of bytes deCode expects after the payload: two for rssi, then two for snr.
	 */
	private static int paramSize = 4;   


	private byte[] barcode = new byte[6]; //随上报数据下发的表具 
	private byte[] meterPayload; //表具上报数据  
	private byte[] rssi = new byte[2];//信号强度   
	private byte[] snr = new byte[2];//信噪比
	private byte weakUptime;
	private byte[] onlineTime = new byte[2];
	private byte[] freq = new byte[2];
	private byte sf;
	private byte bw;
	private byte br;
	private byte power;
	private byte crc;
	
	private static String myType = "LoraWan_UploadCmd";
	
	@Override
	public BaseCmd ifAmI(byte[] payload) {
		// Matches on the byte at index 11, so an array shorter than 12 bytes throws instead of
		// returning null.
		if(payload[11]==(byte)0x82){
			return this;
		}else{
			return null;
		}
	}

	@Override
	public BaseCmd ifAmI(String cmdType) {
		if(cmdType.equals(myType)){
			return this;
		}else{
			return null;
		}
	}

	@Override
	public void setParam(Map<String, String> param) {
		super.setAgentParam(param);
		this.barcode = Conversion.HexStringToByte(param.get("barcode"));
		this.meterPayload = Conversion.HexStringToByte(param.get("meterPayload"));
		this.weakUptime = Conversion.HexStringToByte(param.get("weakUptime"))[0];
		// onlineTime and the five settings below are read as decimal, unlike the hex fields above.
		// The two bytes from intToHex are stored swapped, so an output of {a,b} becomes {b,a}.
		int onlineTimeInt = Integer.valueOf(param.get("onlineTime"));
		byte[] onlineTimeTemp = Conversion.intToHex(onlineTimeInt, 2);
		this.onlineTime[0] = onlineTimeTemp[1];
		this.onlineTime[1] = onlineTimeTemp[0];
		this.freq =  Conversion.HexStringToByte(param.get("freq"));
		this.sf = Conversion.intToHex(Integer.valueOf(param.get("sf")), 1)[0];
		this.bw =Conversion.intToHex(Integer.valueOf(param.get("bw")), 1)[0];
		this.br = Conversion.intToHex(Integer.valueOf(param.get("br")), 1)[0];
		this.power = Conversion.intToHex(Integer.valueOf(param.get("power")), 1)[0];
		this.crc = Conversion.intToHex(Integer.valueOf(param.get("crc")), 1)[0];
	}

	@Override
	public String code(byte[]  meterPayload,HandlerForDate handler) {
		// The body length is the payload length plus 16: six barcode bytes at the front and ten
		// setting bytes at the end. For a 20-byte payload the body is 36 bytes, with the barcode
		// at 0-5, the payload at 6-25, weakUptime at 26 and crc at 35. This uses the meterPayload
		// argument and assumes barcode holds exactly 6 bytes.
		byte[] date = new byte[meterPayload.length+16];
		for(int x=0;x<barcode.length;x++){
			date[x]=barcode[x];
		}	
		for(int i=0;i<meterPayload.length;i++){
			date[i+6]=meterPayload[i];
		}
		date[date.length-10]=weakUptime;
		date[date.length-9]=onlineTime[0];
		date[date.length-8]=onlineTime[1];
		date[date.length-7]=freq[0];
		date[date.length-6]=freq[1];
		date[date.length-5]=sf;
		date[date.length-4]=bw;
		date[date.length-3]=br;
		date[date.length-2]=power;
        date[date.length-1]=crc;
		byte[] finalDate = super.pack(date);
		return Conversion.HexByteToString(finalDate, finalDate.length, "");
	}

	@Override
	public byte[] deCode(byte[] date,HandlerForDate handler) throws SceException {
		byte[] dateTemp = super.unPack(date,this);
		// The payload is whatever remains after the 6-byte barcode and the 4 signal bytes. For 30
		// unpacked bytes it is 20 bytes, with rssi at 26-27 and snr at 28-29. Fewer than 10 bytes
		// gives a negative size and throws.
		this.meterPayload = new byte[dateTemp.length-paramSize-6];
		barcode[0]= dateTemp[0];
		barcode[1] = dateTemp[1];
		barcode[2] = dateTemp[2];
		barcode[3] = dateTemp[3];
		barcode[4] = dateTemp[4];
		barcode[5] = dateTemp[5];		
		for(int i=0;i<this.meterPayload.length;i++){
			meterPayload[i]=dateTemp[i+6];
		}	
		byte[] paramByte = new byte[paramSize];
		for(int x=0;x<paramSize;x++){
			paramByte[x]=dateTemp[meterPayload.length+x+6];
		}
		this.rssi[0] = paramByte[0];
		this.rssi[1] = paramByte[1];  
		this.snr[0]  = paramByte[2];
		this.snr[1]  = paramByte[3];  
		return meterPayload;
	}
	
}
