/*
 * Reads a meter's monthly usage volumes with function code 0x22 in a single package. The request
 * is an all-zero 41-byte frame. The reply is unpacked, and once the meter is ready BJJECmdTools
 * parses it into an array of monthly volumes that replaces the meter's array.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJEGatherMeterMonthCmd extends GatherMeterCmd {

    private BJJELoRaCmdPackage packageTool;
    /**
     * Holds the array most recently parsed from a reply; the same array is handed to the meter.
     */
    private int[] totalMonthUsedVolume;

    public BJJEGatherMeterMonthCmd(BJJELoRaCmdPackage packageTool) {
        this.packageTool = packageTool;
        this.packageTool.setFunctionCode((byte) 0x22);
        packageNo = 0;
        packageCount = 1;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // A resend rebuilds the same all-zero frame, because this command has only one package.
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
        if (!BJJECmdTools.isReadyUnpacking(meter)) {
            return;
        }
        BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;

        readData = packageTool.unpacking(readData);

        // Frames shorter than 36 bytes are ignored, leaving the monthly volumes as they were.
        if (null == readData || readData.length < 36) {
            return;
        }


        // All field parsing lives in BJJECmdTools, so any change to the reply layout belongs
        // there.
        totalMonthUsedVolume = BJJECmdTools.getTotalMonthUsedVolume(readData);

        bjMeter.setTotalMonthUsedVolume(totalMonthUsedVolume);
    }
}
