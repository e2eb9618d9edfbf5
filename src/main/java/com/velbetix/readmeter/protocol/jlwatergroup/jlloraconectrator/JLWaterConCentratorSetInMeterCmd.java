/*
 * Writes a list of bar codes into the concentrator using code 0x60 and sub-code 0xE8. Each meter
 * takes 5 bytes: a sequence number, then four reversed bytes of its number. setBarCodes() must be
 * called before coding(), because a null list throws NullPointerException. The reply is not
 * parsed.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.List;

public class JLWaterConCentratorSetInMeterCmd extends GatherMeterCmd {

    private JLWaterConcentratorPackageTool packageTool;
    private List<String> barCodes;

    public void setBarCodes(List<String> barCodes) {
        this.barCodes = barCodes;
    }

    public JLWaterConCentratorSetInMeterCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0x60);
        this.packageTool = packageTool;
        packageTool.setCmdCodeSec((byte) 0xE8);
    }


    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // 每块表5字节：序号 + 倒序的4字节表号
        byte[] result = new byte[barCodes.size() * 5];
        for (int i = 0; i < barCodes.size(); i++) {
            // Sequence numbers start at 1 and are cast to byte, so the 256th meter gets 0.
            result[i * 5] = (byte) (i + 1);
            // Takes the same 8 hex characters before the last character as the gather command. A
            // code shorter than 9 characters throws StringIndexOutOfBoundsException.
            String barcodeTemp = barCodes.get(i).substring(barCodes.get(i).length() - 9, barCodes.get(i).length() - 1);
            byte[] barcode = Conversion.HexStringToByte(barcodeTemp);
            // Reversed order, so "12345678" is sent as 78 56 34 12.
            // JLWaterConCentratorReadInMeterCmd undoes this when reading.
            result[i * 5 + 1] = barcode[3];
            result[i * 5 + 2] = barcode[2];
            result[i * 5 + 3] = barcode[1];
            result[i * 5 + 4] = barcode[0];
        }
        return packageTool.packing(result);
    }

    /**
     * The reply is ignored, so success is not checked here.
     */
    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {

    }

}
