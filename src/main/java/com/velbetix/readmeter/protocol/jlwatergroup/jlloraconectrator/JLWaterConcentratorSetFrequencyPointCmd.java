/*
 * Builds and decodes the command that sets the concentrator's channel, spreading factor,
 * bandwidth, code rate and send power. loadPara fills the fields from a parameter map, and coding
 * packs them into a six-byte payload framed by the package tool. decoding writes the values from
 * the unpacked reply back onto the concentrator. Only the main command code is set on the tool,
 * and an unpack failure in decoding is rethrown rather than swallowed.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.Map;

public class JLWaterConcentratorSetFrequencyPointCmd extends GatherMeterCmd {
	private JLWaterConcentratorPackageTool packageTool;

	public JLWaterConcentratorSetFrequencyPointCmd(
			JLWaterConcentratorPackageTool packageTool) {
		packageTool
				.setCmdCode((byte) 91);
		this.packageTool = packageTool;
	}

	@Override
	public byte[] reCoding() throws SceException {
		return coding();
	}

	@Override
	public byte[] coding() throws SceException {
		// The payload order differs from the field order: channel, spreading factor, bandwidth,
		// code rate, send power, then a constant 0x01.
		byte[] result = new byte[6];
		result[0] = channelNo;
		result[1] = spreadingFactorNo;
		result[2] = bandwidth;
		result[3] = codeRate;
		result[4] = sendPowerNo;
		result[5] = 0x01;
		return packageTool.packing(result);
	}

	@Override
	public void decoding(byte[] readData, BaseMeter meter) throws SceException {
		try {
			readData = packageTool.unPackage(readData);
		} catch (SceException e) {
			e.printStackTrace();
			throw e;
		}
		JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;
		// Reply bytes 0 to 4 are read in the same order coding writes them, so the unpacked reply
		// must hold at least five bytes.
		jlConcentrator.setChannelNo(readData[0]);
		jlConcentrator.setSpreadingFactorNo(readData[1]);
		jlConcentrator.setBandwidth(readData[2]);
		jlConcentrator.setCodeRate(readData[3]);
		jlConcentrator.setSendPowerNo(readData[4]);

	}

	private byte channelNo;
	private byte spreadingFactorNo;
	private byte sendPowerNo;
	private byte bandwidth;
	private byte codeRate;

	@SuppressWarnings("unchecked")
	@Override
	public void loadPara(Object para) {
		// Each key is optional, and a missing or empty value leaves its field unchanged (zero if
		// never set). Byte.valueOf throws NumberFormatException for text that is not a decimal
		// number from -128 to 127.
		Map<String, Object> map = (Map<String, Object>) para;
		Object tmp;
		// The channel comes from the key ChannelNOUpload, whose name differs from the field's.
		tmp = map.get("ChannelNOUpload");
		if (null != tmp && !"".equals(tmp)) {
			channelNo = Byte.valueOf(tmp.toString());
		}
		tmp = map.get("SpreadingFactorNo");
		if (null != tmp && !"".equals(tmp)) {
			spreadingFactorNo = Byte.valueOf(tmp.toString());
		}
		tmp = map.get("SendPowerNo");
		if (null != tmp && !"".equals(tmp)) {
			sendPowerNo = Byte.valueOf(tmp.toString());
		}
		tmp = map.get("Bandwidth");
		if (null != tmp && !"".equals(tmp)) {
			bandwidth = Byte.valueOf(tmp.toString());
		}
		tmp = map.get("CodeRate");
		if (null != tmp && !"".equals(tmp)) {
			codeRate = Byte.valueOf(tmp.toString());
		}
	}

	public byte getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(byte channelNo) {
		this.channelNo = channelNo;
	}

	public byte getSpreadingFactorNo() {
		return spreadingFactorNo;
	}

	public void setSpreadingFactorNo(byte spreadingFactorNo) {
		this.spreadingFactorNo = spreadingFactorNo;
	}

	public byte getSendPowerNo() {
		return sendPowerNo;
	}

	public void setSendPowerNo(byte sendPowerNo) {
		this.sendPowerNo = sendPowerNo;
	}

	public byte getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(byte bandwidth) {
		this.bandwidth = bandwidth;
	}

	public byte getCodeRate() {
		return codeRate;
	}

	public void setCodeRate(byte codeRate) {
		this.codeRate = codeRate;
	}
}
