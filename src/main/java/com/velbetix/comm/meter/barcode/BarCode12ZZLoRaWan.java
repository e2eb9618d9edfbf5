/*
 * Returns codes under 12 characters unchanged as the device number. Longer codes give the 8
 * characters before the last, so "012345678901" becomes "34567890". There is no node number.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode12ZZLoRaWan extends BarCode
{
    public BarCode12ZZLoRaWan(String code)
    {
        super(code);
    }

    @Override
    public String getAttribNo(int attribName)
    {
        return null;
    }

    @Override
    public String getAttribInfo(int attribName)
    {
        return null;
    }

    @Override
    public String getDeviceNo()
    {
        if (code.length() < 12)
            return code;
        return code.substring(code.length() - 9, code.length() - 1);
    }

    @Override
    public String getNoteNo()
    {
        return null;
    }
}
