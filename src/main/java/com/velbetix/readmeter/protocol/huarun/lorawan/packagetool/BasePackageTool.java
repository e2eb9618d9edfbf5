/*
 * Base for frame tools, holding the command byte and barcode that subclasses use to build and
 * check frames.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.packagetool;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;

public abstract class BasePackageTool {
    //命令码，表示抄表命令
    private byte cmdCode = 0;
    //条码
    private byte[] bBarCode = new byte[6];

    //打包方法
    public abstract byte[] packing(byte[] data);

    //解打包方法
    public abstract byte[] unPacking(byte [] recData) throws SceException;

    public byte getCmdCode() {
        return cmdCode;
    }

    //设置命令码，与已有命令码按位异或
    public void setCmdCode(byte cmdCode) {
        // XOR accumulates, so 0x40 then 0x34 gives 0x74, and setting the same value twice cancels
        // it.
        this.cmdCode ^= cmdCode;
    }

    public byte[] getBarCode() {
        return bBarCode;
    }

    public void setBarCode(byte[] bBarCode) {
        // Shorter arrays are ignored, and the given array itself is kept.
        if(bBarCode.length >= getBarCode().length) {
            this.bBarCode = bBarCode;
        }
    }

    public void setBarCode(String sBarCode) {
        byte[] bTemp = Conversion.HexStringToByte(sBarCode);
        setBarCode(bTemp);
    }
}
