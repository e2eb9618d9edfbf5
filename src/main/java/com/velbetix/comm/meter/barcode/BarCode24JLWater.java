/*
 * Extracts device and node numbers as adjacent four-character groups near the end of the code,
 * each with its two pairs swapped, and logs the code on every device lookup. An 8-character code
 * is taken as having no trailing character, while longer codes drop their last character first.
 */
package com.velbetix.comm.meter.barcode;

import com.velbetix.comm.tools.Log;

public class BarCode24JLWater extends BarCode
{
    public BarCode24JLWater(String code)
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
        Log.i("the code is:",code);
        String strDevice = null;
        // Codes of 4 characters or fewer yield null.
        if (code.length() >4)
        {
            // The last character is dropped before slicing, except for codes of exactly 8 characters.
            // Example: "123456789" becomes "12345678", then "5678", then "7856" after the pair swap.
            String strLackLast = code.length() == 8 ? code : code.substring(0,code.length()-1);
            int len = strLackLast.length();
            strDevice = strLackLast.substring((len - 4), len);
            String strDeviceLastTwo = strDevice.substring(strDevice.length() - 2, strDevice.length());
            strDevice = strDeviceLastTwo + strDevice.substring(0, 2);
        }

        return strDevice;
    }

    @Override
    public String getNoteNo()
    {
        String strNode = null;
        if (code.length()>8)
        {
            // The node group sits just before the four device characters. Example: "123456789"
            // drops its last character to give "12345678", then drops the device part to give
            // "1234", which becomes "3412".
            String strLackLast=  code.substring(0,code.length()-1);
            String strLackDevice = strLackLast.substring(0, strLackLast.length() - 4);
            int len = strLackDevice.length();
            strNode = strLackDevice.substring((len - 4), len);
            String strDeviceLastTwo = strNode.substring(strNode.length() - 2, strNode.length());
            strNode = strDeviceLastTwo + strNode.substring(0, 2);
        }else if(code.length()==8){
            String strLackDevice =code.substring(0, code.length() - 4);
            int len = strLackDevice.length();
            strNode = strLackDevice.substring((len - 4), len);
            String strDeviceLastTwo = strNode.substring(strNode.length() - 2, strNode.length());
            strNode = strDeviceLastTwo + strNode.substring(0, 2);
        }

        return strNode;
    }
}
