/*
 * Reads a meter's total usage and 60 daily cumulative values in five numbered packages. Each
 * coding() call asks for the next package, from 1 to 5 and then back to 1, and records that number
 * in packageNo. decoding() switches on packageNo, so each reply must be decoded before the next
 * coding() call. Two daily values are split across packages. Package 2 puts a partial value into
 * slot 25 that package 3 completes, and package 3 does the same with slot 39 for package 4. The
 * packages therefore have to arrive in order.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjremote;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BJRemoteValveMeter;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

/**
 * 北京远传表抄表命令<br>
 * 分包读取总用量及日累计量
 */
public class BJRemoteGatherMeterDayCmd extends GatherMeterCmd {

    private BJRemoteCmdHelper cmdHelper;


    public BJRemoteGatherMeterDayCmd(String deviceNo,
                                     String noteNo) throws SceException {
        super(deviceNo, noteNo);

        this.packageNo = 0;

        cmdHelper = new BJRemoteCmdHelper(deviceNo, noteNo,
                (byte) 0x15, (byte) 0x51);

        this.packageCount = 5;
    }

    @Override
    public int getCmdPackageCount() {
        return this.packageCount;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // reCoding() asks for the package after packageNo but does not advance it. Starting from 0
        // it asks for 1, and from 5 it asks for 1 again.
        int packageNoTemp = packageNo % packageCount + 1;
        byte[] dataField = new byte[]{(byte) packageNoTemp};
        byte[] result = cmdHelper.createCmdCode(dataField);

        return result;
    }

    /**
     * Copies dayCount 3-byte values, beginning at start, into the meter's daily array from slot
     * listPlace on. The array needs at least 60 slots.
     */
    private void getDayCumulantValue(
            BJRemoteValveMeter meter, int listPlace, byte[] readData, int start, int dayCount) {
        for (int i = 0; i < dayCount; i++) {
            int value = Conversion.HexByteToInt(readData, start + 3 * i, 3);
            meter.getDatCumulantValue()[listPlace + i] = value;
        }
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = this.reCoding();
        // packageNo is moved to the number just requested, which is the case decoding() will use
        // for the reply.
        this.packageNo = packageNo % packageCount + 1;
        Log.i("BJRemoteGatherMeter_coding调用", String.valueOf(packageNo));
        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (null == meter) {
            return;
        }

        if (!(meter instanceof BJRemoteValveMeter)) {
            return;
        }

        if (readData == null) {
            return;
        }

        BJRemoteValveMeter bjMeter = (BJRemoteValveMeter) meter;


        switch (this.packageNo) {
            case 1:
                // A reply that is too short is skipped without touching the meter.
                if (readData.length < 61) {
                    break;
                }
                cmdHelper.getMeterTimeFromData(readData,
                        bjMeter);

                // 总用量
                bjMeter.setTotalUsed(Conversion.HexByteToInt(
                        readData, 18, 3)
                        + (readData[21] / 100.0f));
                Log.i("TotalUsed整数部分", Conversion.HexByteToInt(
                        readData, 18, 3));
                Log.i("TotalUsed小数部分", readData[21] / 100.0f);

                bjMeter.setMeterStatus(readData[22]);

                bjMeter.setDayCumulantNoncePlace(readData[23]);

                for (int i = 24; i < 28; i++) {
                    // Bytes that read 0xFF in the start date are set to 0x00 before the BCD
                    // conversion.
                    if (readData[i] == (byte) 0xFF) {
                        readData[i] = 0x00;
                    }
                }

                bjMeter.setDayCumulantStartDate(Conversion.BCDToString(
                        readData, 24, 4));

                // 11 values from bytes 28 to 60 fill slots 0 to 10.
                getDayCumulantValue(bjMeter, 0, readData, 28, 11);
                break;
            case 2:
                if (readData.length < 61) {
                    break;
                }
                // 14 values from bytes 18 to 59 fill slots 11 to 24.
                getDayCumulantValue(bjMeter, 11, readData, 18, 14);
                // 第25个值跨包，此处为高字节
                bjMeter.getDatCumulantValue()[25] = readData[60] & 0xFF;
                break;
            case 3:
                if (readData.length < 61) {
                    break;
                }
                // The high byte from package 2 is joined with 2 more bytes. For example, 0x01 then
                // 0x00 0x02 gives 65536+2 = 65538.
                bjMeter.getDatCumulantValue()[25] = bjMeter.getDatCumulantValue()[25] * 256 * 256
                        + Conversion.HexByteToInt(readData, 18, 2);
                Log.i("DatCumulantValue[25]",
                        bjMeter.getDatCumulantValue()[25]);

                getDayCumulantValue(bjMeter, 26, readData, 20, 13);
                // Slot 39 first gets the top two of its three bytes, and package 4 adds the last
                // one.
                bjMeter.getDatCumulantValue()[39] = Conversion.HexByteToInt(
                        readData, 59, 2);
                break;
            case 4:
                if (readData.length < 61) {
                    break;
                }
                // Shifts the stored two bytes up by one byte and adds byte 18, completing slot 39.
                bjMeter.getDatCumulantValue()[39] = bjMeter.getDatCumulantValue()[39] * 256 + (readData[18] & 0xFF);

                Log.i("DatCumulantValue[39]",
                        bjMeter.getDatCumulantValue()[39]);

                // 14 values from bytes 19 to 60 fill slots 40 to 53.
                getDayCumulantValue(bjMeter, 40, readData, 19, 14);
                break;
            case 5:
                if (readData.length < 36) {
                    break;
                }
                // The last 6 values, bytes 18 to 35, fill slots 54 to 59. That is why 36 bytes are
                // enough for this package.
                getDayCumulantValue(bjMeter, 54, readData, 18, 6);
                break;
        }
    }
}
