/*
 * Models a LoRaWAN gas meter whose radio settings and protocol packets come from its barcode and a
 * key. The constructor picks a channel from the frequency-group table using the barcode's last
 * character. It converts that channel's MHz text into a two-byte value and stores it through the
 * parent's setter, while the override here ignores any later frequency writes. getCommand builds a
 * fresh package tool from the barcode and key on each call and wraps it in the command object for
 * the requested type, and getCmdTypeByReturnCode maps a received frame back to a command type by
 * its command byte. A two-byte status word is kept for decoding into state labels, and a parameter
 * map taken from the parent is read and written by key.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Annotation.CmdControl;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterBroadcastCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterButtonCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterCheckCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterCheckTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherBalanceDateCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherBalanceRecordCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherLostCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherNoMeasureCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherPilotLampModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherUploadTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherWarningCloseValveModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherWeakupTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetBalanceDateCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetLostCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetPilotLampModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetSecretKeyCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetShowContentCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetUploadTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetWeakupTimeCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSleepCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterSynchronousBalanceCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterUpLoadCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterValveControlCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.HuaRunLoRaWanGasMeterValveUploadCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.gz.packgetool.HuaRunLoRaWanPackageTool;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

@Analysis(name = "HuaRunLoRaWanGasMeterAnalysis")
@CmdControl(name = "HuaRunLoRaWanGasMeterCmdControl")

public class HuaRunLoRaWanGZGasMeter extends LoRaTieredPriceMeter {
    /**
     * 频点组
     */
    private FrequencyGroup fGroup;
    /**
     * Set by the constructor and changeable through setKey; each package tool reads it when
     * getCommand runs, so a change affects only commands built afterwards.
     */
    protected String key;

    /**
     * fGroupNo selects a row of channelGroup (0 to 3). A negative number throws
     * ArrayIndexOutOfBoundsException, while 4 or more, or a barcode whose last character is not a
     * digit, yields no channel and leaves the frequency at two zero bytes.
     */
    public HuaRunLoRaWanGZGasMeter(BarCode barCode, String key, int fGroupNo) {
        this.setBarCode(barCode);
        this.setKey(key);
        // The group keeps only the barcode's last character, which picks one of the five channels
        // in the chosen group.
        fGroup = new HuaRunLoRaWanGZGasMeter.FrequencyGroup(barCode.getCode());
        String sChannelNo = fGroup.getChannelNoByGroupNo(fGroupNo);
        String sFrequency = getFrequencyByChannel(sChannelNo);
        byte[] frequency = new byte[2];
        float intFrequency = 0;
        try {
            // The frequency text becomes tenths of a MHz. For example, a barcode ending in 3 with
            // group 1 picks channel 7, "501.5MHz", giving 5015 = 0x1397, stored as high byte 0x13
            // then low byte 0x97.
            if (null != sFrequency && !sFrequency.equals(""))
                intFrequency = Float.valueOf(sFrequency.replace("MHz", "")) * 10;
            // The float is truncated to int before shifting, and the high byte is written first.
            frequency[0] = (byte) ((int) intFrequency >> 8 & 0xff);
            frequency[1] = (byte) ((int) intFrequency & 0xff);
        } catch (NumberFormatException e) {
            // A malformed frequency text is only logged; the parse comes before both byte writes,
            // so the array stays two zero bytes.
            e.printStackTrace();
        }
        // Calls the parent's setter directly because this class's own setFrequency override does
        // nothing.
        super.setFrequency(frequency);

    }

    /**
     * Static form of the channel lookup for callers without an instance; e.g. a barcode ending in
     * 9 with group 0 returns "17".
     */
    public static String getChannelNoByGroupNo(String barCode, int groupNo) {
        HuaRunLoRaWanGZGasMeter.FrequencyGroup fp = new HuaRunLoRaWanGZGasMeter.FrequencyGroup(barCode);
        return fp.getChannelNoByGroupNo(groupNo);
    }

    /**
     * Left empty so that frequency changes from outside are ignored, and the value fixed in the
     * constructor through super.setFrequency stays in place.
     */
    @Override
    public void setFrequency(byte[] frequency) {

    }

    /**
     * Field initializers run after the parent constructor but before the constructor body, so this
     * takes the first entry of the parent's parameter list when the object is built. getPara and
     * addPara read and write that same map object. An empty list or a non-map entry makes
     * construction fail.
     */
    private Map<String, Object> para = (Map<String, Object>) super.getParameters().get(0);
    /**
     * Raw two-byte status word decoded by getMeterState(); it starts as two zero bytes, which
     * decode to no labels.
     */
    private byte[] meterState = new byte[2];
    /**
     * Each entry is "groupNo-channels": the five channel numbers of a group, one per pair of last
     * barcode digits (0/1 first, 2/3 second, up to 8/9 fifth).
     */
    public static String[] channelGroup = {
            "0-1,5,9,13,17",
            "1-3,7,11,15,19",
            "2-5,9,13,17,21",
            "3-7,11,15,19,23"};
    /**
     * Each entry is "channelNo-frequency", 24 channels spaced 0.2 MHz apart from 500.1MHz;
     * getFrequencyByChannel returns the text after the dash.
     */
    public static String[] channel = {
            "0-500.1MHz",
            "1-500.3MHz",
            "2-500.5MHz",
            "3-500.7MHz",
            "4-500.9MHz",
            "5-501.1MHz",
            "6-501.3MHz",
            "7-501.5MHz",
            "8-501.7MHz",
            "9-501.9MHz",
            "10-502.1MHz",
            "11-502.3MHz",
            "12-502.5MHz",
            "13-502.7MHz",
            "14-502.9MHz",
            "15-503.1MHz",
            "16-503.3MHz",
            "17-503.5MHz",
            "18-503.7MHz",
            "19-503.9MHz",
            "20-504.1MHz",
            "21-504.3MHz",
            "22-504.5MHz",
            "23-504.7MHz",

    };
    /**
     * Entries are "factorNo-value" and are searched by getFactorValueByFactorNo.
     */
    public static String[] factor = {"0-12", "1-11", "2-10", "3-9", "4-8", "5-7"};//一型集中器因子
    /**
     * Entries are "powerNo-level"; getPower returns this static array itself, so writing into it
     * changes it for every instance.
     */
    public static String[] power = {"0-17dBm", "1-16dBm", "2-14dBm", "3-12dBm", "4-10dBm", "5-7dBm", "6-5dBm", "7-2dBm",};

    /**
     * 由条码取6字节表地址，生成打包工具
     */
    protected BasePackageTool newPackageTool() {
        // Builds the meter address passed to the protocol tool. A 14-character barcode drops its
        // first two characters, a 13-character one drops its last, and any other length is passed
        // whole, so both known lengths give 12 characters.
        BasePackageTool packageTool = null;
        if (barCode.getCode().length() == 14) {
            packageTool = new HuaRunLoRaWanPackageTool(barCode.getCode().substring(2, 14), key);
        } else if (barCode.getCode().length() == 13) {
            packageTool = new HuaRunLoRaWanPackageTool(barCode.getCode().substring(0, 12), key);
        } else {
            packageTool = new HuaRunLoRaWanPackageTool(barCode.getCode(), key);
        }
        return packageTool;
    }

    /*
     * 获取不同指令类型的Cmd并组包
     */
    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        BaseCommand cmd = null;
        // A new tool is built on each call, so each command gets the current barcode and key. It
        // is made even for GroupCmd, which does not use it.
        BasePackageTool packageTool = newPackageTool();
        // A type with no case here, such as OutTime, leaves cmd null, so callers must check the
        // result.
        switch (type) {
            case GatherMeter:
                cmd = new HuaRunLoRaWanGasMeterGatherMeterCmd(packageTool);
                break;
            case ControlValveMode:
                cmd = new HuaRunLoRaWanGasMeterValveControlCmd(packageTool);
                break;
            case CheckTime:
                cmd = new HuaRunLoRaWanGasMeterCheckTimeCmd(packageTool);
                break;
            case SetLostCloseValveTime:
                cmd = new HuaRunLoRaWanGasMeterSetLostCloseTimeCmd(packageTool);
                break;
            case GatherLostCloseValveTime:
                cmd = new HuaRunLoRaWanGasMeterGatherLostCloseTimeCmd(packageTool);
                break;
            case SetUpLoadTime:
                cmd = new HuaRunLoRaWanGasMeterSetUploadTimeCmd(packageTool);
                break;
            case GatherUpLoadTime:
                cmd = new HuaRunLoRaWanGasMeterGatherUploadTimeCmd(packageTool);
                break;
            case SetWirelessParameters:
                cmd = new HuaRunLoRaWanGasMeterSetWeakupWirelessParaCmd(packageTool);
                break;
            case GatherWirelessParameters:
                cmd = new HuaRunLoRaWanGasMeterGatherWeakupWirelessParaCmd(packageTool);
                break;
            case SetWeakUpTime:
                cmd = new HuaRunLoRaWanGasMeterSetWeakupTimeCmd(packageTool);
                break;
            case GatherWeakUpTime:
                cmd = new HuaRunLoRaWanGasMeterGatherWeakupTimeCmd(packageTool);
                break;
            case SetBalanceDateCmd:
                cmd = new HuaRunLoRaWanGasMeterSetBalanceDateCmd(packageTool);
                break;
            case GatherBalanceDateCmd:
                cmd = new HuaRunLoRaWanGasMeterGatherBalanceDateCmd(packageTool);
                break;
            case GatherBalanceRecord:
                cmd = new HuaRunLoRaWanGasMeterGatherBalanceRecordCmd(packageTool);
                break;
            case SetShowContent:
                cmd = new HuaRunLoRaWanGasMeterSetShowContentCmd(packageTool);
                break;
            case SetWarningCloseValveMode:
                cmd = new HuaRunLoRaWanGasMeterSetWarningCloseValveModeCmd(packageTool);
                break;
            case GatherWarningCloseValveMode:
                cmd = new HuaRunLoRaWanGasMeterGatherWarningCloseValveModeCmd(packageTool);
                break;
            case SetNoMeasureCloseValveTime:
                cmd = new HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd(packageTool);
                break;
            case GatherNoMeasureCloseValveTime:
                cmd = new HuaRunLoRaWanGasMeterGatherNoMeasureCloseTimeCmd(packageTool);
                break;
            case SetPilotLampMode:
                cmd = new HuaRunLoRaWanGasMeterSetPilotLampModeCmd(packageTool);
                break;
            case GatherPilotLampMode:
                cmd = new HuaRunLoRaWanGasMeterGatherPilotLampModeCmd(packageTool);
                break;
            case SetSecretKeyCmd:
                cmd = new HuaRunLoRaWanGasMeterSetSecretKeyCmd(packageTool);
                break;
            case SynchronousBalance:
                cmd = new HuaRunLoRaWanGasMeterSynchronousBalanceCmd(packageTool);
                break;
            case Sleep:
                cmd = new HuaRunLoRaWanGasMeterSleepCmd(packageTool);
                break;
            case GroupCmd:
                // The broadcast command is given neither the package tool nor this meter's barcode
                // or key.
                cmd = new HuaRunLoRaWanGasMeterBroadcastCmd();
                break;
            case UpLoadCmd:
                cmd = new HuaRunLoRaWanGasMeterUpLoadCmd(packageTool);
                break;
            case Check:
                cmd = new HuaRunLoRaWanGasMeterCheckCmd(packageTool);
                break;
            case Button:
                cmd = new HuaRunLoRaWanGasMeterButtonCmd(packageTool);
                break;
            case UploadValva://上报阀门状态
                cmd = new HuaRunLoRaWanGasMeterValveUploadCmd(packageTool);
                break;
            default:
                break;
        }
        return cmd;
    }

    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        // Stays null for a null frame or for a short frame that is not a broadcast reply.
        ECommandType cmdType = null;
        if (null != returnCode) {
            // Frames shorter than 11 bytes have no command byte at index 7. Among them, only
            // frames of at least 5 bytes with 0xAA at indexes 2 and 3 count as a broadcast reply.
            if (returnCode.length < 11) {
                if (returnCode.length > 4 && returnCode[2] == (byte) 0xaa && returnCode[3] == (byte) 0xaa) {
                    cmdType = ECommandType.GroupCmd;
                }
                return cmdType;
            }
            // 命令码去掉第6位后判断
            byte cmdCode = (byte) (returnCode[7] & 0xbf);
            switch (cmdCode) {
                case (byte) 0x85:
                    cmdType = ECommandType.Check;
                    break;
                case (byte) 0x88:
                    cmdType = ECommandType.SetWirelessParameters;
                    break;
                case (byte) 0x89:
                    cmdType = ECommandType.GatherWirelessParameters;
                    break;
                case (byte) 0x8A:
                    cmdType = ECommandType.SetWeakUpTime;
                    break;
                case (byte) 0x8B:
                    cmdType = ECommandType.GatherWeakUpTime;
                    break;
                case (byte) 0x8F:
                    cmdType = ECommandType.SetShowContent;
                    break;
                case (byte) 0x90:
                    cmdType = ECommandType.SetWarningCloseValveMode;
                    break;
                case (byte) 0x91:
                    cmdType = ECommandType.GatherWarningCloseValveMode;
                    break;
                case (byte) 0x95:
                    cmdType = ECommandType.SetSecretKeyCmd;
                    break;
                case (byte) 0x97:
                    cmdType = ECommandType.SetPilotLampMode;
                    break;
                case (byte) 0x98:
                    cmdType = ECommandType.GatherPilotLampMode;
                    break;
                case (byte) 0x99:
                    cmdType = ECommandType.Sleep;
                    break;
                case (byte) 0xA1:
                    cmdType = ECommandType.GatherMeter;
                    break;
                case (byte) 0xA2:
                    cmdType = ECommandType.ControlValveMode;
                    break;
                case (byte) 0xA3:
                    cmdType = ECommandType.CheckTime;
                    break;
                case (byte) 0xA4:
                    cmdType = ECommandType.SetLostCloseValveTime;
                    break;
                case (byte) 0xA5:
                    cmdType = ECommandType.GatherLostCloseValveTime;
                    break;
                case (byte) 0xA6:
                    cmdType = ECommandType.SetUpLoadTime;
                    break;
                case (byte) 0xA7:
                    cmdType = ECommandType.GatherUpLoadTime;
                    break;
                case (byte) 0xA8:
                    cmdType = ECommandType.SetBalanceDateCmd;
                    break;
                case (byte) 0xA9:
                    cmdType = ECommandType.GatherBalanceDateCmd;
                    break;
                case (byte) 0xAA:
                    cmdType = ECommandType.GatherBalanceRecord;
                    break;
                case (byte) 0xAD:
                    cmdType = ECommandType.SetNoMeasureCloseValveTime;
                    break;
                case (byte) 0xAE:
                    cmdType = ECommandType.GatherNoMeasureCloseValveTime;
                    break;
                case (byte) 0x07:
                    cmdType = ECommandType.Button;
                    break;
                case (byte) 0x32://上报阀门状态
                    cmdType = ECommandType.UploadValva;
                    break;
                case (byte) 0x30:
                    cmdType = ECommandType.SynchronousBalance;
                    break;
                case (byte) 0x20:
                    cmdType = ECommandType.UpLoadCmd;//上报指令/上报状态 数据
                    break;
                default:
                    // Any code not listed, on a frame of 11 or more bytes, is reported as OutTime
                    // rather than null.
                    cmdType = ECommandType.OutTime;
                    break;

            }
        }
        return cmdType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Reads from the map taken from the parent at construction; a key that is absent gives null.
     */
    public Object getPara(String key) {
        return para.get(key);
    }

    /**
     * Writes into that same map, so anything else holding it sees the value; an existing key is
     * overwritten.
     */
    public void addPara(String key, Object value) {
        para.put(key, value);
    }

    /**
     * Decodes the status word last accepted by setMeterState.
     */
    public String getMeterState() {
        String result = getMeterState(meterState);
        return result;
    }

    /**
     * Builds labels from a two-byte status, and state must have at least two bytes. E.g. {0x02,
     * 0x50}: high bit 1 set with bit 0 clear gives "强制关阀", low 0x40 without 0x20 gives " 阀闭", and
     * 0x10 gives " 电池掉电".
     */
    public String getMeterState(byte[] state) {
        StringBuffer result = new StringBuffer();
        // The 0xff mask leaves each byte unchanged; the tests below compare single bits, so the
        // sign of the byte does not matter.
        byte stateHeigth = (byte) (state[0] & 0xff);
        byte stateLow = (byte) (state[1] & 0xff);
        // Bits 1 and 0 of the high byte form one field: 11 gives "预警关阀", 10 gives "强制关阀", 01 gives
        // "授权开阀" and 00 adds nothing.
        if ((stateHeigth & 0x02) == 0x02) {
            if ((stateHeigth & 0x01) == 0x01) {
                result.append("预警关阀");
            } else {
                result.append("强制关阀");
            }
        } else {
            if ((stateHeigth & 0x01) == 0x01) {
                result.append("授权开阀");
            }
        }
        // Every low-byte label starts with a space, so when no high-byte label was added the text
        // begins with that space.
        if ((stateLow & 0x80) == 0x80) {
            result.append(" 长期无计量关阀");
        }
        // Bits 6 and 5 form the valve field: 11 gives "阀门异常", 10 gives "阀闭", 01 gives "阀开" and 00
        // adds nothing.
        if ((stateLow & 0x40) == 0x40) {
            if ((stateLow & 0x20) == 0x20) {
                result.append(" 阀门异常");
            } else {
                result.append(" 阀闭");
            }
        } else {
            if ((stateLow & 0x20) == 0x20) {
                result.append(" 阀开");
            }
        }
        // Bits 4 to 0 are independent flags, each appending its own label in this order.
        if ((stateLow & 0x10) == 0x10) {
            result.append(" 电池掉电");
        }
        if ((stateLow & 0x08) == 0x08) {
            result.append(" 时钟异常");
        }
        if ((stateLow & 0x04) == 0x04) {
            result.append(" 存储异常");
        }
        if ((stateLow & 0x02) == 0x02) {
            result.append(" 电池欠压");
        }
        if ((stateLow & 0x01) == 0x01) {
            result.append(" 光电直读异常");
        }
        return result.toString();
    }

    /**
     * Arrays of any length other than 2 are ignored and the previous state is kept. A null array
     * throws NullPointerException. The given array is stored by reference, so later writes to it
     * change the decoded state.
     */
    public void setMeterState(byte[] meterState) {
        if (meterState.length == 2) {
            this.meterState = meterState;
        }
    }

    /**
     * Linear search of factor by number: "3" returns 9, and an unknown number returns -1.
     */
    public static int getFactorValueByFactorNo(String factorNo) {
        for (String f : factor) {
            String temp[] = f.split("-");
            if (temp[0].equals(factorNo))
                return Integer.valueOf(temp[1]);
        }
        return -1;
    }

    public String[] getFactor() {
        return factor;
    }

    public String[] getPower() {
        return power;
    }

    public String[] getChannelNos() {
        return channel;
    }

    /**
     * Returns the frequency text such as "500.1MHz" for a channel number, or null when none
     * matches, including for a null channelNo.
     */
    public static String getFrequencyByChannel(String channelNo) {
        for (String c : channel) {
            String temp[] = c.split("-");
            if (temp[0].equals(channelNo))
                return temp[1];
        }
        return null;
    }

    /**
     * Holds only the barcode's last character and maps it, together with a group number, to a
     * channel number in channelGroup.
     */
    private static class FrequencyGroup {
        /**
         * 设备条码最后一位
         */
        private String sLastCode = "";

        /**
         * 频点规划构造函数
         */
        public FrequencyGroup(String barCode) {
            if (barCode != null && barCode.length() > 0) {
                // Only the last character is kept; a null or empty barcode leaves it empty, and
                // every lookup then returns null.
                this.sLastCode = barCode.substring(barCode.length() - 1, barCode.length());
            }
        }

        /**
         * 根据条码和频点组获取频点号
         *
         * @param number 频点组编号
         * @return 频点号
         */
        public String getChannelNoByGroupNo(int number) {
            String[] sFPlan;
            //根据条码和频点组获取频点
            String sChannelNo = null;
            // A group number of 4 or more returns null; a negative one passes this test and throws
            // on the array access below.
            if (sLastCode != null && sLastCode.length() >= 1 && number < channelGroup.length) {
                // For group 1 this splits "1-3,7,11,15,19" into the five channel strings 3, 7, 11,
                // 15 and 19.
                sFPlan = channelGroup[number].split("-")[1].split(",");
                //频点号
                if ((sLastCode.equals("0") || sLastCode.equals("1"))) {
                    sChannelNo = sFPlan[0];
                }
                if ((sLastCode.equals("2") || sLastCode.equals("3"))) {
                    sChannelNo = sFPlan[1];
                }

                if ((sLastCode.equals("4") || sLastCode.equals("5"))) {
                    sChannelNo = sFPlan[2];
                }
                if ((sLastCode.equals("6") || sLastCode.equals("7"))) {
                    sChannelNo = sFPlan[3];
                }
                if ((sLastCode.equals("8") || sLastCode.equals("9"))) {
                    sChannelNo = sFPlan[4];
                }
                // Null when the last character is not a digit from 0 to 9, since no pair above
                // matches it.
                return sChannelNo;
            }
            return null;
        }
    }


}
