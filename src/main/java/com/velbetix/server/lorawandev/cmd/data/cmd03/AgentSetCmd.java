/*
 * Builds and parses a command whose body is a one-byte child code, optionally followed by four
 * parameter bytes. setParam reads both from the map and records whether a parameter was given.
 * code uses that record to choose a 1-byte or 5-byte body before packing, and deCode reads five
 * bytes back from the unpacked data.
 */
package com.velbetix.server.lorawandev.cmd.data.cmd03;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.server.lorawandev.cmd.BaseCmd;
import com.velbetix.server.lorawandev.cmd.BaseCmdForLorawanDev;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Map;

public class AgentSetCmd extends BaseCmdForLorawanDev  implements  BaseCmd{
	
	private byte childCmdCode;
	private byte[] childParam = new byte[4];
	/**
	 * Only ever set to true, in setParam when childParam is present. It decides the body length in
	 * code.
	 */
	private boolean ifSet = false;
	private static String myType = "LoraWan_UploadCmd";
	@Override
	public BaseCmd ifAmI(byte[] payload) {
		if(payload[11]==(byte)0x83){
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
		this.childCmdCode = Conversion.HexStringToByte(param.get("childCmdCode"))[0];
		if(null != param.get("childParam")){
			this.childParam = Conversion.HexStringToByte(param.get("childParam"));
			this.ifSet = true;
		}
	}

	@Override
	public String code(byte[]  meterPayload,HandlerForDate handler) {
		byte[] date = null;
		if(ifSet){
			 date = new byte[5];			 
			 date[0]=childCmdCode;
			 // childParam must hold at least four bytes at this point.
			 date[1]=childParam[0];
			 date[2]=childParam[1];
			 date[3]=childParam[2];
			 date[4]=childParam[3];			
		}else{
			 date = new byte[1];
			 date[0]=childCmdCode;
		}
		byte[] finalDate = super.pack(date);		
		return Conversion.HexByteToString(finalDate, finalDate.length, "");
	}

	@Override
	public byte[] deCode(byte[] date,HandlerForDate handler) throws SceException {
		byte[] dateTemp = super.unPack(date,this);
		// Reads five bytes whatever ifSet says, so the unpacked data must be at least five bytes
		// long.
		this.childCmdCode = dateTemp[0];
		childParam[0] = dateTemp[1];
		childParam[1] = dateTemp[2];
		childParam[2] = dateTemp[3];
		childParam[3] = dateTemp[4];
		return dateTemp;
	}

	public byte getChildCmdCode() {
		return childCmdCode;
	}

	public void setChildCmdCode(byte childCmdCode) {
		this.childCmdCode = childCmdCode;
	}

	public byte[] getChildParam() {
		return childParam;
	}

	public void setChildParam(byte[] childParam) {
		this.childParam = childParam;
	}

}
