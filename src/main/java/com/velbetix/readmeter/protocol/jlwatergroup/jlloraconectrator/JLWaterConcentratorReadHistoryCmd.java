/*
 * Reads one history record from the concentrator. coding sends the record and target package
 * numbers, two bytes each with the high byte first, as set by the setters. decoding reads the raw
 * mode byte to set the gather mode, then unpacks the reply. It splits the body into a 4-byte
 * header, the history data, one signal strength byte and four trailing repeater parameter bytes.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

public class JLWaterConcentratorReadHistoryCmd extends GatherMeterCmd {
    private JLWaterConcentratorPackageTool packageTool;
    private byte[] recordPackageNo=new byte[2];//记录包号
    private byte[] targetPackageNo=new byte[2];//目标包号

    public JLWaterConcentratorReadHistoryCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0X47);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] data=new byte[4];
        data[0]=recordPackageNo[0];//记录包号
        data[1]=recordPackageNo[1];
        data[2]=targetPackageNo[0];//目标包号
        data[3]=targetPackageNo[1];

        return packageTool.packing(data);
    }



    @Override
    public void decoding(byte[] readData, BaseMeter o) {
        if(readData==null)
            return;
        byte cmdCode=0;
        // Frames of 21 bytes or fewer keep cmdCode at 0, so the gather mode is left unchanged.
        if(readData.length>21)
            cmdCode=readData[1];

        try {
            readData= (byte[]) packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }
        if(readData==null||readData.length<9)
            return;
        JLWaterConcentrator jlConcentrator=(JLWaterConcentrator) o;
        switch (cmdCode)
        {
            case (byte)0XC7:
                jlConcentrator.setGatherMeterMode("FSK");//设置集中器抄表模式为FSK
                break;
            case (byte)0XC8:
                jlConcentrator.setGatherMeterMode("LORA");//设置集中器抄表模式为LORA
                break;
        }
        // The 9 bytes outside the history data are 4 leading and 5 trailing. For a 30-byte body,
        // bytes 4–24 are history data, byte 25 is signal strength and bytes 26–29 are repeater
        // parameters.
        int len=readData.length-9;//数据长度
        byte[] temp=new byte[len];
        for(int i=0;i<len;i++)
            temp[i]=readData[i+4];
        jlConcentrator.setHistoryData(temp);
        jlConcentrator.setMeterSinglestrength(readData[len+4]);//设置信号强度
        byte[]  para=new byte[]{readData[len+5],readData[len+6],readData[len+7],readData[len+8]};//设置中继参数
        jlConcentrator.setRepeaterPara(para);
    }

    /**
     * Overrides the 0x47 code set in the constructor on the shared tool.
     */
    public void setCmdCode(byte cmdCode) {
        packageTool.setCmdCode(cmdCode);
    }

    /**
     * Stored high byte first; for example, 258 becomes 0x01, 0x02.
     */
    public void setRecordPackageNo(int recordPackageNo) {
        this.recordPackageNo[0]=(byte)((recordPackageNo>>8)&0XFF);
        this.recordPackageNo[1]=(byte)(recordPackageNo&0XFF);
    }
    public void setTargetPackageNo(int targetPackageNo) {
        this.targetPackageNo[0]=(byte)((targetPackageNo>>8)&0XFF);
        this.targetPackageNo[1]=(byte)(targetPackageNo&0XFF);
    }
}
