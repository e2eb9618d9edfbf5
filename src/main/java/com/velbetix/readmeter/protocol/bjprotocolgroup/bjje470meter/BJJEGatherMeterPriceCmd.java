/*
 * Reads a meter's price settings and the totals recorded when the price last changed, with
 * function code 0x26 in two packages. coding() alternates the package number 1, 2, 1 and waits a
 * second before package 2. decoding() fills the meter by package number. Package 1 ends with the
 * high byte of the total used at the price change, which it stores on the meter. Package 2 joins
 * that byte with seven more to form the full total, so package 1 must be decoded first.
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

public class BJJEGatherMeterPriceCmd extends GatherMeterCmd {

    private BJJELoRaCmdPackage packageTool;

    public BJJEGatherMeterPriceCmd(BJJELoRaCmdPackage packageTool) {
        this.packageTool = packageTool;
        this.packageTool.setFunctionCode((byte) 0x26);
        packageNo = 0;
        // With a count of 2, successive coding() calls produce package numbers 1, 2, 1, 2.
        packageCount = 2;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Delegates to coding(), which advances the package number, so a resend asks for the other
        // package.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        byte[] result = new byte[41];

        packageNo = packageNo % packageCount + 1;

        // Only package 2 waits one second, and that pause blocks the calling thread.
        if (packageNo > 1) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        result[0] = (byte) (packageNo & 0xFF);

        for (int i = 1; i < result.length; i++) {
            result[i] = 0;
        }

        result = packageTool.packing(result);

        return result;
    }
    /**
     * Keeps the total assembled from the last package 2 that was decoded; it is read nowhere else
     * in this class.
     */
    int totalValueTemp = 0;

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (!BJJECmdTools.isReadyUnpacking(meter)) {
            return;
        }
        BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;

        readData = packageTool.unpacking(readData);
        if (readData == null || readData.length < 1) {
            return;
        }

        // Byte 0 is the package number, so package-1 fields sit one byte later than in the
        // ladder-price command. Other values change nothing.
        switch (readData[0]) {
            case 0x01:
                // Package 1 reads up to byte 40, so it needs the full 41 bytes.
                if (readData.length < 41) {
                    return;
                }
                bjMeter.setMeterNo(Conversion.BCDToString(readData, 1, 8));
                bjMeter.setUserNo(Conversion.BCDToString(readData, 9, 6));
                bjMeter.setPriceVerBytes(new byte[]{readData[15], readData[16]});
                bjMeter.setTimeType(readData[17]);
                bjMeter.setPriceStartDate(Conversion.BCDToString(readData, 18, 4));

                LadderPrice ladPrice = new LadderPrice();

                try {
                    // The first tier price doubles as the meter's current price.
                    bjMeter.setPrice(Conversion.HexByteToInt(readData, 22, 2) / 100f);
                    ladPrice.addPrice(Conversion.HexByteToInt(readData, 22, 2) / 100f);
                    // Intervals are stored as raw integers, unlike the ladder-price command, which
                    // divides its intervals by 100.
                    ladPrice.addInterval(Conversion.HexByteToInt(readData, 24, 2));
                    ladPrice.addPrice(Conversion.HexByteToInt(readData, 26, 2) / 100f);
                    ladPrice.addInterval(Conversion.HexByteToInt(readData, 28, 2));
                    ladPrice.addPrice(Conversion.HexByteToInt(readData, 30, 2) / 100f);
                    ladPrice.addInterval(Conversion.HexByteToInt(readData, 32, 2));
                    ladPrice.addPrice(Conversion.HexByteToInt(readData, 34, 2) / 100f);
                } catch (SceException e) {
                    e.printStackTrace();
                }

                bjMeter.setLadderPrice(ladPrice);
                // Bytes 36 to 39 hold the BCD start date of the price change.
                bjMeter.setStartDateOnPriceVerChange(Conversion.BCDToString(readData, 36, 4));
                // Only the high byte arrives here; the second package supplies the rest
                bjMeter.setTotalUsedOnChangePrice(Conversion.HexByteToInt(readData, 40, 1));
                break;
            case 0x02:
                // Package 2 reads up to byte 28, so it needs at least 29 bytes.
                if (readData.length < 29) {
                    return;
                }
                // The cast keeps only the low eight bits of the stored value. That value is the
                // high byte from package 1 only if package 1 was decoded since the last package 2.
                totalValueTemp = Conversion.HexByteToInt(new byte[]{(byte) bjMeter.getTotalUsedOnChangePrice(), readData[1], readData[2], readData[3], readData[4],
                    readData[5], readData[6], readData[7]});
                bjMeter.setTotalUsedOnChangePrice(totalValueTemp);
                // The division by 1f only converts the integer to a float and does not scale it.
                bjMeter.setTotalMoneyOnChangePrice(Conversion.HexByteToInt(readData, 8, 8)/1f);
                bjMeter.setSpareOnChangePrice(Conversion.HexByteToInt(readData, 16, 8));
                // Bytes 24 and 25 are skipped, and the ladder total is taken from the three bytes
                // at 26 to 28.
                bjMeter.setLadderTotalUseValue(Conversion.HexByteToInt(readData, 26, 3));
                break;
            default:
                break;
        }

    }
}
