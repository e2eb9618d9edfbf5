/*
 * Wraps another command's encoded bytes for one meter inside a concentrator frame with command
 * code 0x07 and sub-code 0xE8, and unwraps the reply for that command. coding() builds the payload
 * from three parts: the meter number as four reversed bytes, the inner command's bytes, and five
 * radio settings read from the meter. decoding() unpacks the frame and drops its last 6 bytes. It
 * passes the rest to the inner command against the target meter, then stores the same bytes as the
 * concentrator's return code.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SCMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

/**
 * 集中器采集表具命令
 */
public class JLWaterConCentratorGatherMeterCmd extends GatherMeterCmd {
    private byte mode = (byte) 0x46;
    private SCMeter targetMeter;
    private JLWaterConcentratorPackageTool packageTool;
    private BaseCommand cmd;

    /**
     * The codes are written into the shared package tool, not into this object. A command built
     * later on the same tool overwrites them before this one's coding() runs, and that also
     * changes the branch taken at the cmd code check.
     */
    public JLWaterConCentratorGatherMeterCmd(JLWaterConcentratorPackageTool packageTool, BaseCommand cmd, BaseMeter meter) {
        packageTool.setCmdCode((byte) 0x07);
        this.packageTool = packageTool;
        this.cmd = cmd;
        this.targetMeter = (SCMeter) meter;
        packageTool.setCmdCodeSec((byte) 0xE8);
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] btaBarCode;
        // With code 0x07 the 8 hex characters before the last character are used. For example,
        // "A12345678B" gives substring(1, 9) = "12345678", which is the 4 bytes 12 34 56 78. A bar
        // code shorter than 9 characters throws StringIndexOutOfBoundsException.
        if (this.packageTool.getCmdCode() == 0x07) {
            String temp = targetMeter.getBarCode().getCode();
            btaBarCode = Conversion.HexStringToByte(temp.substring(temp.length() - 9, temp.length() - 1));
        }else{
            btaBarCode = Conversion.HexStringToByte(targetMeter.getBarCode().getDeviceNo());
        }
        // 表号低4字节倒序
        byte[] result = new byte[4];
        // With fewer than 4 bytes the number stays 00 00 00 00. Otherwise the last 4 bytes are
        // reversed, so 12 34 56 78 becomes 78 56 34 12.
        if (result.length <= btaBarCode.length) {
            result[3] = btaBarCode[btaBarCode.length - 4];
            result[2] = btaBarCode[btaBarCode.length - 3];
            result[1] = btaBarCode[btaBarCode.length - 2];
            result[0] = btaBarCode[btaBarCode.length - 1];
        }
        byte[] btaOldCMD = this.cmd.coding();
        //命令中数据
        result = ByteArrayTools.addBytes(btaOldCMD, result, 4);
        result = ByteArrayTools.addBytes(new byte[5], result, result.length);
        byte weakuptime = ((SCMeter) targetMeter).getWeakUpTime();
        byte[] frequncy = ((SCMeter) targetMeter).getFrequency();
        byte factor = ((SCMeter) targetMeter).getBandWidthAndSpreadingFactor();
        // The five trailing bytes are indexed from the end, so their place does not depend on how
        // long the inner command's bytes are.
        result[result.length - 5] = weakuptime;
        result[result.length - 4] = frequncy[0];
        result[result.length - 3] = frequncy[1];
        result[result.length - 2] = factor;
        // The last byte is always the fixed value 0x02.
        result[result.length - 1] = 0x02;

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        try {
            // If unpacking fails, the error is printed and passed on to the caller.
            readData = packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
            throw e;
        }
        JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;
        // The unpacked reply must be at least 6 bytes long. A shorter array gives a negative size
        // and throws NegativeArraySizeException.
        byte[] result = new byte[readData.length - 6];
        for (int i = 0; i < result.length; i++) {
            result[i] = readData[i];
        }
        // The inner command decodes against targetMeter, not the meter argument. The argument must
        // be a JLWaterConcentrator, or the cast above throws ClassCastException.
        cmd.decoding(result, this.targetMeter);

        jlConcentrator.setReturnCode(result);

    }
}
