/*
 * Reads a frozen settlement record. loadPara picks the record type and date, coding packs them as
 * a four-byte payload under command code 0x0E, and decoding unwraps the reply into the record's
 * type, date, accumulated value and status. Values set by loadPara stay in the fields, so later
 * coding calls reuse them.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * @功能：读取表冻结数据命令
 */
public class HuaRunLoRaWanGasMeterGatherBalanceRecordCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x0E;
    private byte bDataType = 0x00;                         //0x00:读取结算周期表数据；0x01:读取结算日表数据
    private byte[] bBalanceDate = new byte[3];            //年月日

    /**
     * @param packageTool 包装工具类
     */
    public HuaRunLoRaWanGasMeterGatherBalanceRecordCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[4];
        result[0] = bDataType;
        // bBalanceDate needs at least three elements; a shorter array from loadPara throws
        // ArrayIndexOutOfBoundsException here.
        result[1] = bBalanceDate[0];
        result[2] = bBalanceDate[1];
        result[3] = bBalanceDate[2];
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            // The reply needs at least ten bytes: one type byte, three date bytes, four value
            // bytes and two status bytes. The two status bytes are swapped before getMeterState
            // reads them.
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //      1、读表数据类型	1	0x00:读取结算周期表数据；0x01:读取结算日表数据
            hrMeter.addPara("BalanceDataType", data[0]);
            //        2、表记录结算日期
            hrMeter.addPara("BalanceRecordDate", "20" + Conversion.HexByteToStringReverse(new byte[]{data[1], data[2], data[3]}));
            //        3、积算值	4	小端模式
            String sValue = Conversion.HexByteToStringReverse(new byte[]{data[4], data[5], data[6], data[7]});
            // The four little-endian bytes are reversed into eight hex digits and the first digit
            // is dropped. For example, 45 23 01 00 gives 00012345, then 0012345, which is parsed
            // as decimal 12345 and stored as 123.45.
            sValue = sValue.substring(1, sValue.length());
            // Any digit A to F leaves the value out; the rest of the record is still kept.
            try {
                int iValue = Integer.valueOf(sValue);
                hrMeter.addPara("BalanceUsedValue", iValue / 100.0);
            } catch (NumberFormatException e) {
                // 积算值无效，不记录
            }
            //        4、表状态	2	小端模式
            hrMeter.addPara("BalanceMeterStatus", hrMeter.getMeterState(new byte[]{data[9], data[8]}));
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map != null && map.size() > 0){
                // The type must arrive as a Byte; an Integer such as 1 is ignored and the previous
                // type is kept.
                if (map.get("BalanceDataType") != null && map.get("BalanceDataType") instanceof Byte){
                    bDataType = (Byte) map.get("BalanceDataType");
                }
                if (map.get("BalanceRecordDate") != null && map.get("BalanceRecordDate") instanceof byte[]){
                    // The caller's array is kept by reference, so changing it later changes what
                    // coding sends.
                    bBalanceDate = (byte[]) map.get("BalanceRecordDate");
                }
            }
        }
    }
}
