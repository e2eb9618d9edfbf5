/*
 * Models one kind of IoT meter. It builds key-bearing protocol commands from its barcode,
 * classifies replies by a single byte and turns raw codes from the meter into readable text. The
 * key field goes into every package tool and into the key-change and update commands, while runKey
 * goes only into the upload, two-key change and update commands. Parameters live in the first map
 * of the inherited parameter list, captured once at construction. Static helpers convert date
 * strings and the current time into 4-byte second counts shifted by lTimeSampDiff, in two
 * different byte orders.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Annotation.Analysis;
import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.ts.iotmeter.TSIOTChangeKeyByFactoryAndRunCmd;
import com.velbetix.readmeter.protocol.ts.iotmeter.TSIOTChangeKeyByFactoryCmd;
import com.velbetix.readmeter.protocol.ts.iotmeter.TSIOTUpdateProgramCmd;
import com.velbetix.readmeter.protocol.ts.iotmeter.TSIOTUploadCmd;
import com.velbetix.readmeter.protocol.ts.iotmeter.tools.TSIOTPackageTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 物联网表
 *
 */
@Analysis(name = "TSIOTMeter")
public class TSIOTMeter extends SCMeter {

    /**
     * Passed to the upload, two-key change and program update commands, never to the package tool.
     */
    private String runKey;
    /**
     * Used to build the package tool for every command, and also passed to the root-key change,
     * two-key change and update commands.
     */
    private String key;
    /**
     * Raw user-status code, turned into text only when getMeterUserStatus is called.
     */
    private byte meterUserStatus;
    /**
     * Bit flags decoded by getMeterStatus(byte), stored through setMeterStatus.
     */
    private byte meterStatus;// 表状态位

    /**
     * 只获取parameters中得第一个Map对象也即 默认对象
     */
    private Map<String, Object> para = (Map<String, Object>) super.getParameters().get(0);

    /**
     * Returns the captured map itself, so changes made through it are seen by getPara, and those
     * made by addPara are seen here.
     */
    public Map<String, Object> getAllPara() {
        return para;
    }

    /**
     * The para initializer runs after super(barCode) returns and before key and runKey are
     * assigned. para therefore keeps the map that was first in the parameter list at that moment.
     */
    public TSIOTMeter(BarCode barCode, String key, String runKey) {
        super(barCode);
        this.key = key;
        this.runKey = runKey;
    }

    /**
     * 获取扩展数据命令,默认0x00。
     */
    @Override
    public byte getCommandCode() {
        return 0x00;
    }

    @Override
    public float getTotalUsed() {
        // Usage is not kept on this class: the getter always returns 0 and setTotalUsed discards
        // its argument.
        return 0;
    }

    @Override
    public void setTotalUsed(float totalUsed) {

    }

    @Override
    public BaseCommand getCommand(ECommandType type) throws SceException {
        // A new package tool is built per call from the barcode text and key. Unlike
        // SYLoRaZhiDuGasMeter, types not listed here return null instead of going to the parent.
        BaseCommand cmd = null;
        TSIOTPackageTool packageTool = new TSIOTPackageTool(this.barCode.getCode(), key);
        switch (type) {
            case UpLoadCmd:
                cmd = new TSIOTUploadCmd(packageTool, runKey);
                break;
            case ChangeRunKeyByRootKey:// 变更运行密钥-厂家密钥方式
                cmd = new TSIOTChangeKeyByFactoryCmd(packageTool, key);
                break;
            case ChangeRunKeyByTwoKey:// 变更运行密钥-旧运行密钥方式
                cmd = new TSIOTChangeKeyByFactoryAndRunCmd(packageTool, key, runKey);
                break;
            case UpdateProgramCmd:// 升级
                cmd = new TSIOTUpdateProgramCmd(packageTool, key, runKey);
                break;
            default:
                cmd = null;
                break;
        }
        return cmd;
    }

