/*
 * Sets code 0xD8 on the shared tool and leaves the sub-code as the previous command set it.
 * coding() returns an empty array without calling packing(), and decoding() does nothing.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorCheckTimeRequestCmd extends GatherMeterCmd {

    private JLWaterConcentratorPackageTool packageTool;

    /**
     * No sub-code is set here, so the tool keeps whatever sub-code a command built earlier on it
     * wrote.
     */
    public JLWaterConcentratorCheckTimeRequestCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0xD8);
        this.packageTool = packageTool;
    }


    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // The empty array is returned directly, not passed through the package tool.
        byte[] result = new byte[0];
        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {

    }
}
