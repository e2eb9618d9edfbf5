/*
 * Treats codes under 12 characters as the device number itself; there is no node number.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode12LoRa extends BarCode
{
    public BarCode12LoRa(String code)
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
        if (code.length() < 12)
            return code;
        // Takes the 8 characters before the last; for example, "012345678901" gives "34567890".
        return code.substring(code.length() - 9, code.length() - 1);
    }

    @Override
    public String getNoteNo()
    {
        return null;
    }
}
