/*
 * Sends a target meter's command through a concentrator. coding asks targetMeter for its command
 * of cmdType, encodes it, and wraps the bytes with the Beijing package tool. decoding goes back
 * the other way, but only after BJJECmdTools.isReadyUnpacking passes and unpacking yields data. A
 * reply whose first byte is 0xC1 goes to the package tool's unpackingComm. Any other reply goes
 * back to the meter's command for cmdType.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.BaseConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

public class BJJEConcentratorGroupCmd extends GroupCmd {

    // 北京协议打包工具
    private BJBasePackage packageTool;
    // 指定命令
    private ECommandType cmdType;
    // 目标设备
    private BaseMeter targetMeter;


    /**
     * All three arguments are stored as given, and both coding and decoding dereference
     * targetMeter and packageTool.
     */
    public BJJEConcentratorGroupCmd(BJBasePackage packageTool, BaseMeter targetMeter, ECommandType cmdType) {
        this.packageTool = packageTool;
        this.targetMeter = targetMeter;
        this.cmdType = cmdType;
    }

    @Override
    public byte[] coding() throws SceException {
        // 获取目标表的组件
        byte[] result = targetMeter.getCommand(cmdType).coding();
        // 打包
        result = packageTool.packing(result);

        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Resending builds the frame again from the meter's current command rather than reusing
        // earlier bytes.
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // 判断是否要解包
        if (!BJJECmdTools.isReadyUnpacking(meter))
            return;

        // 先解包
        readData = packageTool.unpacking(readData);
        // A null from unpacking ends decoding and leaves the concentrator untouched.
        if (readData == null)
            return;

        // 转为集中器对象进行解码
        BaseConcentrator iConcentrator = (BaseConcentrator) meter;

        // 解码
        // 是不是通讯控制命令
        if (readData[0] != (byte) 0xC1){
            try {
                // The reply is decoded into the concentrator's target meter, not into the
                // concentrator. A SceException is printed and swallowed, so decoding never passes
                // it on.
                targetMeter.getCommand(cmdType).decoding(readData,iConcentrator.getTargetMeter());
            } catch (SceException e) {
                e.printStackTrace();
            }
        }else {
            packageTool.unpackingComm(readData,iConcentrator);
        }

    }

    /**
     * The parameter is ignored.
     */
    @Override
    public void loadPara(Object para) {

    }

    @Override
    public int getOutTimeSecond() {
        // The reply timeout is 140 seconds.
        return 140;
    }

}
