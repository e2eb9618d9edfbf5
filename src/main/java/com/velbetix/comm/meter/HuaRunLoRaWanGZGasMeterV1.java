/*
 * Maps commands and meter replies to and from typed objects for a LoRaWAN gas meter variant, and
 * decodes its status bytes into readable labels. getCommand builds a command object for five
 * V1-specific command types around a package tool, and getCmdTypeByReturnCode reads the command
 * byte of a reply back into the matching type. Any type or reply code not handled here is passed
 * to the parent class. The remaining methods turn single flag bytes or a two-byte state word into
 * strings for display.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1.HuaRunLoRaWanGZGasMeterV1GatherErrorFluxCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1.HuaRunLoRaWanGZGasMeterV1GatherValveActionReasonCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1.HuaRunLoRaWanGZGasMeterV1SetSaftyParaCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1.HuaRunLoRaWanGZGasMeterV1SynBalanceCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.v1.HuaRunLoRaWanGZGasMeterV1SynCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 华润广州LoRaWan气表V1版
 */
@Analysis(name = "HuaRunLoRaWanGZGasMeterV1Analysis")
@CmdControl(name = "HuaRunLoRaWanGZGasMeterV1CmdControl")
public class HuaRunLoRaWanGZGasMeterV1 extends HuaRunLoRaWanGZGasMeter {

    public HuaRunLoRaWanGZGasMeterV1(BarCode barCode, String key, int fGroupNo) {
        super(barCode, key, fGroupNo);
    }

    /** 获取点抄命令 */
    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd = null;
        BasePackageTool packageTool;
        // A fresh package tool is built on every call from the 6-byte address and key, as in the
        // parent, and only the command built below uses it.
        packageTool = newPackageTool();

