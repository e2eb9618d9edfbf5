/*
 * Builds the recharge command and parses the meter's reply. loadPara copies the recharge count
 * flag, count, position, amount and area from a map into byte fields. coding lays these fields
 * after six date-time bytes in a 28-byte body and wraps it with the package tool, whose command
 * code the constructor set. decoding unwraps the reply into meter time, recharge counters and
 * signed remaining money, stored as meter parameters. Fields missing from the map keep their
 * previous values, which start at zero.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.RechargeCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

public class SYLoRaZhiDuGasMeterRechargeCmd extends RechargeCmd {
    /**
     * 数据包装解包工具
     */
    private TSZhiDuNewPackageTool packageTool;
    /**
     * 智能表 命令解析工具
     */
    private SYLoRaZhiDuGasMeterCmdTool cmdTool;

    /**
     * 充值次数标志
     */
    private byte rechargeCountFlag;

    /**
     * 充值次数，低位在前
     */
    private byte[] rechargeCount = new byte[2];

    /**
     * 充值位置
     */
    private byte rechargePos;

    /**
     * 充值金额，高位在后
     */
    private byte[] rechargeValue = new byte[4];

    // 表地区
    private byte[] rechargeArea = new byte[14];

    /**
     * <p>
     * 构造函数
     * </p>
     *
     * @param packageTool 数据包装解包工具
     */
    public SYLoRaZhiDuGasMeterRechargeCmd(TSZhiDuNewPackageTool packageTool) {
        // 设置命令码
        packageTool.setCmdCode(0xA021);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {

        // Resending encodes again from the current fields, so a loadPara call in between changes
        // what is resent.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // 组装报文
        byte[] NoHead = new byte[28];

        // 日期时间
        cmdTool.setDateTimeCommand(NoHead, 0);
        // Body layout: 0-5 date-time, 6 count flag, 7-8 count, 9 position, 10-13 amount, 14-27
        // area; 14 plus the 14 area bytes fills the 28 bytes exactly.
        NoHead[6] = rechargeCountFlag;
        NoHead[7] = rechargeCount[0];
        NoHead[8] = rechargeCount[1];
        NoHead[9] = rechargePos;
        NoHead[10] = rechargeValue[0];
        NoHead[11] = rechargeValue[1];
        NoHead[12] = rechargeValue[2];
        NoHead[13] = rechargeValue[3];

        // Area bytes that loadPara never supplied are sent as zero.
        for (int i = 0; i < rechargeArea.length; i++) {
            NoHead[14 + i] = rechargeArea[i];
        }

        byte[] Send = packageTool.packing(NoHead); // 封装
        return Send;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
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

        // Reply offsets after unpacking: 8 case flag, 9-10 recharge count, 11-14 total recharged
        // in hundredths, 15-18 remaining money.
        syMeter.addParameters("RechargeCaseFlag", readData[8]);
        syMeter.addParameters("RechargeCount", Conversion.HexByteToIntReverse(readData, 9, 2));
        // The raw total is in hundredths, so for example 12345 becomes 123.45.
        syMeter.addParameters("RechargeTotalValue", Conversion.HexByteToIntReverse(readData, 11, 4) / 100.0);
        // 低31位为数值，最高位为正负符号，小数点2位
        double dSpareMoney = Conversion.HexByteToInt(
                new byte[]{(byte) (readData[18] & 0x7F), readData[17], readData[16], readData[15]}, 0, 4) / 100.0;
        // Remaining money is sign and magnitude, not two's complement. The array puts byte 18
        // first and masks out its sign bit. For example, bytes 15-18 of 10 27 00 80 give magnitude
        // 0x2710 = 10000, which is 100.00, and the set bit here makes it -100.00.
        if ((readData[18] & 0x80) == 0x80) {
            dSpareMoney = dSpareMoney * -1;
        }
        syMeter.addParameters("SpareMoney", dSpareMoney);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadPara(Object para) {

        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;

            // Each key is used only when its value has the exact boxed type tested; for example, a
            // Short or Long under RechargeCount is ignored.
            if (map.get("RechargeCountFlag") != null && map.get("RechargeCountFlag") instanceof Byte) {
                rechargeCountFlag = (byte) map.get("RechargeCountFlag");
            }

            if (map.get("RechargeCount") != null && map.get("RechargeCount") instanceof Integer) {
                int iTemp = (Integer) map.get("RechargeCount");
                // Stored low byte first, and bits above 16 are dropped; for example, 0x10203 is
                // stored as 03 02.
                rechargeCount[0] = (byte) (iTemp & 0xFF);
                rechargeCount[1] = (byte) ((iTemp >> 8) & 0xFF);
            }
            // Only the low 8 bits of the position are kept, so 300 is sent as 44.
            if (map.get("RechargePos") != null && map.get("RechargePos") instanceof Integer) {
                int iTemp = (Integer) map.get("RechargePos");
                rechargePos = (byte) (iTemp & 0xFF);
            }
            if (map.get("RechargeValue") != null && map.get("RechargeValue") instanceof Integer) {
                int iTemp = (Integer) map.get("RechargeValue");
                // The amount is split low byte first over four bytes, and a negative value keeps
                // its two's complement bytes.
                rechargeValue[0] = (byte) (iTemp & 0xFF);
                rechargeValue[1] = (byte) ((iTemp >> 8) & 0xFF);
                rechargeValue[2] = (byte) ((iTemp >> 16) & 0xFF);
                rechargeValue[3] = (byte) ((iTemp >> 24) & 0xFF);
            }
            if (map.get("RechargeArea") != null && map.get("RechargeArea") instanceof byte[]) {
                byte[] temp = (byte[]) map.get("RechargeArea");

                // At most 14 bytes are copied. A shorter array leaves the remaining bytes from
                // earlier loads, or zero, and a longer one is cut off.
                for (int i = 0; i < Math.min(temp.length, rechargeArea.length); i++) {
                    rechargeArea[i] = temp[i];
                }
            }

        }
    }
}
