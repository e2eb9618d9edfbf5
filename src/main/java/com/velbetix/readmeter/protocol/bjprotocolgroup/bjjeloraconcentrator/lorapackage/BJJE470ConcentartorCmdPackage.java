/*
 * Frames a command for a device addressed by its bar code, then strips and parses the reply.
 * packing puts a four-byte header before the data area: start sign 0x33, the last two bar code
 * bytes and the frequency flag. unpacking drops those four bytes, and unpackingComm reads the
 * remaining body into a Bj470MoneyConcentrator.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage;

import com.velbetix.comm.concentrator.Bj470MoneyConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

public class BJJE470ConcentartorCmdPackage extends BJBasePackage {

    public BJJE470ConcentartorCmdPackage(BarCode barCode, byte flag) {
        this.barCode=barCode;
        frequencyFlag=flag;
    }

    private byte startSign=0x33;
    private BarCode barCode;
    /**
     * Field initializers run before the constructor body, so this 0x0E is always replaced by the
     * flag given to the constructor.
     */
    private byte frequencyFlag=0x0E;
    @Override
    public byte[] packing(byte[] dataArea) {
        // Header: start sign, last two bytes of the device bar code, frequency flag
        byte[] sendData=new byte[dataArea.length+4];
        sendData[0]=startSign;
        byte[] temp = Conversion.HexStringToByte(barCode.getCode());
        // The bar code's hex must convert to at least two bytes; for bytes AB CD 12 34 the header
        // carries 12 34.
        sendData[1]=temp[temp.length-2];
        sendData[2]=temp[temp.length-1];
        sendData[3]=frequencyFlag;

        sendData = BJJECmdTools.insertBytes(dataArea,sendData, 4);
        return sendData;
    }

    @Override
    public byte[] unpacking(byte[] receiveData) {
        if(receiveData==null)
        {
            return null;
        }

        // A 9-byte reply yields 5 bytes copied from offset 4; a reply shorter than four bytes
        // makes this size negative and throws.
        byte[] result = new byte[receiveData.length - 4];

        for (int i = 0; i < result.length; i++) {
            result[i] = receiveData[4 + i];
        }
        return result;
    }

    @Override
    public void unpackingComm(byte[] receiveData, BaseMeter meter) {
        if (meter instanceof Bj470MoneyConcentrator) {
            // A 0xC1 first byte marks a failure body, which needs at least 12 bytes; any other
            // first byte only sets the meter type from byte 2.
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