        // Only these five types get V1 command classes; every other type falls through to the
        // parent implementation below.
        switch (type) {
        // 同步余额
        case SynchronousBalance:
            cmd = new HuaRunLoRaWanGZGasMeterV1SynBalanceCmd(packageTool);
            break;
        // 采集泄漏流量
        case GatherErrorFlax:
            cmd = new HuaRunLoRaWanGZGasMeterV1GatherErrorFluxCmd(packageTool);
            break;
        // 采集关阀原因
        case GatherCloseValveReason:
            cmd = new HuaRunLoRaWanGZGasMeterV1GatherValveActionReasonCmd(packageTool);
            break;
        // 电量同步
        case ElectricalSynchronous:
            cmd = new HuaRunLoRaWanGZGasMeterV1SynCmd(packageTool);
            break;
        // 设置安全参数
        case SetSaftyParameters:
            cmd = new HuaRunLoRaWanGZGasMeterV1SetSaftyParaCmd(packageTool);
            break;
        // Types not listed above are resolved entirely by the parent, and the package tool built
        // here is not used for them.
        default:
            cmd = super.getCommand(type);
            break;
        }
        return cmd;
    }

    /**
     * 根据回复报文区分出当前回复报文的结果
     * 
     * @param returnCode 回复报文
     * @return 当前报文的命令类型
     * @throws SceException
     */
    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType cmdType = null;
        // Replies under 11 bytes cannot hold the command byte at index 7, so they are classified
        // only as a group command or left as null.
        if (returnCode == null || returnCode.length < 11) {
            // 短报文：第3、4字节为0xAA时为组命令
            if (returnCode != null && returnCode.length > 4) {
                if (returnCode[2] == (byte) 0xAA && returnCode[3] == (byte) 0xAA) {
                    cmdType=ECommandType.GroupCmd;
                }
            }
            return cmdType;
        }
        // Masking with 0xBF clears bit 6, so a code with that bit set maps to the same type as one
        // without it. For example, 0xF0 & 0xBF = 0xB0, which is SynchronousBalance.
        byte cmdCode = (byte) (returnCode[7] &0xBF);
        switch (cmdCode) {
            // 同步余额
            case (byte) 0xB0:
                cmdType = ECommandType.SynchronousBalance;
                break;
            // 采集泄漏流量
            case (byte) 0xB1:
                cmdType = ECommandType.GatherErrorFlax;
                break;
            // 采集关阀原因
            case (byte) 0xB3:
                cmdType = ECommandType.GatherCloseValveReason;
                break;
            // 电量同步
            case (byte) 0xB4:
                cmdType = ECommandType.ElectricalSynchronous;
                break;
            // 设置安全参数
            case (byte) 0xB5:
                cmdType = ECommandType.SetSaftyParameters;
                break;
            // Codes not listed above, such as 0xB2, are classified by the parent using the full
            // reply.
            default:
                cmdType = super.getCmdTypeByReturnCode(returnCode);
                break;
        }
        return cmdType;
    }

    /**
     * 解析关阀原因 1 字节<br/>
     * bit[0]:欠压关阀 <br/>
     * bit[1]:程序复位关阀 <br/>
     * bit[2]:磁干扰关阀 <br/>
     * bit[3]:远程关阀 <br/>
     * bit[4]:泄露报警关阀 <br/>
     * bit[5]:大流量关阀 <br/>
     * bit[6]:超小流量关阀 <br/>
     * 多个原因以逗号分隔
     */
    @Override
    public String getCloseValveReason(byte data) {
        StringBuffer reason = new StringBuffer();
        // Bits 0 to 6 are tested in order and bit 7 is ignored. Each set bit appends its label
        // followed by a comma.
        if ((data & 0x01) == 1) {
            reason.append("欠压关阀,");
        }
        if ((data & 0x02) == 2) {
            reason.append("程序复位关阀,");
        }
        if ((data & 0x04) == 4) {
            reason.append("磁干扰关阀,");
        }
        if ((data & 0x08) == 8) {
            reason.append("远程关阀,");
        }
        if ((data & 0x10) == 16) {
            reason.append("泄露报警关阀,");
        }
        if ((data & 0x20) == 32) {
            reason.append("大流量关阀,");
        }
        if ((data & 0x40) == 64) {
            reason.append("超小流量关阀,");
        }
        // Drops the trailing comma. For example, data 0x09 gives "欠压关阀,远程关阀", and data 0 gives an
        // empty string.
        if (reason.length() > 0) {
            reason.deleteCharAt(reason.length() - 1);
        }
        return reason.toString();
    }

    /**
     * 获取表具状态
     * @param state  状态字 共2字节，高字节在前
     */
    @Override
    public String getMeterState(byte[] state) {
        StringBuffer result=new StringBuffer();
        // state must hold at least two bytes, high byte first. Masking with 0xFF and casting back
        // to byte leaves the value unchanged.
        byte stateHeigth=(byte) (state[0]&0xFF);// 状态字 高字节 
        byte stateLow=(byte) (state[1]&0xFF);// 状态字 低字节
        // Every matching flag is appended with a leading space, so a non-empty result begins with
        // a space. Low-byte flags are listed before high-byte flags.
        if ((stateLow & 0x01) == 1) {
            result.append(" 光电直读异常");
        }
        if ((stateLow & 0x02) == 2) {
            result.append(" 电池欠压");
        }
        if ((stateLow & 0x04) == 4) {
            result.append(" 存储异常");
        }
        if ((stateLow & 0x08) == 8) {
            result.append(" 超小流");
        }
        if ((stateLow & 0x10) == 16) {
            result.append(" 电池掉电");
        }
        // Bit 5 (open) takes precedence: when bits 5 and 6 are both set, only the open state is
        // reported.
        if ((stateLow & 0x20) == 32) {
            result.append(" 开阀状态");
        }else if((stateLow & 0x40) == 64) { 
            result.append(" 关阀状态");
        } 
        if ((stateLow & 0x80) == 128) {
            result.append(" 长期无计量关阀");
        }  
        if ((stateHeigth & 0x01) == 1) {
            result.append(" 允许开阀");
        }
        if ((stateHeigth & 0x02) == 2) {
            result.append(" 强制关阀");
        }
        if ((stateHeigth & 0x04) == 4) {
            result.append(" 磁干扰");
        }
        if ((stateHeigth & 0x08) == 8) {
            result.append(" 出厂标志");
        } 
        if ((stateHeigth & 0x10) == 16) {
            result.append(" 超大流");
        }
        if ((stateHeigth & 0x20) == 32) {
            result.append(" 长期失联关阀");
        }  
        if ((stateHeigth & 0x40) == 64) {
            result.append(" 直通");
        }  
        if ((stateHeigth & 0x80) == 128) {
            result.append(" 干簧故障");
        }   
        // For example, state {0x02, 0x21} gives " 光电直读异常 开阀状态 强制关阀", and {0x00, 0x00} gives an
        // empty string.
        return result.toString();
    }
    /**
     * 获取余额不足标志
     * @param flag
     * @return 0：余额足够； 1:余额不足 ；2：透支
     */
    public String getSpareFlag(byte flag) {
        String result ="";
        // flag & 0xFF yields 0 to 255, and the byte case labels are the constants 0, 1 and 2. For
        // example, 0x02 returns "透支".
        switch (flag&0xFF) {
        case (byte) 0x00:
            result="余额足够";
            break;
        case (byte) 0x01:
            result="余额不足";
            break;
        case (byte) 0x02:
            result="透支";
            break;
        // Any value other than 0, 1 or 2 returns an empty string.
        default:
            break;
        }
        return result;
    }    
    /**
     * 获取单价显示标志
     * @param flag
     * @return    0：不显示单价和金额； 1：显示单价和金额
     */
    public String getPriceShowFlag(byte flag) {
        String result ="";
        // Only 0 and 1 produce text; any other byte value returns an empty string.
        switch (flag&0xFF) {
        case (byte) 0x00:
            result="不显示单价和金额";
            break; 
        case (byte) 0x01:
            result="显示单价和金额";
            break;  
        default:
            break;
        }
        return result;
    }
    
}
