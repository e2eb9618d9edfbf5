/*
 * Builds the meter initialize command and parses the meter's reply. loadPara can set a one-byte
 * init flag from a map. coding puts six date-time bytes from cmdTool and that flag into a 7-byte
 * body, then wraps it with the package tool. decoding unwraps the reply and stores meter time,
 * status, battery voltage and total usage on the meter. The constructor sets the command code on
 * the package tool before keeping it, so both directions use that code.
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
 * 表具初始化命令 40960
 * </p>
 *
 */
public class SYLoRaZhiDuGasMeterInitialize extends GatherMeterCmd {

    /**
     * 数据包装解包工具
     */
    private TSZhiDuNewPackageTool packageTool;
    /**
     * 智能表 命令解析工具
     */
    private SYLoRaZhiDuGasMeterCmdTool cmdTool;

    /**
     * 初始化标志
     */
    private byte flag = 0;

    /**
     * <p>
     * 构造函数
     * </p>
     *
     * @param packageTool 数据包装解包工具
     */
    public SYLoRaZhiDuGasMeterInitialize(TSZhiDuNewPackageTool packageTool) {
        // 设置命令码
        packageTool.setCmdCode(0xA000);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {

        // Resending does not reuse an earlier frame; it encodes again from the current fields.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // 组装报文
        byte[] NoHead = new byte[7];

        // 日期时间
        cmdTool.setDateTimeCommand(NoHead, 0);
        // The flag stays 0 unless loadPara received a Byte under IntiFlag, so loadPara must run
        // before coding for a non-zero flag to be sent.
        NoHead[6] = flag;

        byte[] Send = packageTool.packing(NoHead); // 封装
        return Send;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // The meter type is checked before unpacking, so a wrong meter fails without readData
        // being touched.
        if (!(meter instanceof SYLoRaZhiDuGasMeter)) {

            SceException sce = new SceException(this);
            sce.setExMsg("表具对象不匹配");
            throw sce;
        }
        SYLoRaZhiDuGasMeter syMeter = (SYLoRaZhiDuGasMeter) meter;

        readData = packageTool.unPacking(readData); // 解封装

        // The six bytes from index 2 give twelve characters matching yyyyMMddHHmm, and these are
        // reformatted for display.
        String sMeterTime = Conversion.HexByteToString(readData, 2, 6, "");
        sMeterTime = Conversion.FormatTime(sMeterTime, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");

        syMeter.setMeterTime(sMeterTime);
        syMeter.addParameters("MeterTime", sMeterTime);

        // 表状态
        syMeter.setMeterStatus(syMeter.getMeterState(readData[8]));
        // The state byte at index 8 is mapped twice by getMeterState, once for the field and once
        // for the parameter.
        syMeter.addParameters("MeterStatus", syMeter.getMeterState(readData[8]));

        // 电池电压
        syMeter.addParameters("BatteryPow", String.format("%.1f", readData[9] / 10f) + "V");

        // 总用量
        String value = Conversion.HexByteToString(readData, 10, 4, "");
        if (!value.matches(".*[a-zA-Z].*")) { // 不含字母时才解析，首位不计入

            // For example, the text 00001234 becomes 0001234, which parses to 1234.
            syMeter.setTotalUsedValue(Integer.valueOf(value.substring(1, value.length())));
            syMeter.addParameters("TotalUsedValue", Integer.valueOf(value.substring(1, value.length())));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadPara(Object para) {

        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;

            // 初始化标志
            if (map.get("IntiFlag") != null && map.get("IntiFlag") instanceof Byte) {
                // Any other type under IntiFlag, such as an Integer, is ignored and the earlier
                // flag is kept.
                flag = (byte) map.get("IntiFlag");
            }
        }
    }
}
