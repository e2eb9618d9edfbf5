/*
 * Builds open and close valve commands for the water meter and applies the reply to its valve
 * status. reCoding writes a 4-byte payload of A0, 17, 01 and a valve byte, packs it with control
 * code 0x04 and passes it through scretData. decoding takes the same steps in reverse and reads
 * the status byte. byteToBit is a standalone helper.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jllorawatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseControlValveCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

public class JLLoRaWaterControlValveCmd extends LoRaBaseControlValveCmd {
    public JLLoRaWaterControlValveCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool,cmdDataTool);
        // Control code 0x04 is set on the shared package tool here and again in initCmd.
        packageTool.setControlCode((byte)0x04);
    }
    @Override public void initCmd() {
        this.cmdCode = 0xA017; this.cmdLen = 4;
        this.packageTool.setControlCode((byte) 0x04);
    }
    @Override public byte[] reCoding() throws SceException {
        byte[] resultData = new byte[this.cmdLen];
        resultData[0] = this.getCmdCodeFirByte(); resultData[1] = this.getCmdCodeSecByte();
        resultData[2] = 0x01;
        // 0x99 closes and 0x55 opens; any other movement leaves byte 3 at zero.
        switch (this.getValveMovement()){
            case off:
                resultData[3] = (byte)0x99;
                break;
            case on:
                resultData[3] = 0x55;
                break;
            default:
                break;
        }
        resultData = this.packageTool.packing(resultData);
        JLLoRaWaterMeterCmdTool.scretData(resultData);
        return resultData;
    }
    @Override public byte[] coding() throws SceException { return this.reCoding(); }
    @Override public void decoding(byte[] readData, BaseMeter meter) {
        JLLoRaWaterMeterCmdTool.scretData(readData);
        readData = this.packageTool.unpacking(readData);
        if (readData == null) {
            return;
        }
        if (!cmdDataTool.readyDecoding(readData, meter, this)) return;
        JLLoRaWaterMeter lMeter = (JLLoRaWaterMeter) meter;
        // Byte 4 of the reply holds the valve state; a value other than 0x55 or 0x99 leaves the
        // valve status unchanged but still records ControlValveOff.
        if (readData[4] == 0x55) {
            lMeter.setValve(EValveStatus.on);
        } else if (readData[4] == (byte) 0x99) {
            lMeter.setValve(EValveStatus.off);
        }
        if (readData[4] == 0x55) lMeter.setCmdType("ControlValveOn");
        else lMeter.setCmdType("ControlValveOff");
    }
    /**
     * Renders a byte as 8 characters, most significant bit first, e.g. 0x05 gives 00000101 and
     * 0x80 gives 10000000.
     */
    public static String byteToBit(byte b) {
        return "" + (byte)((b >> 7) & 0x1) + (byte)((b >> 6) & 0x1) +
                (byte)((b >> 5) & 0x1) + (byte)((b >> 4) & 0x1) +
                (byte)((b >> 3) & 0x1) + (byte)((b >> 2) & 0x1) +
                (byte)((b >> 1) & 0x1) + (byte)((b >> 0) & 0x1);
    }
}
