/*
 * Builds and parses frames sent along a path of a concentrator and two repeaters, each addressed
 * by a four-byte bar code, plus a four-byte task number. packing wraps the data area in a 21-byte
 * header and a one-byte end sign. unpacking checks the length byte, writes the path bar codes from
 * the reply back into the shared BarCode objects and returns the data area. unpackingComm then
 * reads that data area into a BjLoRaMoneyConcentrator. The command code and task number must be
 * set before packing, and command 0x46 also needs the target meter bar code.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjjeloraconcentrator.lorapackage;

import com.velbetix.comm.concentrator.BjLoRaMoneyConcentrator;
import com.velbetix.comm.concentrator.BjLoRaMoneyRepeater;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

import java.util.List;

public class BJJELoRaConcentartorCmdPackage extends BJBasePackage {

    public BarCode getTargetMeterBarCode() {
        return targetMeterBarCode;
    }

    public void setTargetMeterBarCode(BarCode targetMeterBarCode) {
        this.targetMeterBarCode = targetMeterBarCode;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    /**
     * The list must hold at least three bar codes, in the order concentrator, first repeater,
     * second repeater. The objects themselves are kept, so setCode in unpacking changes the
     * caller's entries too.
     */
    public BJJELoRaConcentartorCmdPackage(List<BarCode> meterLink) {
        concentratorBarCode=meterLink.get(0);
        repeaterFirBarCode=meterLink.get(1);
        repeaterSecBarCode=meterLink.get(2);
    }

    private byte startSign=0x68;
    private byte endSign=0x16;
    private byte cmdCode;
    private byte zoneBit=0x10;
    private BarCode concentratorBarCode;
    private BarCode repeaterFirBarCode;
    private BarCode repeaterSecBarCode;
    private String taskNo;
    private BarCode targetMeterBarCode;

    public BarCode getConcentratorBarCode() {
        return concentratorBarCode;
    }

    public void setConcentratorBarCode(BarCode concentratorBarCode) {
        this.concentratorBarCode = concentratorBarCode;
    }

    public BarCode getRepeaterFirBarCode() {
        return repeaterFirBarCode;
    }

    public void setRepeaterFirBarCode(BarCode repeaterFirBarCode) {
        this.repeaterFirBarCode = repeaterFirBarCode;
    }

    public BarCode getRepeaterSecBarCode() {
        return repeaterSecBarCode;
    }

    public void setRepeaterSecBarCode(BarCode repeaterSecBarCode) {
        this.repeaterSecBarCode = repeaterSecBarCode;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    @Override
    public byte[] packing(byte[] dataArea) {
        byte[] temp = new byte[4];
        // This command prefixes the data area with the last four bytes of the target meter bar code
        if(getCmdCode()==0x46)
        {
            // If the code converts to bytes 01 02 03 04 05, the prefix is 02 03 04 05; the code
            // must yield at least four bytes.
            byte[] tempBarCode = Conversion.HexStringToByte(getTargetMeterBarCode().getCode());
            temp[0]=tempBarCode[tempBarCode.length-4];
            temp[1]=tempBarCode[tempBarCode.length-3];
            temp[2]=tempBarCode[tempBarCode.length-2];
            temp[3]=tempBarCode[tempBarCode.length-1];
            dataArea = BJJECmdTools.addBytes(temp,dataArea, 0);
        }

        // The frame is 21 header bytes plus one end byte. A 10-byte data area gives a 32-byte
        // frame, or 36 bytes with the 0x46 prefix, so byte 2 holds 0x20 or 0x24.
        byte[] sendData=new byte[dataArea.length+22];

        sendData[0]=startSign;
        sendData[1]=getCmdCode();
        // The total frame length is cast to byte. Unpacking compares this byte, read as unsigned,
        // with the array length, so only frames of up to 255 bytes pass that check.
        sendData[2]=(byte)sendData.length;
        sendData[3]=zoneBit;
        // Only the first four converted bytes of each address are used, so each bar code and the
        // task number must convert to at least four bytes.
        temp=Conversion.HexStringToByte(concentratorBarCode.getCode());
        sendData[4]=temp[0];
        sendData[5]=temp[1];
        sendData[6]=temp[2];
        sendData[7]=temp[3];

        temp=Conversion.HexStringToByte(repeaterFirBarCode.getCode());
        sendData[8]=temp[0];
        sendData[9]=temp[1];
        sendData[10]=temp[2];
        sendData[11]=temp[3];

        temp=Conversion.HexStringToByte(repeaterSecBarCode.getCode());
        sendData[12]=temp[0];
        sendData[13]=temp[1];
        sendData[14]=temp[2];
        sendData[15]=temp[3];

        temp=Conversion.HexStringToByte(taskNo);
        sendData[16]=temp[0];
        sendData[17]=temp[1];
        sendData[18]=temp[2];
        sendData[19]=temp[3];

        // The frequency flag is fixed here rather than taken from a field.
        sendData[20]=0x0E;
        // The data area fills offsets 21 up to the byte before the end sign, which is written
        // last.
        BJJECmdTools.insertBytes(dataArea,sendData,21);
        sendData[sendData.length-1]=endSign;
        return sendData;
    }

    @Override
    public byte[] unpacking(byte[] receiveData) {
        // A null reply, or one whose length byte disagrees with its real length, returns null
        // before any bar code changes.
        if(null==receiveData||(receiveData[2]&0xFF)!=receiveData.length)
        {
            return null;
        }
        // Drops the 21-byte header and the end byte; a 32-byte reply yields 10 bytes copied from
        // offset 21.
        byte[] result = new byte[receiveData.length - 22];

        // Bar codes from the reply overwrite the stored ones, so later packing and unpackingComm
        // use the addresses that the reply reported.
        concentratorBarCode.setCode(Conversion.HexByteToString(receiveData,4,4,""));

        repeaterFirBarCode.setCode(Conversion.HexByteToString(receiveData,8,4,""));

        repeaterSecBarCode.setCode(Conversion.HexByteToString(receiveData,12,4,""));

        for (int i = 0; i < result.length; i++) {
            result[i] = receiveData[i + 21];
        }
        return result;
    }

    @Override
    public void unpackingComm(byte[] receiveData, BaseMeter meter) {
        if (meter instanceof BjLoRaMoneyConcentrator) {
            meter=(BjLoRaMoneyConcentrator)meter;
            // A 0xC1 first byte marks a failure body. Bytes 2 and 3 are zone bits, and bytes 4-7
            // and 8-11 become hex strings, so at least 12 bytes are needed.
            if(receiveData[0]==(byte)0xC1)
            {
                ((BjLoRaMoneyConcentrator)meter).setFailZoneBit1(receiveData[2]);
                ((BjLoRaMoneyConcentrator)meter).setFailZoneBit2(receiveData[3]);

                ((BjLoRaMoneyConcentrator)meter).setFailEquipmentBarCode(Conversion.HexByteToString(receiveData,4,4,""));

                ((BjLoRaMoneyConcentrator)meter).setNullMeterNo(Conversion.HexByteToString(receiveData,8,4,""));
            }
            else {
                ((BjLoRaMoneyConcentrator) meter).setReadMeterType(receiveData[2]);
                // Runs only for a meter that is both a concentrator and a repeater. It takes the
                // first-repeater BarCode object, which unpacking may already have refreshed from
                // the reply.
                if(meter instanceof  BjLoRaMoneyRepeater)
                {
                    meter.setBarCode(getRepeaterFirBarCode());
                }
            }
        }
    }
}
