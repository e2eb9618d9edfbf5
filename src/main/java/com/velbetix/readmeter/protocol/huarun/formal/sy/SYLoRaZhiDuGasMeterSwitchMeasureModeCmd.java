/*
 * Builds and parses the command that switches this gas meter's measuring mode and resends its
 * account values. loadPara copies values from a parameter map into fixed-size byte fields, and
 * those fields stay on the instance. coding lays them into a 60-byte payload after a timestamp and
 * hands it to packageTool for framing under command code 0xA022. decoding unpacks the meter's
 * reply and records its fields on an SYLoRaZhiDuGasMeter. loadPara must run before coding for the
 * payload to carry caller values; a field it is not given keeps its earlier value or its zero
 * default, and the mode defaults to 0x10.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

/**
 * 燃气表切换气表运行模式设置
 *
 */
public class SYLoRaZhiDuGasMeterSwitchMeasureModeCmd extends GatherMeterCmd {

    /**
     * Frames outgoing payloads and unframes replies; the constructor fixes its command code.
     */
    private TSZhiDuNewPackageTool packageTool;
    /**
     * Supplies the timestamp writer used by coding and the price-sheet parser used by decoding.
     */
    private SYLoRaZhiDuGasMeterCmdTool cmdTool;
    private byte measureMode = 0x10;                //计算模式
    /**
     * Copied raw from a caller's byte array, while the other 4-byte fields are packed low byte
     * first from a number by loadPara.
     */
    private byte[] totalUsedValue = new byte[4];    //累计用气量
    private byte[] statisTotalUsedValue = new byte[4];  //统计累计用气量
    private byte[] rechargeValue = new byte[4];     //充值总量
    private byte[] totalUsedMoney = new byte[4];    //总用金额（累计购买金额）
    /**
     * Held as a magnitude in hundredths, low byte first, with the sign in the top bit of the last
     * byte.
     */
    private byte[] spareMoney = new byte[4];        //剩余金额（最高位,1:透支；0:正值）
    private byte[] rechargeCount = new byte[2];     //充值次数
    private byte[] balanceDate = new byte[2];       //结算日
    private byte[] startDate = new byte[3];         //开始日期
    /**
     * Filled from the first 18 bytes of an encoded LadderPrice.
     */
    private byte[] priceSheet = new byte[18];
    private byte[] alertPoint = new byte[4];        //报警点
    private byte[] overdraft = new byte[4];         //透支量

