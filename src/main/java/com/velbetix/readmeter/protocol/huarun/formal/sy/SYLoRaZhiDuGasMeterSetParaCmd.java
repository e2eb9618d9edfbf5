/*
 * Builds the set-parameters command and parses the meter's reply. loadPara turns up to six map
 * entries into low-byte-first fields and records each one loaded as a bit in flag. coding lays the
 * flag and the fields after six date-time bytes in a 25-byte body and wraps it with the package
 * tool, whose command code the constructor set. decoding unwraps the reply into meter time and the
 * six parameter values. Bits are only ORed in and fields only overwritten, so a second loadPara on
 * the same instance adds to the first rather than replacing it.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

/**
 * <p>
 * 设置表参数命令 40995
 * </p>
 *
 */
public class SYLoRaZhiDuGasMeterSetParaCmd extends GatherMeterCmd {

    /**
     * 数据包装解包工具
     */
    private TSZhiDuNewPackageTool packageTool;
    /**
     * 智能表 命令解析工具
     */
    private SYLoRaZhiDuGasMeterCmdTool cmdTool;

    /**
     * 设置标志
     */
    private byte flag = 0;

    /**
     * 上传间隔
     */
    private byte[] uploadInterval = new byte[2];

    // 报警点
    private byte[] alertPoint = new byte[4];

    // 透支金额
    private byte[] overdraft = new byte[4];

    // 无计量阀门关闭时间
    private byte[] noMeasureValveCloseTime = new byte[2];

    // 单次最大流量时间
    private byte[] fluxMaxTime = new byte[2];

    // 单次最小流量时间
    private byte[] fluxMinTime = new byte[2];

