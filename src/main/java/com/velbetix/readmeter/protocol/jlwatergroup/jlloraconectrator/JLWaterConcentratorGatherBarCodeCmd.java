/*
 * Reads the concentrator's own number using code 0x33 and sub-code 0x05. The payload is the
 * sub-code plus a fixed 0x10, the same shape as the time command without the time bytes. The reply
 * bytes from offset 2 are converted to a hex string and stored as the concentrator's return bar
 * code.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

/**
 * JLWaterConcentratorGatherBarCodeCmd   采集集中器表号
 */
public class JLWaterConcentratorGatherBarCodeCmd extends GatherMeterCmd {
    private JLWaterConcentratorPackageTool packageTool;

    /**
     * The codes go into the shared tool, and coding() reads the sub-code back from it.
     */
    public JLWaterConcentratorGatherBarCodeCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0x33);
        packageTool.setCmdCodeSec((byte) 0x05);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] result = new byte[2];
        // The first payload byte is the tool's sub-code, which is 0x05 unless another command
        // changed the tool since.
        result[0] = this.packageTool.getCmdCodeSec();
        result[1] = 0x10;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try{
            // An unpack failure is printed, and nothing is parsed from the frame.
            readData = packageTool.unPackage(readData);
        } catch (SceException e){
            e.printStackTrace();
            return;
        }
        JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;
        // Unlike the time command, the reply's first byte is not checked against the sub-code
        // before this value is stored.
        jlConcentrator.setReturnBarCode( Conversion.HexByteToString(readData, 2, 4, ""));
    }
}
