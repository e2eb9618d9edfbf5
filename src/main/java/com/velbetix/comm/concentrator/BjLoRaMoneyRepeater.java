/*
 * Builds protocol commands for a repeater that sits between a concentrator and BJ LoRa money
 * meters. creatLink assembles a three-entry address chain: the concentrator, the first-level
 * repeater, then a fixed BarCode8. getCommand wraps that chain in a package tool that carries
 * command code 0x33 and a task number, then picks a command class by ECommandType. The
 * readMeterType and newBarCode kept here back the overridden accessors, and readMeterType feeds
 * the frequency and group commands. Total usage is not tracked.
 */
package com.velbetix.comm.concentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BjMoneyLoraCpuMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.barcode.BarCode14BJJE;
import com.velbetix.comm.meter.barcode.BarCode8;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEConcentratorGroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEGatherConcentratorBarCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJEGatherConcentratorFrequencyCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJESetConcentratorBarCodeCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.BJJESetConcentratorFrequencyCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentartorCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage.BJJELoRaConcentratorReadMeterCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * BJ LoRa金额表中继器
 * 
 */
public class BjLoRaMoneyRepeater extends BjLoRaMoneyConcentrator{
	
	/**
	 * 抄表型号
	 */
	private byte readMeterType;
	
	/**
	 * 新表号
	 */
	private BarCode newBarCode;
	
	
	/**
	 * Only the barcode reaches the superclass; readMeterType stays 0 and newBarCode stays null
	 * until their setters run.
	 */
	public BjLoRaMoneyRepeater(BarCode repeaterBarCode) {
		super(repeaterBarCode);
	}

	/**
	 * 抄表型号
	 * @return
	 */
	@Override
	public byte getReadMeterType() {
		// Returns the field kept in this class, which getCommand reads for SetFrequencyPoint and
		// GroupCmd.
		return readMeterType;
	}

	  /**
     * 设-抄表型号
     * @param readMeterType
     */
	@Override
	public void setReadMeterType(byte readMeterType) {
		this.readMeterType = readMeterType;
	}

	 /**
     * 新表号
     * @return
     */
	@Override
	public BarCode getNewBarCode() {
		return newBarCode;
	}

	 /**
     * 设-新表号
     * @param newBarCode
     */
	@Override
	public void setNewBarCode(BarCode newBarCode) {
		this.newBarCode = newBarCode;
	}

	@Override
	public List<BarCode> creatLink() {
		// The list always has three entries in a fixed order; when no concentrator code is set, a
		// fixed BarCode8 takes the first slot instead.
		List<BarCode>  meterLink = new ArrayList<>();
		if(null != this.getConcentratorBarCode())
			meterLink.add(this.getConcentratorBarCode());
		else
			meterLink.add(new BarCode8("00000000"));
		meterLink.add(this.getRepeaterFirstLevelBarCode());
		meterLink.add(new BarCode8("00000000"));
		return meterLink;
	}

	@Override
	public BaseCommand getCommand(ECommandType type) throws SceException {
		BaseCommand cmd = null;
		// A package is built for every type, including the ones that end up with no command.
		BJBasePackage packageTool = new BJJELoRaConcentartorCmdPackage(creatLink());
		((BJJELoRaConcentartorCmdPackage)packageTool).setCmdCode((byte)0x33);
		// When no task number is set, the package gets this fixed nine-character string instead.
		String taskNo = "000000000";
		if(this.getTaskNo() != null){
			taskNo = this.getTaskNo();
		}
		((BJJELoRaConcentartorCmdPackage)packageTool).setTaskNo(taskNo);
		// Types not listed here fall to default and return null, so callers must check the result.
		switch (type) {
		case SetFrequencyPoint:
			//设-表频点
			 cmd = new BJJESetConcentratorFrequencyCmd(packageTool,this.getReadMeterFrequency());
			((BJJESetConcentratorFrequencyCmd)cmd).setMeterType(this.getReadMeterType());
			break;
		// Only the package is passed here; newBarCode is not handed to this command by this
		// method.
		case SetVendorMeterNO:
			//设-表号
			cmd = new BJJESetConcentratorBarCodeCmd(packageTool);
			break;
		case GatherFrequencyPoint:
			//抄表频点
			cmd = new BJJEGatherConcentratorFrequencyCmd(packageTool);
			break;
		case GatherMeterCode:
			  //抄集中器表号
            cmd = new BJJEGatherConcentratorBarCodeCmd(packageTool);  
			break;
		// The earlier package is replaced by a read-meter package built from a fresh link and the
		// same taskNo, so command code 0x33 is not set on it here.
		case GroupCmd:
			//组合命令
			packageTool = new BJJELoRaConcentratorReadMeterCmdPackage(creatLink(),taskNo);
			// The group command is paired with a money meter built from a fixed BarCode14BJJE and
			// the current readMeterType.
			cmd = new BJJEConcentratorGroupCmd(packageTool, new BjMoneyLoraCpuMeter(new BarCode14BJJE("000000000000000000"),this.readMeterType),type);
			break;
		default:
			break;
		}
		return cmd;
	}

	/**
	 * Always 0, and setTotalUsed discards its argument.
	 */
	@Override
	public float getTotalUsed() {
		return 0;
	}

	@Override
	public void setTotalUsed(float totalUsed) {
	}
	
}
