/*
 * The device number is the 14 characters before the last, so a 15-character code loses only its
 * final character. Codes shorter than 15 throw StringIndexOutOfBoundsException.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode14BJJE extends BarCode
{
    public BarCode14BJJE(String code)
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
        return code.substring(code.length() - 15, code.length() - 1);
    }

    @Override
    public String getNoteNo()
    {
        return null;
    }
}
