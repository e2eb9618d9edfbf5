/*
 * Builds device and node numbers from fixed slices of the code with their pair order swapped.
 * Codes shorter than 11 characters throw StringIndexOutOfBoundsException.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode12YCGAS470 extends BarCode
{
    public BarCode12YCGAS470(String code)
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
        //模块序列号 中间两位 C(模块型号)7-8   模块序列号最后一位D  CD
        StringBuffer sb = new StringBuffer(code.substring(9, 11));
        sb.append(code.substring(7, 9));
        return sb.toString();
    }

    @Override
    public String getNoteNo()
    {
        //表序列号最后一位   表序列号中间两位 A（表类) 表序列号 第一位B  AB
        StringBuffer sb = new StringBuffer(code.substring(7, 9));
        sb.append(code.substring(5, 7));
        return sb.toString();
    }


}