    /**
     * <p>
     * 构造函数
     * </p>
     *
     * @param packageTool 数据包装解包工具
     */
    public SYLoRaZhiDuGasMeterSetParaCmd(TSZhiDuNewPackageTool packageTool) {
        // 设置命令码
        packageTool.setCmdCode(0xA023);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {

        // Resending encodes again from the current fields and flag.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // 组装报文
        byte[] NoHead = new byte[25];

        // 日期时间
        cmdTool.setDateTimeCommand(NoHead, 0);
        // Bit n of the flag is set in loadPara when field n is loaded, from bit 0 for the
        // upload interval to bit 5 for the minimum flux time. Fields that were not loaded are sent
        // as zero.
        NoHead[6] = flag;

        // 上传间隔
        for (int i = 0; i < uploadInterval.length; i++) {
            // Body offsets: 7-8 interval, 9-12 alert point, 13-16 overdraft, 17-18 no-measure
            // close time, 19-20 max flux time, 21-22 min flux time; bytes 23-24 of the 25-byte
            // body stay zero.
            NoHead[7 + i] = uploadInterval[i];
        }

        // 报警点
        for (int i = 0; i < alertPoint.length; i++) {
            NoHead[9 + i] = alertPoint[i];
        }

        // 透支金额
        for (int i = 0; i < overdraft.length; i++) {
            NoHead[13 + i] = overdraft[i];
        }

        // 无计量阀门关闭时间
        for (int i = 0; i < noMeasureValveCloseTime.length; i++) {
            NoHead[17 + i] = noMeasureValveCloseTime[i];
        }

        // 单次最大流量时间
        for (int i = 0; i < fluxMaxTime.length; i++) {
            NoHead[19 + i] = fluxMaxTime[i];
        }

        // 单次最小流量时间
        for (int i = 0; i < fluxMinTime.length; i++) {
            NoHead[21 + i] = fluxMinTime[i];
        }

        // The packed frame from the package tool is returned as is, so packing must already hold
        // this command's code.
        byte[] Send = packageTool.packing(NoHead); // 封装
        return Send;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // The meter type is checked before unpacking, so a mismatched meter fails without readData
        // being touched.
        if (!(meter instanceof SYLoRaZhiDuGasMeter)) {

            SceException sce = new SceException(this);
            sce.setExMsg("表具对象不匹配");
            throw sce;
        }
        SYLoRaZhiDuGasMeter syMeter = (SYLoRaZhiDuGasMeter) meter;

        readData = packageTool.unPacking(readData); // 解封装

        String sMeterTime = Conversion.HexByteToString(readData, 2, 6, "");
        sMeterTime = Conversion.FormatTime(sMeterTime, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");

        syMeter.setMeterTime(sMeterTime);
        syMeter.addParameters("MeterTime", sMeterTime);

        // Each reply field sits two bytes later than in the request body, with the interval at 9
        // instead of 7; the reply's set-flag byte is not read.
        syMeter.addParameters("UpLoadInterval", Conversion.HexByteToIntReverse(readData, 9, 2));
        // Money values come back in hundredths, so for example a raw 5000 becomes 50.0.
        syMeter.addParameters("AlertPoint", Conversion.HexByteToIntReverse(readData, 11, 4) / 100.0);
        syMeter.addParameters("Overdraft", Conversion.HexByteToIntReverse(readData, 15, 4) / 100.0);
        syMeter.addParameters("NoMeasureTime", Conversion.HexByteToIntReverse(readData, 19, 2));
        syMeter.addParameters("FluxMaxTime", Conversion.HexByteToIntReverse(readData, 21, 2));
        syMeter.addParameters("FluxMinTime", Conversion.HexByteToIntReverse(readData, 23, 2));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadPara(Object para) {

        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;

            // 上传间隔
            if (map.get("UploadInterval") != null && map.get("UploadInterval") instanceof Integer) {
                int iTemp = (Integer) map.get("UploadInterval");
                uploadInterval[0] = (byte) (iTemp & 0xFF);
                uploadInterval[1] = (byte) ((iTemp >> 8) & 0xFF);

                // The bit is set with OR, so loading again keeps it set.
                flag |= (1 << 0); // 需要置位
            }

            // 报警点
            if (map.get("AlertPoint") != null && map.get("AlertPoint") instanceof Double) {
                double dValue = (Double) map.get("AlertPoint");

                // Rounding, not truncation, gives hundredths: 12.34 * 100.0 is 1233.9999999999998
                // in floating point, and rounding gives 1234 where a cast would give 1233.
                int iValue = (int) Math.round(dValue * 100.0);
                alertPoint[0] = (byte) (iValue & 0xFF);
                alertPoint[1] = (byte) ((iValue >> 8) & 0xFF);
                alertPoint[2] = (byte) ((iValue >> 16) & 0xFF);
                alertPoint[3] = (byte) ((iValue >> 24) & 0xFF);

                flag |= (1 << 1); // 需要置位
            }

            // 透支金额
            if (map.get("Overdraft") != null && map.get("Overdraft") instanceof Double) {
                double dValue = (Double) map.get("Overdraft");

                // Converted the same way as the alert point; for example, 20.5 becomes 2050,
                // stored as 02 08 00 00.
                int iValue = (int) Math.round(dValue * 100.0);
                overdraft[0] = (byte) (iValue & 0xFF);
                overdraft[1] = (byte) ((iValue >> 8) & 0xFF);
                overdraft[2] = (byte) ((iValue >> 16) & 0xFF);
                overdraft[3] = (byte) ((iValue >> 24) & 0xFF);

                flag |= (1 << 2); // 需要置位
            }

            // 无计量阀门关闭时间
            if (map.get("NoMeasureTime") != null && map.get("NoMeasureTime") instanceof Integer) {
                // Only the low 16 bits go into the two bytes, as with the upload interval.
                int iTemp = (Integer) map.get("NoMeasureTime");
                noMeasureValveCloseTime[0] = (byte) (iTemp & 0xFF);
                noMeasureValveCloseTime[1] = (byte) ((iTemp >> 8) & 0xFF);

                flag |= (1 << 3); // 需要置位
            }

            // 单次最大流量时间
            if (map.get("FluxMaxTime") != null && map.get("FluxMaxTime") instanceof Integer) {
                // The value is stored low byte first, so 300 becomes 2C 01.
                int iTemp = (Integer) map.get("FluxMaxTime");
                fluxMaxTime[0] = (byte) (iTemp & 0xFF);
                fluxMaxTime[1] = (byte) ((iTemp >> 8) & 0xFF);

                flag |= (1 << 4); // 需要置位
            }

            // 单次最小流量时间
            if (map.get("FluxMinTime") != null && map.get("FluxMinTime") instanceof Integer) {
                int iTemp = (Integer) map.get("FluxMinTime");
                fluxMinTime[0] = (byte) (iTemp & 0xFF);
                fluxMinTime[1] = (byte) ((iTemp >> 8) & 0xFF);

                // Bit 5 is the highest bit this method sets, so bits 6 and 7 of the flag stay as
                // they were, zero for a new instance.
                flag |= (1 << 5); // 需要置位
            }
        }
    }
}
