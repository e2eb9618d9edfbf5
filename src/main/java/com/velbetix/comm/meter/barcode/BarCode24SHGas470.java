/*
 * Accepts 24-character codes and 11-character ones, and returns null for other lengths. Both forms
 * use the same end-relative slices, so an 11-character form that omits the first 13 characters
 * gives the same numbers as the full code.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode24SHGas470 extends BarCode
{
    public BarCode24SHGas470(String code)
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
        String strDevice = null;
        if (code.length() == 24||code.length()==11)//省略了前13位，故长度为11
        {
            int len = code.length();
            // Example: "01234567890" gives characters 6-9, "6789", which swap to "8967".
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
        if (code.length() == 24||code.length()==11)//省略了前13位，故长度为11
        {
            int len = code.length();
            // The same code gives characters 4-7, "4567", which swap to "6745"; the node group
            // sits two places left of the device group.
            strNode = code.substring((len - 7), (len - 3));
            String strDeviceLastTwo = strNode.substring(strNode.length() - 2, strNode.length());
            strNode = strDeviceLastTwo + strNode.substring(0, 2);
        }
        return strNode;
    }
}
