/*
 * Reads a meter's ladder-price settings with function code 0x27 in a single package. The request
 * is an all-zero 41-byte frame. The reply lays out fixed fields in order: BCD meter number (bytes
 * 0 to 7), BCD user number (8 to 13), price version (14 to 15), time type (16) and BCD price start
 * date (17 to 20). These are followed by four prices alternating with three tier intervals, each
 * two bytes in hundredths. Every decoded field is written directly to the meter.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJEGatherMeterLadderPriceTotalValueCmd extends GatherMeterCmd {

    private BJJELoRaCmdPackage packageTool;

    public BJJEGatherMeterLadderPriceTotalValueCmd(BJJELoRaCmdPackage packageTool) {
        this.packageTool = packageTool;
        this.packageTool.setFunctionCode((byte) 0x27);
        packageNo = 0;
        packageCount = 1;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // A resend rebuilds the identical all-zero frame, because this command keeps no package
        // counter.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        byte[] result = new byte[41];
        for (int i = 0; i < result.length; i++) {
            result[i] = 0;
        }

        result = packageTool.packing(result);

        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // Replies are ignored until the meter is ready; past this point the meter must be a
        // BjMoney470CpuMeter or the cast fails.
        if (!BJJECmdTools.isReadyUnpacking(meter)) {
            return;
        }
        BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;

        readData = packageTool.unpacking(readData);
        // The last field ends at byte 34, so a frame must hold at least 35 bytes; anything shorter
        // is ignored.
        if (readData == null || readData.length < 35) {
            return;
        }

        bjMeter.setMeterNo(Conversion.BCDToString(readData, 0, 8));
        bjMeter.setUserNo(Conversion.BCDToString(readData, 8, 6));
        bjMeter.setPriceVerBytes(new byte[]{readData[14], readData[15]});
        bjMeter.setTimeType(readData[16]);
        bjMeter.setPriceStartDate(Conversion.BCDToString(readData, 17, 4));

        LadderPrice ladderPrice = new LadderPrice();
        try {
            // A raw value of 0x01F4 (500) becomes a price of 5.00.
            ladderPrice.addPrice(Conversion.HexByteToInt(readData, 21, 2) / 100f);
            ladderPrice.addInterval(Conversion.HexByteToInt(readData, 23, 2) / 100f);
            ladderPrice.addPrice(Conversion.HexByteToInt(readData, 25, 2) / 100f);
            ladderPrice.addInterval(Conversion.HexByteToInt(readData, 27, 2) / 100f);
            ladderPrice.addPrice(Conversion.HexByteToInt(readData, 29, 2) / 100f);
            ladderPrice.addInterval(Conversion.HexByteToInt(readData, 31, 2) / 100f);
            ladderPrice.addPrice(Conversion.HexByteToInt(readData, 33, 2) / 100f);
        } catch (SceException e) {
            e.printStackTrace();
        }
        bjMeter.setLadderPrice(ladderPrice);
    }
}
