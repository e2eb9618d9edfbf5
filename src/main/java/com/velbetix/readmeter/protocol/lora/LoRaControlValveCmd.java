/*
 * Builds the valve open/close request for a LoRa-gateway gas meter and decodes the meter's reply.
 * reCoding fills a four-byte body and hands it to the shared package tool for framing. The body
 * holds the two command-code bytes, a fixed 0x01 and an action byte. decoding unwraps the frame
 * and lets the data tool vet it, then writes valve status and command type onto the meter.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseControlValveCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 开关阀气表指令 Lora 网关
 */

public class LoRaControlValveCmd extends LoRaBaseControlValveCmd {
    public LoRaControlValveCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool,cmdDataTool);
        // Control code 0x04 is set here and again in initCmd, so the package tool carries it
        // whichever of the two runs last.
        packageTool.setControlCode((byte)0x04);
    }

    @Override
    public void initCmd() {
        this.cmdCode=40983;
        // Four bytes match the indices 0 to 3 that reCoding fills.
        cmdLen=4;
        packageTool.setControlCode((byte)0x04);
    }

    @Override
    public byte[] reCoding() throws SceException {
        //构造指令
        byte[] resultData = new byte[cmdLen];
        resultData[0]=getCmdCodeFirByte();
        resultData[1]=getCmdCodeSecByte();
        resultData[2]=0x01;

        // On writes 0x55 and off writes 0x99; any other movement leaves byte 3 at its array
        // default of zero.
        switch (this.getValveMovement())
        {
            case on:
                resultData[3]=0x55;
                break;
            case off:
                resultData[3]=(byte)0x99;
                break;
            default:
                break;
        }


        resultData=packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        readData=packageTool.unpacking(readData);

        // Returns without touching the meter when the data tool rejects the unpacked reply.
        if(!cmdDataTool.readyDecoding(readData,meter,this))
        {
            return;
        }
        // The cast requires the caller to pass a LoRaTieredPriceMeter; any other BaseMeter throws
        // ClassCastException.
        LoRaTieredPriceMeter lMeter=(LoRaTieredPriceMeter)meter;

        // substring(6,8) of the most-significant-first bit string keeps bits 1 and 0; e.g. 0x02
        // gives "00000010", so "10" and the valve is marked off.
        String state = byteToBit(readData[3]).substring(6,8);

        // Only "00" and "10" are mapped; "01" and "11" leave the meter's valve status as it was.
        if (state.equals("00")){
            lMeter.setValve(EValveStatus.on);
        }else if (state.equals("10")){
            lMeter.setValve(EValveStatus.off);
        }

        // Byte 4 equal to 0x55 is recorded as an open command; any other value, including 0x99, is
        // recorded as close.
        if (readData[4] == (byte)0x55){
            lMeter.setCmdType("ControlValveOn");
        }else {
            lMeter.setCmdType("ControlValveOff");
        }
    }

    /**
     * Renders a byte as eight '0'/'1' characters, most significant bit first; masking with 0x1
     * after each shift drops sign extension, so -1 gives "11111111".
     */
    public static String byteToBit(byte b) {
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }
}
