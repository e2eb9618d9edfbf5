/*
 * Maps command types to protocol command objects for one gas meter model, and maps meter replies
 * back to command types. Anything it does not recognise in either direction goes to the parent
 * meter class. Each outgoing command gets a fresh package tool built from the device number and
 * key. Replies are trimmed, decrypted with the same key and classified by their function code. The
 * parameter accessors all read and write the first map in the inherited parameter list, so they
 * share one map with the parent.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterChangePriceCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterGatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterGatherPriceCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterInitialize;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterRechargeCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterSetParaCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterSwitchMeasureModeCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterUploadCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterUploadErrorCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.TSZhiDuNewSetDataCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

/**
 * 燃气表，采用华润规约
 *
 */
@Analysis(name = "SYLoRaZhiDuGasMeterAnalysis")
@CmdControl(name = "SYLoRaZhiDuGasMeterCmdControl")
public class SYLoRaZhiDuGasMeter extends HuaRunGasMeterFormal {

    public SYLoRaZhiDuGasMeter(BarCode barCode, byte meterType) {
        super(barCode, meterType);
    }

    public SYLoRaZhiDuGasMeter(byte meterType) {
        super(meterType);
    }


    /**
     * Builds a new package tool on every call, so a change to the device number or key is picked
     * up by the next command. The two upload types are created without the tool. SetUpLoadPara and
     * ReadUploadPara both produce a TSZhiDuNewSetDataCmd, and any type not listed is handed to the
     * parent class.
     */
    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd = null;
        TSZhiDuNewPackageTool packageTool = new TSZhiDuNewPackageTool(this.getDeviceNo(), this.getKey());
        switch (type) {
            case GatherMeter: // 采集表底数
                cmd = new SYLoRaZhiDuGasMeterGatherMeterCmd(packageTool);
                break;
            case ChangePrice: // 变更价格
                cmd = new SYLoRaZhiDuGasMeterChangePriceCmd(packageTool);
                break;
            case GatherPriceCmd: // 抄表并带价格
                cmd = new SYLoRaZhiDuGasMeterGatherPriceCmd(packageTool);
                break;
            case RechargeCmd: // 充值命令
                cmd = new SYLoRaZhiDuGasMeterRechargeCmd(packageTool);
                break;
            case SwitchMeasureMode: // 计量方式切换
                cmd = new SYLoRaZhiDuGasMeterSwitchMeasureModeCmd(packageTool);
                break;
            case SetUpLoadPara: // 配置上传参数
                cmd = new TSZhiDuNewSetDataCmd(packageTool);
                break;
            case ReadUploadPara: // 读取上传参数
                cmd = new TSZhiDuNewSetDataCmd(packageTool);
                break;
            case SetMeterParameters: // 设置表的参数
                cmd = new SYLoRaZhiDuGasMeterSetParaCmd(packageTool);
                break;
            case Initialize: // 表初始化
                cmd = new SYLoRaZhiDuGasMeterInitialize(packageTool);
                break;
            case UploadSy: // 自动上报
                cmd = new SYLoRaZhiDuGasMeterUploadCmd();
                break;
            case UploadErrorSy: // 错误恢复自动上报
                cmd = new SYLoRaZhiDuGasMeterUploadErrorCmd();
                break;
            default:
                cmd = super.getCommand(type);
                break;

        }
        return cmd;
    }

    /**
     * 根据返回数据中命令码获取命令类型，无法识别的命令交由父类处理；返回数据为空时返回null.
     */
    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType cmd = null;
        byte[] rc = returnCode;
        // A null or empty reply yields null without consulting the parent.
        if (rc == null || rc.length == 0) {
            return cmd;
        }

        // 计算截取校验码前的数据所在位置
        int len = rc.length - 6;
        // The slice starts at offset 5, and the value passed to subBytes is normally the reply
        // length minus 6, or minus 12 when the first byte is 0xf0. For example, a 30-byte reply
        // gives 24, or 18 with a leading 0xf0.
        if (rc[0] == (byte) 0xf0) {
            // 首字节为0xf0时截取长度不同
            len = rc.length - 12;
        }
        // 截取校验码以上数据
        rc = ByteArrayTools.subBytes(rc, 5, len);
        // Spaces are removed from the key before decryption, so a key written with spaces is used
        // without them.
        rc = TSZhiDuNewCmdTools.deEncrypt(rc, this.getKey().replace(" ", ""));
        // 取功能码
        int cmdCode = Conversion.HexByteToInt(rc, 1, 2);
        switch (cmdCode) {
            case 0x900F:
                cmd = ECommandType.GatherMeter; // 读表总拉数
                break;
            case 0xa000:
                cmd = ECommandType.Initialize; // 表初始化
                break;
            case 0xa016:
                cmd = ECommandType.SetUpLoadPara;// 参数设置
                break;
            case 0xa020:
                cmd = ECommandType.ChangePrice;// 变更价格
                break;
            case 0xa021:
                cmd = ECommandType.RechargeCmd;// 远程充值
                break;
            case 0xa022:
                cmd = ECommandType.SwitchMeasureMode;// 切换计量方式
                break;
            case 0xa023:
                cmd = ECommandType.SetMeterParameters;// 设置表参数
                break;
            case 0xa024:
                cmd = ECommandType.GatherPriceCmd;// 抄表并带价格
                break;
            default:
                // The parent receives the original returnCode, not the trimmed and decrypted copy
                // held in rc.
                cmd = super.getCmdTypeByReturnCode(returnCode);
                break;
        }
        return cmd;
    }

    /**
     * Casts the first element of the inherited parameter list to a map and reads one key. A
     * missing key gives null, and a first element that is not a map throws ClassCastException.
     */
    public Object getParameter(String key) {
        return ((Map<String, Object>) super.getParameters().get(0)).get(key);
    }

    /**
     * Returns the map object itself, so changes made by callers show up in getParameter and
     * addParameters, and the reverse.
     */
    public Map<String, Object> getAllParameters() {
        return (Map<String, Object>) super.getParameters().get(0);
    }

    /**
     * Writes into the same shared map, and an existing value for the key is overwritten.
     */
    public void addParameters(String key, Object value) {
        ((Map<String, Object>) super.getParameters().get(0)).put(key, value);
    }

    /**
     * Codes other than 0x00 and 0x01 return null, not an empty string.
     */
    public String getMeasureMode(byte mode) {
        String result = null;
        switch (mode) {
            case 0x00:// 后台预付费
                result = "后台预付费";
                break;
            case 0x01:// 表端预付费
                result = "表端预付费";
                break;
            default:
                break;
        }
        return result;
    }

}
