/*
 * Builds read-meter frames (command 0x45) for a concentrator-and-two-repeaters path, with the
 * addresses and task number fixed at construction. The constructor copies four task bytes, and
 * through init four bytes of each bar code, into arrays. packing lays out a 21-byte header, the
 * data area and an end sign. unpacking returns a fixed 25-byte slice of the reply.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage;

import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.util.List;

public class BJJELoRaConcentratorReadMeterCmdPackage extends BJBasePackage {

    public BJJELoRaConcentratorReadMeterCmdPackage(List<BarCode> link,String taskNo) {
        // The task number must convert to at least four bytes; only the first four are kept.
        byte[] temp = Conversion.HexStringToByte(taskNo);
        this.taskNo[0]=temp[0];
        this.taskNo[1]=temp[1];
        this.taskNo[2]=temp[2];
        this.taskNo[3]=temp[3];
        init(link);
    }

    // Link order: concentrator, first repeater, second repeater
    private void init(List<BarCode> link)
    {
        // With fewer than three entries, the three address arrays keep their zero-filled start,
        // and packing still sends them.
        if(link.size()<3)
        {
            return;
        }
        byte[] temp = Conversion.HexStringToByte(link.get(0).getCode());
        conBarCode[0]=temp[0];
        conBarCode[1]=temp[1];
        conBarCode[2]=temp[2];
        conBarCode[3]=temp[3];

        temp = Conversion.HexStringToByte(link.get(1).getCode());
        this.repeatBarCode1[0]=temp[0];
        this.repeatBarCode1[1]=temp[1];
        this.repeatBarCode1[2]=temp[2];
        this.repeatBarCode1[3]=temp[3];

        temp = Conversion.HexStringToByte(link.get(2).getCode());
        repeatBarCode2[0]=temp[0];
        repeatBarCode2[1]=temp[1];
        repeatBarCode2[2]=temp[2];
        repeatBarCode2[3]=temp[3];
    }

    private byte cmdHead=0x68;
    private byte cmdCode=0x45;
    private byte bitzone=0x10;
    private byte cmdEnd=0x16;
    private byte[] conBarCode=new byte[4];
    private byte[] repeatBarCode1 =new byte[4];
    private  byte[] repeatBarCode2 =new byte[4];
    private byte[] taskNo=new byte[4];
    private byte frequencyFlag=0x0E;


    @Override
    public byte[] packing(byte[] dataArea) {
        // A 10-byte data area gives 32 bytes with 0x20 in byte 2. The data fills offsets 21 to 30,
        // and byte 31 is the end sign.
        byte[] result =new byte[dataArea.length+22];
        result[0]=cmdHead;
        result[1]=cmdCode;
        result[2]=(byte)result.length;
        result[3]=bitzone;
        result[4]=conBarCode[0];
        result[5]=conBarCode[1];
        result[6]=conBarCode[2];
        result[7]=conBarCode[3];
        result[8]=repeatBarCode1[0];
        result[9]=repeatBarCode1[1];
        result[10]=repeatBarCode1[2];
        result[11]=repeatBarCode1[3];
        result[12]=repeatBarCode2[0];
        result[13]=repeatBarCode2[1];
        result[14]=repeatBarCode2[2];
        result[15]=repeatBarCode2[3];
        result[16] = taskNo[0];
        result[17] = taskNo[1];
        result[18] = taskNo[2];
        result[19] = taskNo[3];
        result[20] =frequencyFlag;
        result=BJJECmdTools.insertBytes(dataArea, result, 21);
        result[result.length-1]=cmdEnd;
        return result;
    }

    @Override
    public byte[] unpacking(byte[] receiveData) {
        // The slice is always 25 bytes from offset 20, whatever the reply length, so the reply
        // must hold at least 45 bytes. For a reply in the layout packing builds, result byte 0
        // comes from the frequency flag position, and the rest start at offset 21.
        byte[] result=new byte[25];
        for(int i=0;i<result.length;i++)
        {
            result[i]=receiveData[i+20];
        }
        return result;
    }

    @Override
    public void unpackingComm(byte[] receiveData, BaseMeter meter) {

    }
}
