/*
 * Reads the concentrator's clock. The constructor sets main code 0x33 and sub code 0x10, and
 * coding sends the sub code followed by 0x10. decoding unpacks the reply, takes six bytes from
 * offset 2 as a twelve-digit hex string, reformats it to "yyyy-MM-dd HH:mm" and stores it as the
 * concentrator's meter time.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorGatherTimeCmd extends GatherMeterCmd {
    private JLWaterConcentratorPackageTool packageTool;

    public JLWaterConcentratorGatherTimeCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0X33);
        packageTool.setCmdCodeSec((byte) 0X10);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] data=new byte[2];
        data[0]=packageTool.getCmdCodeSec();
        data[1]=0X10;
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
        JLWaterConcentrator jlConcentrator=(JLWaterConcentrator) o;
        // Six bytes give two hex digits each, twelve digits in all, which matches the yyyyMMddHHmm
        // pattern used next.
        String time= Conversion.HexByteToString(readData,2,6,"");

        time= Conversion.FormatTime(time,"yyyyMMddHHmm","yyyy-MM-dd HH:mm");
        jlConcentrator.setMeterTime(time);
    }


}
