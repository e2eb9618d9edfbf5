/*
 * Builds the 32-byte valve control frame for a JL470 water meter and applies the meter's reply to
 * its valve status. coding writes command byte 0x24, zero padding, the device and note numbers, a
 * 6-byte date-time and the requested valve movement. reCoding rebuilds the same frame, and
 * decoding only acts on replies whose first byte is 0xA4, which is 0x24 plus 0x80.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jl470watermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;

public class JL470WaterControlValveCmd extends ControlValveCmd
{
    /**
     * 构造函数
     *
     * @param deviceNo
     * @param noteNo
     * @throws SceException
     */
    public JL470WaterControlValveCmd(String deviceNo, String noteNo) throws SceException
    {
        super(deviceNo, noteNo);
    }

    @Override
    public byte[] coding() throws SceException
    {
        byte[] result = Conversion.CreateByteArray(32, 0);
        result[0] = 0x24; // 命令字

        result[1] = (byte) 0x00;
        result[2] = (byte) 0x00;
        result[3] = (byte) 0x00;
        result[4] = (byte) 0x00;
        result[5] = (byte) 0x00;
        result[6] = (byte) 0x00;
        result[7] = (byte) 0x00;
        // Bytes 8–9 take the first two bytes of the device number and bytes 10–11 the first two of
        // the note number, while bytes 1–7 stay zero.
        result[8] = getDeviceNoByte()[0];
        result[9] = getDeviceNoByte()[1];
        result[10] = getNoteNoByte()[0];
        result[11] = getNoteNoByte()[1];

        get6ByteDateTime(result, 12);

        // The movement code sits at index 18, the same index that decoding reads the resulting
        // valve status from.
        result[18] = (byte) this.getValveMovement().getValue(); // 阀门动作

        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter)
    {
        Log.i("readmeterpad execute method", "JL470WaterControlValveCmd.decoding()");
        // Replies with any other first byte are ignored, and the meter's valve status stays as it
        // was.
        if (readData[0] == (byte) 0xA4)
        {
            Log.i("recive data:", Conversion.HexByteToString(readData, readData.length, ""));
            meter.setValve(EValveStatus.valueOf(readData[18]));
        }
    }

    @Override
    public byte[] reCoding() throws SceException
    {
        return coding();
    }

}
