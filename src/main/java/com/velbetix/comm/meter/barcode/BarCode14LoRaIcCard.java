/*
 * Picks the device number by code length: 12 characters give the 8 before the last, 15 give the
 * first 14, and any other length is returned unchanged. There is no node number.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode14LoRaIcCard extends BarCode
{
    public BarCode14LoRaIcCard(String code)
    {
        super(code);
    }

    @Override
    public String getCode()
    {
        return code;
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
        if (code.length() == 12)//省略了前3位，故长度为12
            return code.substring(code.length() - 9, code.length() - 1);
        else if (code.length() == 15)
            return code.substring(code.length() - 15, code.length() - 1);
        return code;
    }

    @Override
    public String getNoteNo()
    {
        return null;
    }
}
