/*
 * Reads device and node numbers only from 12-character codes and returns null for any other
 * length. Each number is four characters taken from near the end, with their two pairs swapped.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode12SHGAS470 extends BarCode
{
    public BarCode12SHGAS470(String code)
    {
        super(code);
    }

    @Override
    public String getDeviceNo()
    {
        String strDevice = null;
        if (code.length() == 12)
        {
            int len = code.length();
            // Example: "012345678901" gives characters 7-10, "7890", which swap to "9078".
            strDevice = code.substring((len - 5), len - 1);
            String strDeviceLastTwo = strDevice.substring(strDevice.length() - 2, strDevice.length());
            strDevice = strDeviceLastTwo + strDevice.substring(0, 2);
        }
        return strDevice;
    }

    @Override
    public String getNoteNo()
    {
        String strNode = null;
        if (code.length() == 12)
        {
            int len = code.length();
            // The same code gives characters 5-8, "5678", which swap to "7856"; the node group
            // sits two places left of the device group.
            strNode = code.substring((len - 7), (len - 3));
            String strNodeLastTwo = strNode.substring(strNode.length() - 2, strNode.length());
            strNode = strNodeLastTwo + strNode.substring(0, 2);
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
