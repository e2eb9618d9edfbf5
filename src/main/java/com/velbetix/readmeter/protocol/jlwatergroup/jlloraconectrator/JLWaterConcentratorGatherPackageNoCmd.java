/*
 * Reads the concentrator's upload package pointers. The constructor sets command code 0x59 on the
 * given tool, and coding packs an empty body. decoding unpacks the reply and stores four two-byte
 * values on the concentrator: the current and start upload package numbers, then the current and
 * start error upload package numbers.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorGatherPackageNoCmd extends GatherMeterCmd {
    private JLWaterConcentratorPackageTool packageTool;

    public JLWaterConcentratorGatherPackageNoCmd(JLWaterConcentratorPackageTool packageTool) {
        // The code is set only in the constructor, so it holds only while no other command resets
        // it on the same tool.
        packageTool.setCmdCode((byte) 0X59);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] data=new byte[0];
        return packageTool.packing(data);

    }



    @Override
    public void decoding(byte[] readData, BaseMeter o) {
        try {
            readData=(byte[]) packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }
        // A reply shorter than the four 2-byte fields is ignored silently, and values from earlier
        // replies stay on the concentrator.
        if (readData == null || readData.length < 8) {
            return;
        }
        JLWaterConcentrator jlConcentrator=(JLWaterConcentrator) o;
        jlConcentrator.addPara("UpLoadPackageNoCurr",Conversion.HexByteToInt(readData,0,2));//当前上传包号
        jlConcentrator.addPara("UpLoadPackageNoStart",Conversion.HexByteToInt(readData,2,2));//起始上传包号
        jlConcentrator.addPara("ErrorUpLoadPackageNoCurr",Conversion.HexByteToInt(readData,4,2));//当前异常上传包号
        jlConcentrator.addPara("ErrorUpLoadPackageNoStart",Conversion.HexByteToInt(readData,6,2));//起始异常上传包号


    }


}
