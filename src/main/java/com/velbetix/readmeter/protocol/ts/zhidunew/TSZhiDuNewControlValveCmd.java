/*
 * Sends a one-byte valve command and reads back the meter state. coding writes 0x55 for an on
 * movement and 0xAA for every other movement, and the package tool frames it. decoding unpacks the
 * reply, converts byte 2 through the meter's getMeterState, and stores the result as both the
 * meter status and the MeterStatus parameter. An unpack failure is printed and the meter is left
 * unchanged.
 */
package com.velbetix.readmeter.protocol.ts.zhidunew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.EValveMovement;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

public class TSZhiDuNewControlValveCmd extends ControlValveCmd {
    /**
     * Protected, so subclasses pack and unpack with the same tool.
     */
    protected TSZhiDuNewPackageTool packageTool;

    public TSZhiDuNewControlValveCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xa017);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[1];
        // Any movement other than on, including a null movement, falls through to the 0xAA byte.
        if (getValveMovement() == EValveMovement.on)
            result[0] = 0X55;
        else
            result[0] = (byte)0xaa;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            readData = packageTool.unPacking(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }
        TSZhiDuMeterNew tsMeter = (TSZhiDuMeterNew) meter;
        tsMeter.setCmdType(getCmdType().toString());
        Map<String, Object> para = (Map<String, Object>) tsMeter.getParameters().get(0);
        // Byte 2 of the unpacked reply is the state byte, so a reply shorter than three bytes
        // throws ArrayIndexOutOfBoundsException here.
        tsMeter.setMeterStatus(tsMeter.getMeterState(readData[2]));
        para.put("MeterStatus", tsMeter.getMeterStatus());
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.ControlValve;
    }
}
