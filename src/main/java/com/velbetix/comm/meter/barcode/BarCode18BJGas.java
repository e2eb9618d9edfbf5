/*
 * Handles only 18-character codes and returns null otherwise. The first 4 characters are the
 * device number and the last 10 the node number, so characters 4 to 7 belong to neither.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode18BJGas extends BarCode
{
    public BarCode18BJGas(String code)
    {
        super(code);
    }

    @Override
    public String getDeviceNo()
    {
        String strDevice = null;
        if (code.length() == 18)
        {
           strDevice = code.substring(0,4);
        }
        return strDevice;
    }

    @Override
    public String getNoteNo()
    {
        String strNode = null;
        if (code.length() == 18)
        {
            int len = code.length();
            strNode = code.substring((len - 10), len);

        }
        return strNode;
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


}
