/*
 * Cuts device and node numbers from fixed positions of the code and swaps the two character pairs
 * of each. Codes shorter than 11 characters throw StringIndexOutOfBoundsException.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode12 extends BarCode
{
    public BarCode12(String code)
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
        // Example: "012345678901" gives "90" then "78", so "9078"; its node number is "5634".
        StringBuffer sb = new StringBuffer(code.substring(9, 11));
        sb.append(code.substring(7, 9));
        return sb.toString();
    }

    @Override
    public String getNoteNo()
    {
        StringBuffer sb = new StringBuffer(code.substring(5, 7));
        sb.append(code.substring(3, 5));
        return sb.toString();
    }
}