    @Override
    public ECommandType getCmdTypeByReturnCode(byte[] returnCode) throws SceException {
        ECommandType cmdType = null;
        // A null reply or one shorter than 15 bytes gives null. For any longer reply the byte at
        // index 9 decides, and every value other than 0x02 and 0x15 maps to OutTime, so a reply of
        // adequate length never yields null.
        if ((returnCode == null) || (returnCode.length < 15)) {
            return cmdType;
        }
        switch (returnCode[9]) {
            case (byte) 0x02:
                cmdType = ECommandType.UpLoadCmd;// 提交表(单拉)
                break;
            case (byte) 0x15:// 修改密钥报错
                cmdType = ECommandType.ChangeSecretKeyError;
                break;
            default:
                cmdType = ECommandType.OutTime;
                break;
        }
        return cmdType;
    }

    /**
     * Reads from the captured map, and an absent key gives null.
     */
    public Object getPara(String key) {
        return para.get(key);
    }

    /**
     * Overwrites any existing value stored under the same key.
     */
    public void addPara(String key, Object obj) {
        para.put(key, obj);
    }

    /**
     * 设置表用户状态
     */
    public void setMeterUserStataus(byte stataus) {
        this.meterUserStatus = stataus;
    }

    /**
     * 获取表用户状态
     */
    public String getMeterUserStatus() {
        // Decodes the stored byte, which is 0 until the setter is called and so reads as a new
        // meter.
        return this.getMeterUserStatus(this.meterUserStatus);
    }

