/*
 * Reads device and node numbers only from 24-character codes and returns null for any other
 * length. The three characters at positions 14 to 16 choose the layout: for "130" or "110" both
 * groups sit one place further right than for any other value. Each number is four characters with
 * their two pairs swapped.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode24SHGas433 extends BarCode
{
    public BarCode24SHGas433(String code)
    {
        super(code);
    }


    @Override
    public String getDeviceNo()
    {
        // 记载公式 WW-XXYYZZ      表号=YYZZXX
        //计量芯为130的 110 为9+4（16=130)
        String strDevice = null;
        if (code.length() == 24)
        {
            String codeFlag = code.substring(14, 17);
            int len = code.length();
            if ("130".equals(codeFlag) || "110".equals(codeFlag))
            {
                // Takes the last four characters, so a code ending "0123" gives "2301".
                strDevice = code.substring((len - 4), len);
                String strDeviceLastTwo = strDevice.substring(strDevice.length() - 2, strDevice.length());
                strDevice = strDeviceLastTwo + strDevice.substring(0, 2);
            } else
            {
                codeFlag = code.substring(13, 16);
                // Example: "012345678901234567890123" has "456" at positions 14-16, so this branch
                // takes characters 19-22, "9012", and returns "1290".
                strDevice = code.substring((len - 5), len - 1);
                String strDeviceLastTwo = strDevice.substring(strDevice.length() - 2, strDevice.length());
                strDevice = strDeviceLastTwo + strDevice.substring(0, 2);

            }

        }
        return strDevice;
    }

    @Override
    public String getNoteNo()
    {
        String strNode = null;
        if (code.length() == 24)
        {
            String codeFlag = code.substring(14, 17);
            if ("130".equals(codeFlag) || "110".equals(codeFlag))
            {
                int len = code.length();
                // The node group ends two characters before the end, just left of the device
                // group; a code ending "890123" gives "8901", which swaps to "0189".
                strNode = code.substring((len - 6), len - 2);
                String strDeviceLastTwo = strNode.substring(strNode.length() - 2, strNode.length());
                strNode = strDeviceLastTwo + strNode.substring(0, 2);
            } else
            {
                int len = code.length();
                // The same example code gives characters 17-20, "7890", which swap to "9078".
                strNode = code.substring((len - 7), (len - 3));
                String strDeviceLastTwo = strNode.substring(strNode.length() - 2, strNode.length());
                strNode = strDeviceLastTwo + strNode.substring(0, 2);
            }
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
