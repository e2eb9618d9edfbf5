/*
 * Frames read-meter commands (command byte 0x45) for a device known by its bar code string, and
 * unpacks the replies. The constructor keeps the last two bar code bytes. packing lays out the
 * command, those two bytes and the frequency flag before the data area. unpacking trims the reply
 * so that unpackingComm can test the body's first byte for the 0xC1 failure marker.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage;

import com.velbetix.comm.concentrator.Bj470MoneyConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

public class BJJE470ConcentratorReadMeterCmdPackage extends BJBasePackage {

    public BJJE470ConcentratorReadMeterCmdPackage(String deviceBarCode,byte flag) {
        frequencyFlag=flag;
        // A code shorter than four characters leaves both address bytes zero.
        if(deviceBarCode.length()>=4)
        {
            byte[] temp = Conversion.HexStringToByte(deviceBarCode);
            deviceNo[0]=temp[temp.length-2];
            deviceNo[1]=temp[temp.length-1];
        }
    }

    /**
     * Although declared below the constructor, this array is created before the constructor body
     * runs, so the writes there land in it.
     */
    private byte[] deviceNo =new byte[2];
    private byte frequencyFlag=0x0E;
    private byte cmdCode=0x45;
    @Override
    public byte[] packing(byte[] dataArea) {
        byte[] result = new byte[dataArea.length + 4];
        result[0] = cmdCode;
        result[1] = deviceNo[0];
        result[2] = deviceNo[1];
        result[3] = frequencyFlag;
        // The array is sized so that the data area fills offsets 4 to the end.
        BJJECmdTools.insertBytes(dataArea, result, 4);
        return result;
    }

    @Override
    public byte[] unpacking(byte[] receiveData) {
        byte[] result =null;
        // A failure reply carries its marker at offset 4; normal replies start at offset 3
        if(receiveData[4]==(byte)0xC1) {
            result = new byte[receiveData.length - 4];
            for (int i = 0; i < result.length; i++) {
                result[i] = receiveData[i + 4];
            }
        }
        else
        {
            result = new byte[receiveData.length - 3];
            for (int i = 0; i < result.length; i++) {
                result[i] = receiveData[i + 3];
            }
        }
        return result;
    }

    @Override
    public void unpackingComm(byte[] receiveData, BaseMeter meter) {
        if (meter instanceof Bj470MoneyConcentrator) {
            // In a failure body, bytes 2 and 3 are the signs, and bytes 4-7 and 8-11 become hex
            // strings, so at least 12 bytes are needed. Meters of any other class are left
            // untouched.
            if(receiveData[0]==(byte)0xC1)
            {
                ((Bj470MoneyConcentrator)meter).setSign1(receiveData[2]);
                ((Bj470MoneyConcentrator)meter).setSign2(receiveData[3]);

                ((Bj470MoneyConcentrator)meter).setFaildBarCode(Conversion.HexByteToString(receiveData,4,4,""));

                ((Bj470MoneyConcentrator)meter).setProductionNo(Conversion.HexByteToString(receiveData,8,4,""));
            }
            else {
                ((Bj470MoneyConcentrator) meter).setMeterType(receiveData[2]);
            }
        }
    }
}
