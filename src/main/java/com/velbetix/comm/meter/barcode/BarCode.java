/*
 * Abstract base that stores the raw bar-code string given to the constructor. Subclasses cut
 * device and node numbers out of the protected code field, each in its own layout.
 */
package com.velbetix.comm.meter.barcode;

public abstract class BarCode
{
    public static BarCode getBarCode(String code){return null;}

    public BarCode(String code)
    {
        setCode(code);
    }
    public abstract String getDeviceNo();

    public abstract String getNoteNo();

    public abstract String getAttribNo(int attribName);

    public abstract String getAttribInfo(int attribName);

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    protected String code;
}
