/*
 * Writes a new bar code to the concentrator. The constructor sets main code 0x33 and sub code
 * 0x31. coding packs a six-byte body: the sub code, 0x10, then the four bar code bytes in reverse
 * order. decoding only unpacks the reply and stores nothing.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorSetBarCodeCmd extends GatherMeterCmd {
    private JLWaterConcentratorPackageTool packageTool;
    private byte[] newBarCode;//新表号

    public JLWaterConcentratorSetBarCodeCmd(JLWaterConcentratorPackageTool packageTool) {
        // Four zero bytes until a setter replaces them.
        this.newBarCode=new byte[4];
        packageTool.setCmdCode((byte) 0X33);//设置主码
        packageTool.setCmdCodeSec((byte) 0X31);//设置子码
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] data=new byte[6];
        data[0]=packageTool.getCmdCodeSec();//子命令
        data[1]=0X10;//参数长度10
        // The bytes go out in reverse order; for example, {0x12, 0x34, 0x56, 0x78} is sent as 78
        // 56 34 12.
        data[2]=this.newBarCode[3];
        data[3]=this.newBarCode[2];
        data[4]=this.newBarCode[1];
        data[5]=this.newBarCode[0];
        return packageTool.packing(data);
    }


    @Override
    public void decoding(byte[] readData, BaseMeter o) {
        try {
            readData=(byte[]) packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
        }


    }

    public void setNewBarCode(byte[] newBarCode) {
        this.newBarCode = newBarCode;
    }
    /**
     * coding reads indices 0 to 3, so the hex string must give at least four bytes, for example
     * eight hex digits.
     */
    public void setNewBarCode(String newBarCode) {
        this.newBarCode = Conversion.HexStringToByte(newBarCode);
    }
}
