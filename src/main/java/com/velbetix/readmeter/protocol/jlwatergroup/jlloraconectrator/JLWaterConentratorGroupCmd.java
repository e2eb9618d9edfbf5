/*
 * Sends a combined network-join and configuration command for one target meter through the
 * concentrator and passes the reply to that meter. Callers set the target meter, wake-up time,
 * frequency and spread factor, and may pick FSK or LoRa mode, before coding. coding appends five
 * bytes to the target meter's own GroupCmd body and packs the result under the mode's command
 * code. decoding unpacks the reply and lets the target's GroupCmd parse it. The reply timeout
 * depends on the target meter's class.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.meter.TSZhiDuMeterNew;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

/*
组网功能和配置参数功能使用同一组数据。
注意: 配置参数 的控制字此处设置0
命令 18  组网+配置
*/
public class JLWaterConentratorGroupCmd extends GroupCmd {

    /**
     * The same tool is written to by both the constructor and coding, so its command code reflects
     * the last coding call.
     */
    private JLWaterConcentratorPackageTool packageTool;
    private BaseMeter targetMeter;

    private byte weakUpTime;
    private byte[] frequency = new byte[2];
    private byte spreadSpectrumFactor;

    public JLWaterConentratorGroupCmd(JLWaterConcentratorPackageTool packageTool) {
        // The code 0x18 set here is overwritten by mode at every coding call; the secondary code
        // 0x45 stays.
        packageTool.setCmdCode((byte) 0x18);
        packageTool.setCmdCodeSec((byte) 0x45);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] coding() throws SceException {
        // The target meter must be set first; a null target throws NullPointerException here.
        byte[] temp = targetMeter.getCommand(ECommandType.GroupCmd).coding();

        // Example: a 10-byte meter body gives 15 bytes: 0 to 9 the body, 10 wake-up time, 11 and
        // 12 the frequency high then low byte, 13 the spread factor and 14 zero.
        byte[] result = new byte[temp.length + 5];

        for (int i = 0; i < temp.length; i++) {
            result[i] = temp[i];
        }

        // The mode is 0x18 by default and after modeFSK, and 0x49 after modeLoRa.
        this.packageTool.setCmdCode(mode);

        result[result.length - 5] = weakUpTime;
        result[result.length - 4] = frequency[0];
        result[result.length - 3] = frequency[1];
        result[result.length - 2] = spreadSpectrumFactor;
        result[result.length - 1] = 0;

        return this.packageTool.packing(result);
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            readData = this.packageTool.unPackage(readData);
        } catch (SceException e1) {
            e1.printStackTrace();
            return;
        }

        if (readData == null) {
            return;
        }

        JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;

        try {
            // Without a target meter the reply is dropped; lookup or decoding errors are printed,
            // not thrown.
            if (targetMeter != null) {
                targetMeter.getCommand(ECommandType.GroupCmd).decoding(readData, targetMeter);
            }
        } catch (SceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadPara(Object para) {

    }

    public BaseMeter getTargetMeter() {
        return targetMeter;
    }

    public void setTargetMeter(BaseMeter targetMeter) {
        this.targetMeter = targetMeter;
    }

    public void setWeakUpTime(int weakUpTime) {
        // Only the low 8 bits are kept; for example, 300 is stored as 0x2C.
        this.weakUpTime = (byte) weakUpTime;
    }

    public void setFrequency(int frequency) {
        // Stored big-endian in two bytes: 0x1A2B becomes 0x1A then 0x2B, and bits above 16 are
        // dropped.
        this.frequency[0] = (byte) ((frequency >> 8) & 0xff);
        this.frequency[1] = (byte) (frequency & 0xff);
    }

    public void setSpreadSpectrumFactor(byte spreadSpectrumFactor) {
        this.spreadSpectrumFactor = spreadSpectrumFactor;
    }

    @Override
    public int getOutTimeSecond() {
        // Returns 540 seconds for those two meter classes and 40 for any other, including a null
        // target, since instanceof is false for null.
        if(targetMeter instanceof JLLoRaWaterMeter||targetMeter instanceof TSZhiDuMeterNew)
        {
            return 9*60;
        }
        else {
            return 4 * 10;
        }
    }

    /**
     * Declared after the methods that use it but initialised at construction, so coding always
     * sees 0x18 unless a mode method is called.
     */
    private byte mode = 0x18;
    public void modeFSK()
    {
        mode = (byte)0x18;
    }

    public void modeLoRa()
    {
        mode = (byte)0x49;
    }

}
