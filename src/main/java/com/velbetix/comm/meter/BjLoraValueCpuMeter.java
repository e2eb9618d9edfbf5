/*
 * LoRaWAN variant of the prepaid value-card meter that builds its downlink commands and reads its
 * replies on top of BjMoneyLoraCpuMeter. Each getCommand call builds a fresh package tool from the
 * bar code's device number, the concentrator package tool if one is set, and the current time. It
 * handles gather, valve and group commands here and delegates every other type to the parent.
 * Replies are classified by byte 6 and length. Two helpers decode valve and battery bits into
 * display strings.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.BJJEValveControlCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaValueCmdPackage;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjloravalucpu.BJLoRaValueCpuMeterGatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjloravalucpu.BJLoRaValueCpuMeterGroupCmd;

/**
 * LoraWan协议 预付费Value卡产品表类
 */
@Analysis(name = "BJLoRaValueCpuMeterAanlysis")
@CmdControl(name = "BJJE470MeterCmdControl")
public class BjLoraValueCpuMeter extends BjMoneyLoraCpuMeter {

    public BjLoraValueCpuMeter(byte meterType) {
        super(meterType);
    }

    public BjLoraValueCpuMeter(BarCode barcode, byte meterType) {
        super(barcode, meterType);
    }

    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd = null;
        // A new tool per call means each command carries the time of its own creation.
        BJJELoRaValueCmdPackage packageTool =
                new BJJELoRaValueCmdPackage(getBarCode().getDeviceNo());
        // 判断是否有设置集中器
        if (this.conPackageTool != null) {
            // Both branches store the field's value, so a null field leaves the package without a
            // concentrator.
            packageTool.setConcentartorCmdPackage(this.conPackageTool);
        } else {
            packageTool.setConcentartorCmdPackage(null);
        }
        packageTool.setDateTime(this.getNowTimeStr()); // 设置当前时间
        switch (type) {
            case GatherMeter: // 集抄
                cmd = new BJLoRaValueCpuMeterGatherMeterCmd(packageTool);
                break;
            case ControlValve: // 控制阀门
                cmd = new BJJEValveControlCmd(packageTool);
                break;
            case GroupCmd:// 组命令
                // Only the group command also receives the meter type passed to the constructor.
                cmd = new BJLoRaValueCpuMeterGroupCmd(packageTool, getMeterType());
                break;
            default:
                cmd = super.getCommand(type);
                break;
        }
        return cmd;
    }

    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode)
            throws SceException {
        // Byte 6 is read before the length test, so a reply shorter than 7 bytes throws
        // ArrayIndexOutOfBoundsException instead of reaching the parent. Example: a 25-byte (0x19)
        // reply with 0xC4 at index 6 is a group reply; the same byte in a 20-byte reply goes to
        // the parent.
        if ((returnCode[6] == (byte) 0xC4) && returnCode.length == 0x19) {
            return ECommandType.GroupCmd;
        } else {
            return super.getCmdTypeByReturnCode(returnCode);
        }
    }

    public String getMeterWorkStateStr() {
        String result = "";
        // Only the low two bits count: 00 open, 01 closed, 11 abnormal. Example: 0x05 & 0x03 =
        // 0x01 gives closed; 10 matches no branch and returns the empty string.
        if ((this.getSetValveState() & 0x03) == (byte) 0x00) {
            result = "阀门开启";
        } else if ((this.getSetValveState() & 0x03) == (byte) 0x01) {
            result = "阀门关闭";
        } else if ((this.getSetValveState() & 0x03) == 0x03) {
            result = "阀门异常";
        }
        return result;
    }

    public String getBatteryState() {
        String result = "";
        // Bit 0x04 alone decides: clear means normal and set means low voltage. Since one branch
        // always matches, the result is never empty; for example 0x06 & 0x04 = 0x04 gives low
        // voltage.
        if ((this.getWorkStatus() & 0x04) == (byte) 0x00) {
            result = "电池正常";
        } else if (((this.getWorkStatus() & 0x04) == (byte) 0x04)) {
            result = "电池欠压";
        }
        return result;
    }
}
