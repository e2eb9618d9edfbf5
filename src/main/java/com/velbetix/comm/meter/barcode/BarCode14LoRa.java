package com.velbetix.comm.meter.barcode;

public class BarCode14LoRa extends BarCode
{
    public BarCode14LoRa(String code)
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
        // The 8 characters before the last one. A shorter code, such as the 8-digit number a group
        // reply gives, is the device number itself and is returned unchanged.
        if (code.length() < 9)
            return code;
        return code.substring(code.length() - 9, code.length() - 1);
    }

    @Override
    public String getNoteNo()
    {
        return null;
    }
}
