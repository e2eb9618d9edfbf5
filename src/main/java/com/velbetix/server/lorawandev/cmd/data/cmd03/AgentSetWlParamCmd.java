/*
 * Builds and parses a fixed radio-settings body: a child code, then two frequency bytes and five
 * single-byte settings. setParam reads each setting as a hex string, and code lays the fields out
 * in that order and packs them. deCode reads the same eight positions back into the fields.
 */
package com.velbetix.server.lorawandev.cmd.data.cmd03;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.server.lorawandev.cmd.BaseCmd;
import com.velbetix.server.lorawandev.cmd.BaseCmdForLorawanDev;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Map;

public class AgentSetWlParamCmd extends BaseCmdForLorawanDev  implements  BaseCmd{

	
	/**
	 * Stays 5 for encoding because setParam never changes it, while deCode overwrites it with the
	 * received byte.
	 */
	private byte childCmdCode = 5;
	private byte[] freq = new byte[2];
	private byte sf;
	private byte bw;
	private byte br;
	private byte power;
	private byte crc;
	
	private static String myType = "LoraWan_UploadCmd";
	
	@Override
	public BaseCmd ifAmI(byte[] payload) {
		// This class matches on the first byte, where the other commands here check index 11.
		if(payload[0]==(byte)0x02){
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
		// freq must decode to at least two bytes. For each other setting only the first decoded
		// byte is kept.
		this.freq =  Conversion.HexStringToByte(param.get("freq"));
		this.sf = Conversion.HexStringToByte(param.get("sf"))[0];
		this.bw =Conversion.HexStringToByte(param.get("bw"))[0];
		this.br = Conversion.HexStringToByte(param.get("br"))[0];
		this.power = Conversion.HexStringToByte(param.get("power"))[0];
		this.crc = Conversion.HexStringToByte(param.get("crc"))[0];
	}

	@Override
	public String code(byte[]  meterPayload,HandlerForDate handler) {
		// The body is a fixed 8 bytes and holds no payload.
		byte[] date = new byte[8];

		date[0]=childCmdCode;
		date[1]=freq[0];
		date[2]=freq[1];
		date[3]=sf;
		date[4]=bw;
		date[5]=br;
		date[6]=power;
		date[7]=crc;
		byte[] finalDate = super.pack(date);		
		return Conversion.HexByteToString(finalDate, finalDate.length, "");
	}

	@Override
	public byte[] deCode(byte[] date,HandlerForDate handler) throws SceException {
		byte[] dateTemp = super.unPack(date,this);
		this.childCmdCode = dateTemp[0];
		this.freq[0] = dateTemp[1];
		this.freq[1] = dateTemp[2];
		this.sf = dateTemp[3];
		this.bw = dateTemp[4];
		this.br = dateTemp[5];
		this.power = dateTemp[6];
		this.crc = dateTemp[7];
		return dateTemp;
	}

	
}
