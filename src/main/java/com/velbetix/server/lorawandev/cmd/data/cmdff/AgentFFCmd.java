/*
 * Recognises a command by the byte 0xff at index 11 and supports decoding only. setParam does
 * nothing, code returns null, and deCode returns the inherited unPack result unchanged.
 */
package com.velbetix.server.lorawandev.cmd.data.cmdff;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.server.lorawandev.cmd.BaseCmd;
import com.velbetix.server.lorawandev.cmd.BaseCmdForLorawanDev;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Map;

public class AgentFFCmd extends BaseCmdForLorawanDev  implements  BaseCmd{
	
	
	private static String myType = "LoraWan_UploadCmd";
	
	@Override
	public BaseCmd ifAmI(byte[] payload) {
		if(payload[11]==(byte)0xff){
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
	}

	@Override
	public String code(byte[]  meterPayload,HandlerForDate handler) {
		return null;
	}

	@Override
	public byte[] deCode(byte[] date,HandlerForDate handler) throws SceException {
		// No fields are extracted, so callers read everything from the returned array.
		byte[] dateTemp = super.unPack(date, this);
		return dateTemp;
	}

	
}
