/*
 * Parses the gas meter's scheduled upload into the first parameter map of a TSZhiDuMeterNew.
 * decoding reads the barcode from clear bytes 2-5 and decrypts the rest with the meter's key. It
 * then reads status, battery, meter time, volumes and money amounts at fixed offsets of the
 * decrypted block. coding returns null because this frame is only received.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

/**
 * 燃气表定时上送数据
 *
 */
public class SYLoRaZhiDuGasMeterUploadCmd extends UpLoadCmd {

    private TSZhiDuNewPackageTool packageTool;

    @Override
    public byte[] coding() throws SceException {
        return null;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // The meter must be a TSZhiDuMeterNew whose parameter list already holds a map at index 0;
        // results go into that map and some onto the meter.
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;

        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);

        // Bytes 2-5 are reversed before conversion, so the barcode reads from byte 5 down to byte
        // 2.
        para.put("BARCODE", Conversion.HexByteToString(new byte[]{readData[5], readData[4], readData[3], readData[2]}, 4, ""));

        // Decrypts from offset 6 up to but not including the last byte, with spaces removed from
        // the key; every offset below refers to this decrypted block.
        readData = TSZhiDuNewCmdTools.deEncrypt(ByteArrayTools.subBytes(readData, 6, readData.length - 7), tsMeter.getKey().replace(" ", ""));
        //表具状态
        String state = tsMeter.getMeterState(readData[0]);
        tsMeter.setMeterStatus(state);
        para.put("MeterStatus", state);

        //电池电压
        para.put("BatteryPow", String.format("%.1f", readData[1] / 10.0f) + "V");

        //表具时间
        tsMeter.setMeterTime("20" + Conversion.HexByteToString(new byte[]{readData[2], readData[3], readData[4], readData[5], readData[6]}, 5, ""));

        //累计用气量
        para.put("TotalUsedValue", Integer.valueOf(Conversion.HexByteToString(new byte[]{readData[7], readData[8], readData[9], readData[10]}, 4, "")));

        //余量
        String bance = Conversion.HexByteToString(new byte[]{readData[11], readData[12], readData[13], readData[14]}, 4, "");
        // The first digit is dropped, and any F marks the balance as unreadable, which is reported
        // as 0.
        bance = bance.substring(1, bance.length());
        if(bance.contains("F")){
            bance = "0";
        }
        para.put("BlanceDateValue",Integer.valueOf(bance));
        //冻结时间
        para.put("FreezeGTime", Conversion.HexByteToString(new byte[]{readData[15], readData[16]}, 2, ""));

        //充值总量
        byte[] rechargeTotalValue = new byte[]{readData[20], readData[19], readData[18], readData[17]};
        // Amounts arrive low byte first in hundredths, e.g. D2 04 00 00 gives 12.34.
        para.put("RechargeTotalValue", Conversion.HexByteToInt(rechargeTotalValue) / 100.0);

        //累计购买金额
        byte[] totalUsedMoney = new byte[]{readData[24], readData[23], readData[22], readData[21]};
        para.put("TotalUsedMoney", Conversion.HexByteToInt(totalUsedMoney) / 100.0);

        //剩余金额(有符号)
        byte[] spareMoney = new byte[]{(byte) (readData[28] & 0x7F), readData[27], readData[26], readData[25]};
        // Bit 7 of byte 28 is the sign and is masked out of the magnitude before conversion.
        if((readData[28] & 0x80) == 0x80){
            para.put("SpareMoney", -Conversion.HexByteToInt(spareMoney) / 100.0);
        }else{
            para.put("SpareMoney", Conversion.HexByteToInt(spareMoney) / 100.0);
        }


        //充值次数
        byte[] RechargeCount = new byte[]{readData[30], readData[29]};
        para.put("RechargeCount", Conversion.HexByteToInt(RechargeCount));
    }
}
