/*
 * Builds a valve open or close request and applies the reply to a tiered-price meter. initCmd sets
 * command code 0xA017, a 4-byte data area and control code 4. reCoding encodes the requested valve
 * movement. decoding writes the status byte and the echoed action byte into the meter and its
 * first parameter map.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseControlValveCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.Map;

public class LoRaControlValveCmd extends LoRaBaseControlValveCmd
{
    public LoRaControlValveCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool)
    {
        super(packageTool, cmdDataTool);
        // Control code 4 is set here as well as in initCmd, so the package tool is ready both for
        // packing and for checking the 0x84 reply.
        packageTool.setControlCode((byte) 4);
    }

    public void initCmd()
    {
        cmdCode = 0xA017;
        cmdLen = 4;
        packageTool.setControlCode((byte) 4);
    }

    public byte[] reCoding() throws SceException
    {
        byte[] resultData = new byte[cmdLen];

        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();
        resultData[2] = 0x01;

        // Off is sent as 0x99 and on as 0x55; any other movement leaves byte 3 at 0. The packed
        // frame is 17 bytes.
        switch (getValveMovement())
        {
            case off:
                resultData[3] = (byte) 0x99;
                break;
            case on:
                resultData[3] = (byte) 0x55;
                break;
        }

        resultData = packageTool.packing(resultData);

        return resultData;
    }

    public byte[] coding() throws SceException
    {
        return reCoding();
    }

    public void decoding(byte[] readData, BaseMeter meter) throws SceException
    {
        readData = packageTool.unpacking(readData);

        if (null == readData || !cmdDataTool.readyDecoding(readData, meter, this))
        {
            return;
        }

        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;
        String state = byteToBit(readData[3]);
        lMeter.setLogicStatus(readData[3]);
        ((Map) lMeter.getParameters().get(0)).put("LogicStatus", lMeter.getLogicStatus());
        // Only the two lowest status bits decide the valve. For example, 0x02 gives "00000010",
        // which ends in "10", so the valve is off. Endings "01" and "11" leave the valve setting
        // unchanged.
        if (state.substring(state.length() - 2, state.length()).equals("00"))
        {
            lMeter.setValve(EValveStatus.on);
            ((Map) lMeter.getParameters().get(0)).put("ValveStatus", "阀开");
        } else if (state.substring(state.length() - 2, state.length()).equals("10"))
        {
            lMeter.setValve(EValveStatus.off);
            ((Map) lMeter.getParameters().get(0)).put("ValveStatus", "阀关");
        }

        // Byte 4 echoes the action: 0x55 is recorded as an open command and any other value as a
        // close command, so the reply data area must hold at least 5 bytes.
        if (readData[4] == (byte) 0x55)
            lMeter.setCmdType("ControlValve,On");
        else
            lMeter.setCmdType("ControlValve,Off");
    }

    public static String byteToBit(byte b)
    {
        // Each term masks one bit to 0 or 1, from bit 7 down to bit 0, so negative bytes still
        // give exactly 8 characters. The leading empty string makes + concatenate instead of add.
        return "" + (byte) ((b) >> 7 & 0x1) + (byte) ((b) >> 6 & 0x1) + (byte) ((b) >> 5 & 0x1) + (byte) ((b) >> 4 & 0x1) + (byte) ((b) >> 3 & 0x1) + (byte) ((b) >> 2 & 0x1) + (byte) ((b) >> 1 & 0x1) + (byte) ((b) >> 0 & 0x1);
    }
}
