/*
 * Encodes a five-byte data area that sets a repeater bar code, and decodes the reply into a
 * Bj470MoneyConcentrator. coding writes command 0x33, the last two bytes of the bar code, a fixed
 * 0x34 and the sign byte, and reCoding simply repeats coding. decoding copies fixed reply
 * positions into the meter object and leaves this command's own jzqBarcode field untouched.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470reperter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.Bj470MoneyConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;

public class BJJE470SetRepeaterBarCodeCmd extends BaseCommand {
    private byte commondCode = 0x33;
    private String barCode;
    private byte[] jzqBarcode;
    /**
     * Written as the final data byte unless changed through setSign.
     */
    private byte sign = 0x10;

    public BJJE470SetRepeaterBarCodeCmd(String barCode) throws SceException {
        super();
        packageNo = 0;
        packageCount = 1;

        this.barCode = barCode;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[5];
        result[0] = commondCode;
        byte[] byteBarCode = Conversion.HexStringToByte(barCode);
        // Only the last two bytes of the decoded bar code are sent, so the bar code must decode to
        // at least two bytes.
        result[1] = byteBarCode[byteBarCode.length - 2]; //条码倒数第二字节
        result[2] = byteBarCode[byteBarCode.length - 1]; //条码最后一字节
        result[3] = 0x34;
        result[4] = sign;
        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (null != meter) {
            // A non-null meter must be a Bj470MoneyConcentrator, or the cast throws
            // ClassCastException. readData needs at least nine bytes, because indices 3 through 8
            // are read.
            Bj470MoneyConcentrator meterCon = (Bj470MoneyConcentrator) meter;
            meterCon.setCommondCode(readData[3]);
            meterCon.setSign(readData[4]);

            byte[] jzqBarCodeTemp = new byte[4];
            jzqBarCodeTemp[0] = readData[5];
            jzqBarCodeTemp[1] = readData[6];
            jzqBarCodeTemp[2] = readData[7];
            jzqBarCodeTemp[3] = readData[8];
            meterCon.setJzqbarcode(jzqBarCodeTemp);
        }
    }

    @Override
    public void loadPara(Object para) {
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.SetVendorMeterNO;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public byte getSign() {
        return sign;
    }

    public void setSign(byte sign) {
        this.sign = sign;
    }

    public byte getMeterType() {
        return meterType;
    }

    public void setMeterType(byte meterType) {
        this.meterType = meterType;
    }

    public byte[] getJzqBarcode() {
        return jzqBarcode;
    }

    public void setJzqBarcode(byte[] jzqBarcode) {
        this.jzqBarcode = jzqBarcode;
    }
}
