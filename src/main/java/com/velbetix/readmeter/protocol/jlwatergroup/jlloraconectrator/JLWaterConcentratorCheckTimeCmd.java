/*
 * Sets the concentrator's clock using code 0x33 and sub-code 0x07. The payload is the sub-code, a
 * fixed 0x10, then six time bytes from JLWaterConcentratorPackageTool.getNowTime(). A reply counts
 * as success only when its first byte is 0x87, the sub-code with 0x80 set. On success, the bytes
 * from offset 2 are converted to a string and stored as the concentrator's meter time.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorCheckTimeCmd extends GatherMeterCmd {

    private JLWaterConcentratorPackageTool packageTool;

    /**
     * Both codes are set on the shared tool. coding() reads the sub-code back from the tool, so it
     * must still be 0x07 when coding() runs.
     */
    public JLWaterConcentratorCheckTimeCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0x33);
        packageTool.setCmdCodeSec((byte) 0x07);
        this.packageTool = packageTool;
    }


    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[8];
        // The first payload byte repeats the sub-code held by the tool.
        result[0] = this.packageTool.getCmdCodeSec();
        result[1] = 0x10;
        // Exactly six bytes are copied in order. An array shorter than six throws
        // ArrayIndexOutOfBoundsException.
        byte [] temp = JLWaterConcentratorPackageTool.getNowTime();
        result[2] = temp[0];
        result[3] = temp[1];
        result[4] = temp[2];
        result[5] = temp[3];
        result[6] = temp[4];
        result[7] = temp[5];
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
         try{
             // If unpacking fails, readData keeps the raw frame, and the success check below runs
             // on those bytes.
             readData = packageTool.unPackage(readData);
         } catch (SceException e){
             e.printStackTrace();
         }
        // The reply counts as a success only if its first byte is the sub-code with 0x80 set.
        // Otherwise the meter time is left unchanged.
        if (readData == null || readData[0] != (byte) (this.packageTool.getCmdCodeSec() | 0x80)) {
            // 对时未成功
        } else {
            // The cast requires a JLWaterConcentrator, and is reached only when the reply passes
            // the check.
            JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;
            jlConcentrator.setMeterTime(Conversion.HexByteToString(readData, 2,6, ""));
        }
    }

}
