/*
 * Sets a gas meter's base reading and flip data, then reads back what the meter reports after the
 * change. loadPara turns the caller's values into a 3-byte base value, a flip flag and a flip
 * count. coding packs these five bytes with the package tool, whose command code the constructor
 * sets. decoding unpacks the reply into the meter time, the base value before the change, the new
 * total and the new flip count, writing them to the meter object and to its first parameter map.
 * Until loadPara has run, coding sends zeros.
 */
package com.velbetix.readmeter.protocol.huarun.pulse;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

//电表与气表同步指令（0xa01b）：设置表基值
public class HuaRunGasMeterPulseElectricalSynchronousCmd extends GatherMeterCmd {
    private TSZhiDuNewPackageTool packageTool;

    private byte[] meterBaseValue = new byte[3];//表基值，0.01m³，低字节在前
    private byte flipFlag;//是否翻转
    private byte flipCount;//翻转圈数

    public HuaRunGasMeterPulseElectricalSynchronousCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xa01b);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // The data area is exactly 5 bytes: base value bytes 0 to 2, then the flip flag, then the
        // flip count.
        byte[] result = new byte[5];
        result[0] = meterBaseValue[0];
        result[1] = meterBaseValue[1];
        result[2] = meterBaseValue[2];
        result[3] = flipFlag;
        result[4] = flipCount;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        readData = packageTool.unPacking(readData);
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        // The meter's command type is set before any field is parsed.
        tsMeter.setCmdType(getCmdType().toString());
        // The meter must already hold at least one parameter map. The decoded values are added to
        // that map and replace earlier ones under the same keys.
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);

        // 表计时间 yyyyMMddHHmm
        tsMeter.setMeterTime(Conversion.HexByteToString(readData, 2, 6, ""));
        para.put("MeterTime", tsMeter.getMeterTime());
        // 变化前表基值
        para.put("BaseValueBefore", Conversion.HexByteToIntReverse(readData, 8, 3) / 100.0);
        // 变化后累计用量
        tsMeter.setTotalUsedValue(Conversion.HexByteToIntReverse(readData, 11, 3) / 100f);
        para.put("TotalUsedValue", Conversion.HexByteToIntReverse(readData, 11, 3) / 100.0);
        // 变化后翻转圈数
        para.put("FlipCountAfter", readData[14] & 0xFF);
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (map.get("meterBaseNum") instanceof Double) {
                // Scaling to hundredths is rounded. For example, 1234.56 becomes 123456, which is
                // 0x01E240 and is stored as 40 E2 01. Values above 0xFFFFFF lose their high bits.
                int iTemp = (int) Math.round((Double) map.get("meterBaseNum") * 100);
                meterBaseValue[0] = (byte) (iTemp & 0xFF);
                meterBaseValue[1] = (byte) ((iTemp >> 8) & 0xFF);
                meterBaseValue[2] = (byte) ((iTemp >> 16) & 0xFF);
            }
            // A value of another type, or a missing key, is skipped and keeps the previous field
            // value. The flag must be a Byte and the count an Integer.
            if (map.get("setFlag") instanceof Byte)
                flipFlag = (Byte) map.get("setFlag");
            if (map.get("turnTimes") instanceof Integer)
                flipCount = (byte) ((Integer) map.get("turnTimes") & 0xFF);
        }
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.ElectricalSynchronous;
    }
}