    /**
     * The command code is set on the tool before it is stored, so every frame packed through it
     * carries 0xA022.
     */
    public SYLoRaZhiDuGasMeterSwitchMeasureModeCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xA022);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Re-encodes from the current fields, so a resend runs setDateTimeCommand again but keeps
        // the same values.
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Payload layout: bytes 0-5 for the timestamp, 6 mode, 7-10, 11-14, 15-18, 19-22 and 23-26
        // four-byte values, 27-28 recharge count, 29-30 settlement day, 31-33 start date, 34-51
        // price sheet, 52-55 alert point, 56-59 overdraft.
        byte[] result = new byte[60];
        cmdTool.setDateTimeCommand(result, 0);   //设置本条命令上传时间

        result[6] = measureMode;    //计量模式

        for (int i = 0; i < totalUsedValue.length; i++) {
            result[7 + i] = totalUsedValue[i];  //累计用气量
        }

        for (int i = 0; i < statisTotalUsedValue.length; i++) {
            result[11 + i] = statisTotalUsedValue[i];  //统计累计用气量
        }

        for (int i = 0; i < rechargeValue.length; i++) {
            result[15 + i] = rechargeValue[i];  //充值总量
        }

        for (int i = 0; i < totalUsedMoney.length; i++) {
            result[19 + i] = totalUsedMoney[i]; //累计购买金额
        }

        for (int i = 0; i < spareMoney.length; i++) {
            result[23 + i] = spareMoney[i];     //剩余金额（负数时需要设置最高位）
        }

        for (int i = 0; i < rechargeCount.length; i++) {
            result[27 + i] = rechargeCount[i];      //充值次数
        }

        for (int i = 0; i < balanceDate.length; i++) {
            result[29 + i] = balanceDate[i];        //结算日
        }

        for (int i = 0; i < startDate.length; i++) {
            result[31 + i] = startDate[i];      //开始日期
        }

        for (int i = 0; i < priceSheet.length; i++) {
            result[34 + i] = priceSheet[i];     //价格表
        }

        for (int i = 0; i < alertPoint.length; i++) {
            result[52 + i] = alertPoint[i];     //报警点
        }

        for (int i = 0; i < overdraft.length; i++) {
            result[56 + i] = overdraft[i];      //透支量
        }

        // packing wraps the payload in a frame with the command code set in the constructor.
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // Only this meter type has the setters used below; any other type fails with an
        // SceException before any byte is read.
        if (!(meter instanceof SYLoRaZhiDuGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表具对象不匹配");
            throw sce;
        }

        SYLoRaZhiDuGasMeter syMeter = (SYLoRaZhiDuGasMeter) meter;
        // Offsets below apply to the unpacked reply, where each field sits two bytes later than in
        // the payload coding builds, e.g. the mode at 8 instead of 6.
        readData = packageTool.unPacking(readData);

        //表具时间
        String sMeterTime = Conversion.HexByteToString(readData, 2, 6, "");
        // The six bytes are expected as twelve digits in yyyyMMddHHmm order, reformatted with
        // separators.
        sMeterTime = Conversion.FormatTime(sMeterTime, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
        syMeter.setMeterTime(sMeterTime);
        syMeter.addParameters("MeterTime", sMeterTime);

        //气表运行模式
        syMeter.addParameters("MeasureMode", syMeter.getMeasureMode(readData[8]));

        //累计用气量（有F组成的数字）
        String value = Conversion.HexByteToString(readData, 9, 4, "");
        // A value containing F is skipped, so the meter keeps its previous total. Otherwise the
        // first digit is dropped and the remaining ones are parsed as decimal, e.g. 01234567
        // becomes 1234567.
        if (!value.contains("F")) {
            int iValue = Integer.valueOf(value.substring(1, value.length()));
            syMeter.setTotalUsedValue(iValue);
            syMeter.addParameters("TotalUsedValue", iValue);
        }

        //统计累计用气量
        syMeter.addParameters("StatisUsedValue", Conversion.HexByteToIntReverse(readData, 13, 4));

        //充值总量
        syMeter.addParameters("RechargeTotalValue", Conversion.HexByteToIntReverse(readData, 17, 4) / 100.0);

        //累计购买金额
        syMeter.addParameters("TotalUsedMoney", Conversion.HexByteToIntReverse(readData, 21, 4) / 100.0);

        //剩余金额
        double dSpareMoney = Conversion.HexByteToInt(new byte[]{(byte) (readData[28] & 0x7F), readData[27], readData[26], readData[25]}, 0, 4) / 100.0;
        // The magnitude is rebuilt from bytes 28 down to 25 with the sign bit masked off. E.g.
        // bytes 10 27 00 80 give 0x2710 = 10000, then 100.00, then -100.00 because bit 7 of byte
        // 28 is set.
        if ((readData[28] & 0x80) == 0x80) {
            dSpareMoney *= -1;
        }
        syMeter.addParameters("SpareMoney", dSpareMoney);

        //充值次数
        syMeter.addParameters("RechargeCount", Conversion.HexByteToIntReverse(readData, 29, 2));

        //结算日
        syMeter.addParameters("BlanceDate", Conversion.HexByteToString(readData, 31, 2, ""));

        //开始日期
        syMeter.addParameters("StartDate", Conversion.HexByteToString(readData, 33, 3, ""));

        //阶梯价格表
        syMeter.addParameters("PirceSheet", cmdTool.byte2PriceSheet(ByteArrayTools.subBytes(readData, 36, 18)));

        //报警点
        syMeter.addParameters("AlertPoint", Conversion.HexByteToIntReverse(readData, 54, 4) / 100.0);

        //透支量
        syMeter.addParameters("Overdraft", Conversion.HexByteToIntReverse(readData, 58, 4) / 100.0);
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            // Each key is applied only when it is present with the exact boxed type checked, so
            // e.g. an Integer under a Double key is ignored and the field keeps its value.
            Map<String, Object> map = (Map<String, Object>) para;
            byte[] temp;

            //计算模式
            if (map.get("MeasureMode") != null && map.get("MeasureMode") instanceof Byte) {
                measureMode = (byte) map.get("MeasureMode");
            }

            //累计用气量
            if (map.get("TotalUsedValue") != null && map.get("TotalUsedValue") instanceof byte[]) {
                temp = (byte[]) map.get("TotalUsedValue");
                // Copies from the start of the caller's array, at most four bytes; a shorter array
                // leaves the remaining bytes unchanged.
                for (int i = 0; i < Math.min(temp.length, totalUsedValue.length); i++) {
                    totalUsedValue[i] = temp[i];
                }
            }

            //统计累计用气量
            if (map.get("StatisTotalUsedValue") != null && map.get("StatisTotalUsedValue") instanceof Integer) {
                int iValue = (int) map.get("StatisTotalUsedValue");
                // Stored low byte first with no scaling, e.g. 1000 = 0x03E8 becomes E8 03 00 00.
                statisTotalUsedValue[0] = (byte) (iValue & 0xFF);
                statisTotalUsedValue[1] = (byte) ((iValue >> 8) & 0xFF);
                statisTotalUsedValue[2] = (byte) ((iValue >> 16) & 0xFF);
                statisTotalUsedValue[3] = (byte) ((iValue >> 24) & 0xFF);
            }

            //充值总量
            if (map.get("RechargeValue") != null && map.get("RechargeValue") instanceof Double) {
                double dValue = (double) map.get("RechargeValue");
                // Amounts are scaled to hundredths and rounded, e.g. 12.34 gives 1234 = 0x04D2,
                // stored as D2 04 00 00.
                int iValue = (int) Math.round(dValue * 100);
                rechargeValue[0] = (byte) (iValue & 0xFF);
                rechargeValue[1] = (byte) ((iValue >> 8) & 0xFF);
                rechargeValue[2] = (byte) ((iValue >> 16) & 0xFF);
                rechargeValue[3] = (byte) ((iValue >> 24) & 0xFF);
            }

            //累计购买金额
            if (map.get("TotalUsedMoney") != null && map.get("TotalUsedMoney") instanceof Double) {
                double dValue = (double) map.get("TotalUsedMoney");
                int iValue = (int) Math.round(dValue * 100);
                totalUsedMoney[0] = (byte) (iValue & 0xFF);
                totalUsedMoney[1] = (byte) ((iValue >> 8) & 0xFF);
                totalUsedMoney[2] = (byte) ((iValue >> 16) & 0xFF);
                totalUsedMoney[3] = (byte) ((iValue >> 24) & 0xFF);
            }

            //剩余金额
            if (map.get("SpareMoney") != null && map.get("SpareMoney") instanceof Double) {
                double dValue = (double) map.get("SpareMoney");
                // The absolute value is encoded and the sign goes into bit 7 of the top byte, e.g.
                // -5.5 gives 550 = 0x0226, stored as 26 02 00 80. The top byte is masked to 7
                // bits, so only 31 bits of magnitude are kept.
                int iValue = (int) Math.round(Math.abs(dValue) * 100);
                spareMoney[0] = (byte) (iValue & 0xFF);
                spareMoney[1] = (byte) ((iValue >> 8) & 0xFF);
                spareMoney[2] = (byte) ((iValue >> 16) & 0xFF);
                spareMoney[3] = (byte) (((iValue >> 24) & 0x7F) | (dValue < 0 ? 0x80 : 0));
            }

            //充值次数
            if (map.get("RechargeCount") != null && map.get("RechargeCount") instanceof Integer) {
                int iValue = (int) map.get("RechargeCount");
                rechargeCount[0] = (byte) (iValue & 0xFF);
                // Only the low 16 bits are kept, low byte first.
                rechargeCount[1] = (byte) ((iValue >> 8) & 0xFF);
            }

            //结算日期
            if (map.get("BalanceDate") != null && map.get("BalanceDate") instanceof String) {
                String sTemp = (String) map.get("BalanceDate");
                // An empty string leaves the field unchanged.
                if (!sTemp.equals("")) {
                    byte[] bTemp = Conversion.HexStringToByte(sTemp);
                    for (int i = 0; i < Math.min(bTemp.length, balanceDate.length); i++) {
                        // Bytes are copied right-aligned. A longer hex string keeps only its last
                        // bytes, and a shorter one leaves the leading bytes untouched, e.g. a
                        // single byte AB sets only the second byte.
                        balanceDate[balanceDate.length - 1 - i] = bTemp[bTemp.length - 1 - i];
                    }
                }
            }

            //开始日期
            if (map.get("StartDate") != null && map.get("StartDate") instanceof String) {
                String sTemp = (String) map.get("StartDate");
                if (!sTemp.equals("")) {
                    byte[] bTemp = Conversion.HexStringToByte(sTemp);
                    for (int i = 0; i < Math.min(bTemp.length, startDate.length); i++) {
                        startDate[startDate.length - 1 - i] = bTemp[bTemp.length - 1 - i];
                    }
                }
            }

            //阶梯价格表
            if (map.get("PriceSheet") != null && map.get("PriceSheet") instanceof LadderPrice) {
                LadderPrice lPrice = (LadderPrice) map.get("PriceSheet");
                // The sheet is encoded into a new array and its first 18 bytes are copied into the
                // field.
                temp = lPrice.coding(new byte[0]);
                addPricInfo(priceSheet, temp, 0);
            }

            //报警点
            if (map.get("AlertPoint") != null && map.get("AlertPoint") instanceof Double) {
                double dValue = (double) map.get("AlertPoint");
                int iValue = (int) Math.round(dValue * 100);
                alertPoint[0] = (byte) (iValue & 0xFF);
                alertPoint[1] = (byte) ((iValue >> 8) & 0xFF);
                alertPoint[2] = (byte) ((iValue >> 16) & 0xFF);
                alertPoint[3] = (byte) ((iValue >> 24) & 0xFF);
            }

            //透支量
            if (map.get("Overdraft") != null && map.get("Overdraft") instanceof Double) {
                double dValue = (double) map.get("Overdraft");
                int iValue = (int) Math.round(dValue * 100);
                overdraft[0] = (byte) (iValue & 0xFF);
                overdraft[1] = (byte) ((iValue >> 8) & 0xFF);
                overdraft[2] = (byte) ((iValue >> 16) & 0xFF);
                overdraft[3] = (byte) ((iValue >> 24) & 0xFF);
            }
        }
    }

    /**
     * 填入价格表信息
     */
    private void addPricInfo(byte[] returnDate, byte[] returnPriceDate, int index) {
        // Copies exactly 18 bytes, so the source needs at least 18 and the target 18 from index,
        // or the copy throws.
        for (int i = 0; i < 18; i++) {
            returnDate[index + i] = returnPriceDate[i];
        }
    }
}
