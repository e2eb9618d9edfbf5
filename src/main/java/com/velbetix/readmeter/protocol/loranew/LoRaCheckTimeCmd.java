/*
 * Builds the time-setting request and handles its reply. initCmd fixes a 10-byte data area,
 * command code 0xA015 and control code 4 on the shared package tool. reCoding fills the data area
 * and frames it. decoding unframes the reply and stops unless the data tool accepts it.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * LoRa校时命令
 *
 */
public class LoRaCheckTimeCmd extends LoRaBaseGatherMeterCmd
{
    public LoRaCheckTimeCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool)
    {
        super(packageTool, cmdDataTool);
    }

    @Override
    public void initCmd()
    {
        cmdLen = 10;
        cmdCode = 0xA015;
        packageTool.setControlCode((byte) 4);
    }

    @Override
    public byte[] reCoding() throws SceException
    {
        // Layout: bytes 0 and 1 hold the command code, byte 2 is 0x01, bytes from index 3 are
        // filled by the data tool's date-time writer, and byte 9 is zero. Framing adds 13 bytes,
        // giving 23.
        byte[] resultData = new byte[cmdLen];

        resultData[0] = getCmdCodeFirByte();
        resultData[1] = getCmdCodeSecByte();
        resultData[2] = 0x01;
        cmdDataTool.setDateTimeCommand(resultData, 3);
        resultData[9] = (byte) 0x00;
        resultData = packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException
    {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException
    {
        readData = packageTool.unpacking(readData);

        if (!cmdDataTool.readyDecoding(readData, meter, this))
            return;

        if (null == readData)
            return;

        // The meter must be an HMPulseZhiDuMeter, or the cast throws ClassCastException.
        HMPulseZhiDuMeter hmMeter = (HMPulseZhiDuMeter) meter;
    }

    public ECommandType getCmdType()
    {
        return ECommandType.CheckTime;
    }

}
