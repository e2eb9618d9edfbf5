/*
 * Sends a new 16-byte secret key under command code 0xa019, and records the 32-hex-digit key
 * echoed in the reply under SecretKey.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

public class TSZhiDuNewSetSecretKeyCmd extends GatherMeterCmd {
	private TSZhiDuNewPackageTool packageTool;
	private byte[] newKey =new byte[16];

	public TSZhiDuNewSetSecretKeyCmd(TSZhiDuNewPackageTool packageTool) {
		packageTool.setCmdCode(0xa019);
		this.packageTool = packageTool;
	}
	

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// The 16 key bytes form the whole body, unchanged.
		return packageTool.packing(newKey);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void decoding(byte[] readData, BaseMeter meter) {
		try {
			readData =  packageTool.unPacking(readData);
		} catch (SceException e) {
			e.printStackTrace();
			return;
		}
		TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
		tsMeter.setCmdType(getCmdType().toString());
		Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
		// Sixteen bytes from offset 2 become 32 hex characters.
		para.put("SecretKey", Conversion.HexByteToString(readData, 2, 16,""));
	}
	public void setNewKey(byte[] newKey) {
		// Keys shorter than 16 bytes are ignored, and longer ones contribute their last 16 bytes,
		// so a 20-byte array gives bytes 4-19.
		if(newKey.length<this.newKey.length)
			return;
		// 取传入密钥的最后16字节
		for(int i=0;i<this.newKey.length;i++){
			this.newKey[this.newKey.length-i-1] =newKey[newKey.length-i-1];
		}
	}


	@Override
	public ECommandType getCmdType() {
		return ECommandType.SetSecretKeyCmd;
	}

}
