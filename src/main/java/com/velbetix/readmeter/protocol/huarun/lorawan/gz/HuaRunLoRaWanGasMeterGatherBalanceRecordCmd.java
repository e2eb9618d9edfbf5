package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * LoRaWan读取结算记录
 */
public class HuaRunLoRaWanGasMeterGatherBalanceRecordCmd extends GatherMeterCmd {

    private byte codeCmd = (byte)0x2A;

    private BasePackageTool packageTool;

    private byte bDataType = 0;
    /**
     * Must hold at least 3 bytes, because loadPara can replace it with any byte array.
     */
    private byte[] bBalanceDate = new byte[3];

    public HuaRunLoRaWanGasMeterGatherBalanceRecordCmd(BasePackageTool packageTool) {
        super();
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // The request is the data-type byte followed by the three date bytes.
        byte[] result = new byte[4];

        result[0] = bDataType;
        result[1] = bBalanceDate[0];
        result[2] = bBalanceDate[1];
        result[3] = bBalanceDate[2];

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData , BaseMeter meter) throws SceException {

        byte[] data = packageTool.unPacking(readData);

        if(!(meter instanceof HuaRunLoRaWanGZGasMeter))
        {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }

        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;

        hrMeter.addPara("BalanceDataType", data[0]);
        // The record date is bytes 1-3 as six hex digits, prefixed with "20".
        hrMeter.addPara("BalanceRecordDate", "20" + Conversion.HexByteToString(new byte[]{ data[1],data[2],data[3]},3,""));

        String sValue = Conversion.HexByteToString(new byte[]{data[4],data[5],data[6],data[7]},4,"");

        // Hex text that is not decimal leaves BalanceUsedValue unset; the rest of the record is
        // kept.
        if (!sValue.matches(".*[a-zA-z].*")) {
            hrMeter.addPara("BalanceUsedValue", Integer.valueOf(sValue) / 100D);
        }

        // The status bytes are passed with byte 9 first and byte 8 second.
        hrMeter.addPara("BalanceMeterStatus", hrMeter.getMeterState(new byte[]{ data[9] ,data[8]}));
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map != null && map.size() > 0) {

                // Only a boxed Byte is accepted. An Integer is ignored and the previous type is
                // kept.
                if (map.get("BalanceDataType") != null && map.get("BalanceDataType") instanceof Byte)
                {
                    bDataType = (byte)map.get("BalanceDataType");

                }

                if (map.get("BalanceRecordDate") != null && map.get("BalanceRecordDate") instanceof byte[])
                {
                    bBalanceDate = (byte[])map.get("BalanceRecordDate");
                }
            }
        }
    }
}
