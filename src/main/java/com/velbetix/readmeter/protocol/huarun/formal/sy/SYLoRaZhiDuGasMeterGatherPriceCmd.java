/*
 * Builds the 0xA024 request that reads an SY LoRa meter's price tables. The request carries only
 * the current BCD clock. decoding checks the meter type, unframes the reply, and stores the meter
 * type, status and formatted clock, the current and previous ladder price tables, and the start
 * date as meter parameters.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

public class SYLoRaZhiDuGasMeterGatherPriceCmd extends GatherMeterCmd {
    private TSZhiDuNewPackageTool packageTool;
    /**
     * byte2PriceSheet is static, so calls through this field resolve by type and do not use the
     * field's value.
     */
    private SYLoRaZhiDuGasMeterCmdTool cmdTool;

    public SYLoRaZhiDuGasMeterGatherPriceCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xA024);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[6];
        // The payload is only the six clock bytes written by the shared helper.
        SYLoRaZhiDuGasMeterCmdTool.setDateTimeCommand(result, 0);

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        if (!(meter instanceof SYLoRaZhiDuGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表具对象不匹配");
            throw sce;
        }

        SYLoRaZhiDuGasMeter syMeter = (SYLoRaZhiDuGasMeter)meter;

        // Framing errors propagate. Offsets below refer to the unframed payload.
        readData = this.packageTool.unPacking(readData);

        syMeter.addParameters("MeterType", Conversion.HexByteToString(readData, 2, 1, ""));
        syMeter.setMeterStatus(syMeter.getMeterState(readData[3]));
        syMeter.addParameters("MeterStatus", syMeter.getMeterState(readData[3]));

        // Six BCD bytes read as twelve digits in the yyyyMMddHHmm pattern and are reformatted to
        // yyyy-MM-dd HH:mm.
        String sMeterTime = Conversion.HexByteToString(readData, 4, 6, "");
        sMeterTime = Conversion.FormatTime(sMeterTime, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
        syMeter.setMeterTime(sMeterTime);
        syMeter.addParameters("MeterTime", sMeterTime);

        // Two 18-byte tables sit back to back at offsets 10 and 28, and the three start-date bytes
        // follow at offset 46.
        syMeter.addParameters("PirceSheet", this.cmdTool.byte2PriceSheet(ByteArrayTools.subBytes(readData, 10, 18)));//最新的价格表
        syMeter.addParameters("PriceSheetPre", this.cmdTool.byte2PriceSheet(ByteArrayTools.subBytes(readData, 28, 18)));//上一个阶梯价格表
        syMeter.addParameters("StartDate", Conversion.HexByteToString(readData, 46, 3, ""));
    }
}
