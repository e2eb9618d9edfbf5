/*
 * Builds the clear command for a LoRa IC-card gas meter and checks its reply through the shared
 * package and data tools. initCmd sets the length to 20, the code to 0xA025 and the control code
 * 0x04 on the package tool, and reCoding depends on those values. reCoding writes the code bytes,
 * a single-meter marker and the write time from byte 3, then frames the array with packing.
 * decoding unwraps the reply and stops when readyDecoding rejects it; it copies no fields into the
 * meter.
 */
package com.velbetix.readmeter.protocol.loranew.iccard;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HMPulseZhiDuMeter;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * LoRa IC卡燃气表 清零命令(0xA025)
 *
 */
public class LoRaIcCardGasMeterClearCmd extends LoRaBaseGatherMeterCmd {
    public LoRaIcCardGasMeterClearCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    @Override
    public byte[] reCoding() throws SceException {
        // The array is sized by cmdLen, which is 20 once initCmd has run; bytes that are not
        // written stay zero.
        byte[] resultData = new byte[this.cmdLen];
        resultData[0] = this.getCmdCodeFirByte();
        resultData[1] = this.getCmdCodeSecByte();
        //操作表类型 数据单元标识 ：  01 	单块表（与数据单元表数量为1个时所匹配）
        resultData[2] = 0x01;
        //写表时间
        this.cmdDataTool.setDateTimeCommand(resultData, 3);
        // packing returns the framed frame, which replaces the raw payload as the result.
        resultData = this.packageTool.packing(resultData);//封装
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return this.reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // Unpacking comes first, so readyDecoding checks the payload rather than the framed bytes.
        readData = this.packageTool.unpacking(readData);
        if (!this.cmdDataTool.readyDecoding(readData, meter, this)) {
            return;
        }
        if (null == readData) {
            return;
        }
        HMPulseZhiDuMeter lMeter = (HMPulseZhiDuMeter) meter;
    }

    @Override
    public void initCmd() {
        this.cmdLen = 20;
        this.cmdCode = 0xA025;
        // The control code is stored on the shared package tool, so it applies to every later
        // packing call made by that tool.
        this.packageTool.setControlCode((byte) 0x04);//出厂设置命令标识编码(清零命令)
    }
}
