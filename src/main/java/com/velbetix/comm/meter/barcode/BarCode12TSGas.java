/*
 * Takes the device number as the 8 characters before the last. Codes shorter than 9 characters
 * throw StringIndexOutOfBoundsException, and no node number is produced.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode12TSGas extends BarCode
{
    public BarCode12TSGas(String code)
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
        return code.substring(code.length()-9,code.length()-1);
    }

    @Override
    public String getNoteNo()
    {
        return null;
    }
}
