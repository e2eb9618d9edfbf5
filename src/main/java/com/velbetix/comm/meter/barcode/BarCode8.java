/*
 * Reads an 8-character barcode as two 4-character addresses and returns each one with its two
 * 2-character halves swapped. A code of any other length yields null, and both attribute lookups
 * always return null.
 */
package com.velbetix.comm.meter.barcode;

public class BarCode8 extends BarCode{
    public BarCode8(String code){
        super(code);
    }
    @Override
    public String getAttribNo(int attribName) {
        return null;
    }

    @Override
    public String getAttribInfo(int attribName) {
        return null;
    }

    /**
     * 8位barcode DeviceNo为后四位地址（高低字节互换）。
     * @return 设备编号
     */
    @Override
    public String getDeviceNo() {
        String strDevice = null;
        if(code.length() == 8){
            // For code "12345678" the last four characters are "5678", and the halves are swapped
            // to give "7856".
            strDevice = code.substring(code.length()-4,code.length());
            String strDeviceLastTwo = strDevice.substring(strDevice.length()-2,strDevice.length());
            strDevice = strDeviceLastTwo + strDevice.substring(0,2);
        }
        return strDevice;
    }

    /**
     * 当条码长度为8时，NodeNo即为前4位地址（高低字节互换）
     * @return 集中器编号
     */
    @Override
    public String getNoteNo(){
        String strNode = null;
        if(code.length() == 8){
            // Dropping the last four characters leaves the first four, so "12345678" gives "1234",
            // which is returned as "3412".
            String strLackDevice = code.substring(0,code.length()-4);
            int len = strLackDevice.length();
            strNode = strLackDevice.substring(len-4,len);
            String strDeviceLastTwo = strNode.substring(strNode.length()-2,strNode.length());
            strNode = strDeviceLastTwo + strNode.substring(0,2);
        }
        return strNode;
    }
}