    /**
     * Codes other than 0x00, 0x01 and 0x02 give an empty string.
     */
    public String getMeterUserStatus(byte stataus) {
        String result = "";
        switch (stataus) {
            case 0x00:
                result = "新表";
                break;
            case 0x01:
                result = "回收的表";
                break;
            case 0x02:
                result = "已开户的表";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 根据流量参数计算流量限制值，保留4位小数。
     *
     * @param second 流量参数
     * @return 流量限制值
     */
    public String getFluxLimit(int second) {
        // Divides 3600 by the parameter times 100 in double arithmetic and formats four decimals.
        // For example, 36 gives 3600/3600 = "1.0000" and 1200 gives 0.03 = "0.0300". A parameter
        // of 0 gives "Infinity" rather than throwing. String.format without a locale uses the
        // default one, so the decimal separator can vary.
        double d = 3600 / (second * 100d);
        return String.format("%.4f", d);
    }

    /**
     * 根据提交的错误码，获取对应错误描述
     *
     * @param errorCode 错误码
     * @return result 错误异常描述
     */
    public String getMeterErrorByErrorCode(int errorCode) {
        // Codes matched by no case, and 0x00ff, both give an empty string.
        String result = "";
        switch (errorCode) {
            case 0x0000:// 无异常 0000
                result = "无异常";
                break;
            case 0x0001:// 掉电复位 0001
                result = "掉电复位";
                break;
            case 0x0002:// 看门狗复位 0002
                result = "看门狗复位";
                break;
            case 0x0003:// 程序异常复位 0003
                result = "程序异常复位";
                break;
            case 0x000a:// 0x000a 磁干扰 000A
                result = "磁干扰";
                break;
            case 0x000b:// 0x000b 超大流量 000B
                result = "超大流量";
                break;
            case 0x000c:// 0x000c 超小流量 000C
                result = "超小流量";
                break;
            case 0x000d:// 0x000d 泄漏报警 000D
                result = "泄漏报警";
                break;
            case 0x000e:// 0x000e 采样失败 000E
                result = "采样失败";
                break;
            case 0x0014:// 0x0014 通信模块无响应 0014
                result = "通信模块无响应";
                break;
            case 0x0015:// 0x0015 无SIM卡 0015
                result = "无SIM卡";
                break;
            case 0x0016:// 0x0016 注册SIM卡被拒绝 0016
                result = "注册SIM卡被拒绝";
                break;
            case 0x0017:// 0x0017 注册SIM卡超时 0017
                result = "注册SIM卡超时";
                break;
            case 0x0018:// 0x0018 网络注册失败 0018
                result = "网络注册失败";
                break;
            case 0x0019:// 0x0019 注册网络被拒绝 0019
                result = "注册网络被拒绝";
                break;
            case 0x001a:// 0x001a 注册网络超时 001A
                result = "注册网络超时";
                break;
            case 0x001b:// 0x001b 连接TCP失败 001B
                result = "连接TCP失败";
                break;
            case 0x001c:// 0x001c 连接TCP超时 001C
                result = "连接TCP超时";
                break;
            case 0x001d:// 0x001d 服务器无响应 001D
                result = "服务器无响应";
                break;
            case 0x0020:// 0x0020 阀门断路 0020
                result = "阀门断路";
                break;
            case 0x0021:// 0x0021 阀门短路或卡死 0021
                result = "阀门短路或卡死";
                break;
            case 0x0022:// 0x0022 开关阀超时 0022
                result = "开关阀超时";
                break;
            case 0x0067:// 0x0067 数据丢失(严重故障)0067
                result = "数据丢失(严重故障)";
                break;
            case 0x00ff:// 0x00ff ff 00
                result = "";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * All three time conversions read this value. It is public, static and not final, so changing
     * it shifts every conversion.
     */
    public static long lTimeSampDiff = 946656000L;

    public String getTimeByTimeStamp(long timeStamp, String format) {
        String time = "";
        // Zero and negative stamps return an empty string before any formatter is created.
        if (timeStamp <= 0) {
            return "";
        }
        // A new formatter is created per call, and an invalid pattern makes its constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Adds the 2000 offset. For example, stamp 1 becomes 946656001 s
        // before it is scaled to milliseconds. The result is formatted in the JVM default time
        // zone.
        timeStamp = timeStamp + lTimeSampDiff;
        Date d = new Date(timeStamp * 1000);
        time = sdf.format(d);
        return time;
    }

    /**
     * <pre>
     * 将时间字符串转换为以2000-01-01为基准的秒数(1970-01-01至该时刻的秒数-946656000L)，
     * 按4个字节存放，低字节在前；解析失败时使用当前时间
     * </pre>
     *
     * @param time
     * @param timeFormat
     * @return
     */
    public static byte[] getTime4BytesByString(String time, String timeFormat) {
        Date d = null;
        try {
            // A string that fails to parse is not reported to the caller. The stack trace is
            // printed and the current time is used instead.
            d = new SimpleDateFormat(timeFormat).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            d = new Date();
        }
        // Date以1970-01-01 00:00:00起的毫秒数存储，转为秒后减去到2000-01-01的偏移
        long lTime = d.getTime() / 1000 - lTimeSampDiff;
        // Only the low 32 bits are kept, least significant byte first. For example, lTime
        // 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. A date before the base gives a negative
        // lTime, stored in two's-complement form.
        byte[] result = new byte[4];
        result[0] = (byte) (lTime & 0xff);
        result[1] = (byte) ((lTime >> 8) & 0xff);
        result[2] = (byte) ((lTime >> 16) & 0xff);
        result[3] = (byte) ((lTime >> 24) & 0xff);
        return result;
    }

    /**
     * <pre>
     * 将当前时间转换为以2000-01-01为基准的秒数(1970-01-01至当前的秒数-946656000L)，
     * 按4个字节存放，高字节在前
     * </pre>
     *
     * @return
     */
    public static byte[] getTime4BytesByString() {
        // Takes no input and always uses the current time, despite sharing its name with the
        // parsing overload.
        Date d = null;
        d = new Date();
        // Date以1970-01-01 00:00:00起的毫秒数存储，转为秒后减去到2000-01-01的偏移
        long lTime = d.getTime() / 1000 - lTimeSampDiff;
        byte[] result = new byte[4];
        // Same low 32 bits as the parsing overload, but most significant byte first. For example,
        // 0x12345678 gives {0x12, 0x34, 0x56, 0x78}, so the two overloads are not interchangeable.
        result[3] = (byte) (lTime & 0xff);
        result[2] = (byte) ((lTime >> 8) & 0xff);
        result[1] = (byte) ((lTime >> 16) & 0xff);
        result[0] = (byte) ((lTime >> 24) & 0xff);
        return result;
    }

    public String getValveActionReason(int reason) {
        String result = "";
        // Below 50000 the value is a flow parameter: 0 to 998 reads as over-flow and 1000 to 49999
        // as under-flow, each shown with getFluxLimit's value. For example, 36 gives
        // "超大流量(1.0000)" and 1200 gives "超小流量(0.0300)". Values from 50001 up are matched exactly,
        // and 0xffff or any value matched by no branch gives an empty string.
        if (reason < 50000) {
            if (reason >= 0 && reason < 999) {
                result = "超大流量(" + this.getFluxLimit(reason) + ")";
            } else if (reason >= 1000 && reason < 50000) {
                result = "超小流量(" + this.getFluxLimit(reason) + ")";
            }
        } else if (reason == 50001) {
            result = "设备关机";
        } else if (reason == 50002) {
            result = "时间丢失";
        } else if (reason == 50003) {
            result = "可用气量为0";
        } else if (reason == 50004) {
            result = "余额为0";
        } else if (reason == 50005) {
            result = "余额报警";
        } else if (reason == 50006) {
            result = "电量报警";
        } else if (reason == 50007) {
            result = "低电量";
        } else if (reason == 50010) {
            result = "磁干扰";
        } else if (reason == 50011) {
            result = "远程控制";
        } else if (reason == 50012) {
            result = "多次通信失败";
        } else if (reason == 50013) {
            result = "长时间未用气";
        } else if (reason == 50101) {
            result = "按键开阀";
        } else if (reason == 50102) {
            result = "阀门自检";
        } else if (reason == 0xffff) {
            result = "";
        }
        return result;
    }

    /**
     * Stores the raw flag byte that getMeterStatus() later decodes.
     */
    public void setMeterStatus(byte valveStatus) {
        this.meterStatus = valveStatus;
    }

    @Override
    public String getMeterStatus() {
        return getMeterStatus(this.meterStatus);
    }

    public String getMeterStatus(byte valveStatus) {
        StringBuffer result = new StringBuffer();
        // Each set flag appends its label in a fixed order. Bit 0x08 is handled last and always
        // adds either the closed or open label, so the text is never empty. Every label except the
        // first carries a leading space, so without bit 0x80 the string starts with a space. The
        // masks still match on the sign-extended byte. For example, 0x81 gives "采样失败 超小流量 开阀" and
        // 0x48 gives " 远程关阀 关阀".
        if ((valveStatus & 0x80) == 0x80) { // 采样
            result.append("采样失败");
        }
        if ((valveStatus & 0x40) == 0x40) { // 远传关阀
            result.append(" 远程关阀");
        }
        if ((valveStatus & 0x20) == 0x20) { // 磁干扰
            result.append(" 磁干扰");
        }
        if ((valveStatus & 0x10) == 0x10) { // 直通阀
            result.append(" 直通用气");
        }
        if ((valveStatus & 0x04) == 0x04) { // 欠压
            result.append(" 欠压");
        }
        if ((valveStatus & 0x02) == 0x02) { // 0x02 超大流量
            result.append(" 超大流量");
        }
        if ((valveStatus & 0x01) == 0x01) { // 0x01 超小流量
            result.append(" 超小流量");
        }
        if ((valveStatus & 0x08) == 0x08) { // 0x08关阀
            result.append(" 关阀");
        } else { // 0x08 开阀
            result.append(" 开阀");
        }
        return result.toString();
    }
}
