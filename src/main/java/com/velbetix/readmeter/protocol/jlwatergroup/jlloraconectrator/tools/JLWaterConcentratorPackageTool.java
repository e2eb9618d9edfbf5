/*
 * Builds and parses concentrator frames and turns uploaded multi-meter records into meter objects.
 * packing wraps a payload in a 20-byte header and one end byte. The header uses the command code,
 * identification code, 12-byte network address and 4-byte task number held in fields, so
 * setCmdCode, setLink and setTaskNo should be called first, or those bytes stay zero. unPackage
 * checks byte 1 of a received frame, stores the addresses, task number and barcode of upload
 * frames in byte-array fields read by the getters, and returns the payload. The static
 * getMetersByData and getMetersByDataNew split an upload payload into fixed-width records, trim
 * each with dealData, ask a callback for the meter type and let that meter's command decode the
 * record.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeterFormal;
import com.velbetix.comm.meter.JLLoRaWaterMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.meter.barcode.BarCode12LoRa;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.UploadCmdCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JLWaterConcentratorPackageTool {
    // region 字段定义
    private byte cmdCode = 0x00;
    /**
     * Only used by unPackage to check the first payload byte of a 0x33 reply.
     */
    private byte cmdCodeSec = 0x00;

    private byte cmdHead = 0x68; // 帧头
    private byte cmdEnd = 0x16;// 帧尾
    private byte discernCode = 0x10; // 识别代码
    /**
     * Three 4-byte slots filled by setLink levels 0, 1 and 2, copied whole into frame bytes 4 to
     * 15.
     */
    private byte[] link = new byte[12];// 组网设备地址
    private byte[] taskNo = new byte[4]; // 任务号

    /**
     * Filled by unPackage from each upload frame and overwritten by the next; the getters return
     * these arrays themselves, so a held reference sees later frames.
     */
    byte[] deviceNOByte = new byte[4];
    byte[] fatherDeviceNOLevel1Byte = new byte[4];
    byte[] fatherDeviceNOLevel2Byte = new byte[4];
    byte[] taskNOByte = new byte[4];
    byte[] barcodeByte = new byte[4];

    /**
     * Frame is payload plus 21 bytes: head, command, length, identification code, link at 4 to 15,
     * task number at 16 to 19, payload from 20, end byte last; a 5-byte payload gives a 26-byte
     * frame with 26 in byte 2 and the end byte at index 25.
     */
    public byte[] packing(byte[] data) {
        byte[] result = new byte[data.length + 21];
        result[0] = cmdHead;
        result[1] = cmdCode;
        // The total length is cast to one byte, so it is exact only for payloads up to 234 bytes
        // (255 in total).
        result[2] = (byte) result.length;
        result[3] = this.discernCode;
        result[4] = this.link[0];
        result[5] = this.link[1];
        result[6] = this.link[2];
        result[7] = this.link[3];
        result[8] = this.link[4];
        result[9] = this.link[5];
        result[10] = this.link[6];
        result[11] = this.link[7];
        result[12] = this.link[8];
        result[13] = this.link[9];
        result[14] = this.link[10];
        result[15] = this.link[11];
        result[16] = this.taskNo[0];
        result[17] = this.taskNo[1];
        result[18] = this.taskNo[2];
        result[19] = this.taskNo[3];

        for (int i = 0; i < data.length; i++)
            result[i + 20] = data[i];
        result[result.length - 1] = cmdEnd;
        return result;
    }

    /**
     * Returns the payload, or null for a 0xFF frame, which only updates the task number; frames
     * under 21 bytes, or upload frames under 26, raise SceException.
     */
    public byte[] unPackage(byte[] receiveData) throws SceException {
        if (receiveData == null) {
            SceException sce = new SceException(this);
            sce.setExMsg("数据为空");
            throw sce;
        }
        if (receiveData.length < 21) {
            SceException sce = new SceException(this);
            sce.setExMsg("数据缺失");
            throw sce;
        }
        byte[] result = null;
        int offset = 0;


        if (receiveData[1] == (byte)0xc6 || receiveData[1] == (byte)0x87){ // 上传
            if (receiveData.length < 26) {
                SceException sce = new SceException(this);
                sce.setExMsg("数据缺失");
                throw sce;
            }
            deviceNOByte[0] = receiveData[4];
            deviceNOByte[1] = receiveData[5];
            deviceNOByte[2] = receiveData[6];
            deviceNOByte[3] = receiveData[7];
            fatherDeviceNOLevel1Byte[0] = receiveData[8];
            fatherDeviceNOLevel1Byte[1] = receiveData[9];
            fatherDeviceNOLevel1Byte[2] = receiveData[10];
            fatherDeviceNOLevel1Byte[3] = receiveData[11];
            fatherDeviceNOLevel2Byte[0] = receiveData[12];
            fatherDeviceNOLevel2Byte[1] = receiveData[13];
            fatherDeviceNOLevel2Byte[2] = receiveData[14];
            fatherDeviceNOLevel2Byte[3] = receiveData[15];
            taskNOByte[0] = receiveData[16];
            taskNOByte[1] = receiveData[17];
            taskNOByte[2] = receiveData[18];
            taskNOByte[3] = receiveData[19];
            // The barcode is stored in reverse order: frame byte 20 becomes barcodeByte[3].
            barcodeByte[3] = receiveData[20];
            barcodeByte[2] = receiveData[21];
            barcodeByte[1] = receiveData[22];
            barcodeByte[0] = receiveData[23];
            offset = 24;
            // Upload frames have a 24-byte header and two trailing bytes, so a 30-byte frame
            // yields 4 payload bytes from indexes 24 to 27.
            result = new byte[receiveData.length - 26];
        }else if (receiveData[1] == (byte)0xff){ // 设置成功
            taskNOByte[0] = receiveData[16];
            taskNOByte[1] = receiveData[17];
            taskNOByte[2] = receiveData[18];
            taskNOByte[3] = receiveData[19];
            return result;
        }else {
            // Other frames drop the 20-byte header and the end byte, so a 25-byte frame yields 4
            // bytes from index 20.
            offset = 20;
            result = new byte[receiveData.length - 21];
        }
        for (int i = 0; i < result.length; i++)
            result[i] = receiveData[i + offset];
        // For command byte 0x33 the first payload byte with bit 7 flipped must equal cmdCodeSec,
        // e.g. 0x85 passes when cmdCodeSec is 0x05; otherwise SceException.
        if ((receiveData[1] &0xff)==0x33) {
            if (result == null || (byte) ((result[0] &0xff) ^ (byte)0x80) != this.getCmdCodeSec()) {
                SceException sce = new SceException(this);
                sce.setExMsg("命令码错误");
                throw sce;
            }
        }
        return result;
    }

    /**
     * Copies at most 8 bytes of the converted hex string into a zero-filled buffer, so a short
     * string leaves trailing zeros; the byte overload then uses only the first four.
     */
    public void setLink(int level, String strBarCode) {
        byte[] barCode = new byte[8];
        byte[] temp = Conversion.HexStringToByte(strBarCode);
        int len = 0;
        len = barCode.length <= temp.length ? barCode.length : temp.length;
        for (int i = 0; i < len; i++) {
            barCode[i] = temp[i];
        }
        this.setLink(level, barCode);
    }

    /**
     * Level 0, 1 or 2 selects link bytes 0-3, 4-7 or 8-11, which become frame bytes 4-7, 8-11 or
     * 12-15; any other level changes nothing, and barCode needs at least 4 bytes.
     */
    public void setLink(int level, byte[] barCode) {
        switch (level) {
            case 0: {
                link[0] = barCode[0];
                link[1] = barCode[1];
                link[2] = barCode[2];
                link[3] = barCode[3];
                break;
            }
            case 1: {
                link[4] = barCode[0];
                link[4 + 1] = barCode[1];
                link[4 + 2] = barCode[2];
                link[4 + 3] = barCode[3];
                break;
            }
            case 2: {
                link[8] = barCode[0];
                link[8 + 1] = barCode[1];
                link[8 + 2] = barCode[2];
                link[8 + 3] = barCode[3];
                break;
            }
            default:
                break;
        }
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public byte getCmdCode() {
        return this.cmdCode;
    }

    /**
     * Copies at most 4 bytes; a shorter array replaces only the leading bytes and keeps the rest
     * of the previous task number.
     */
    public void setTaskNo(byte[] taskNo) {
        int len = this.taskNo.length < taskNo.length ? this.taskNo.length : taskNo.length;
        for (int i = 0; i < len; i++) this.taskNo[i] = taskNo[i];
    }

    /**
     * Formats local time as 12 digits, year through minute, and returns that string converted by
     * Conversion.HexStringToByte.
     */
    public static byte[] getNowTime() {
        byte[] result = new byte[6];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String date = sdf.format(new Date());
        return Conversion.HexStringToByte(date);
    }

    public void setCmdCodeSec(byte cmdCodeSec) {
        this.cmdCodeSec = cmdCodeSec;
    }

    public byte getCmdCodeSec() {
        return this.cmdCodeSec;
    }

    public byte[] getDeviceNOByte() {
        return deviceNOByte;
    }

    public byte[] getFatherDeviceNOLevel1Byte() {
        return fatherDeviceNOLevel1Byte;
    }

    public byte[] getFatherDeviceNOLevel2Byte() {
        return fatherDeviceNOLevel2Byte;
    }

    public byte[] getTaskNOByte() {
        return taskNOByte;
    }

    public byte[] getBarcodeByte() {
        return barcodeByte;
    }

    // 把上传的多块表的数据，还原成表对象
    public static List<BaseMeter> getMetersByData(byte[] data, int count, ECommandType cmdType,UploadCmdCallBack ICallBack) throws SceException {
        // Record i starts at i*28 and is 28 bytes wide, so count 3 reads offsets 0, 28 and 56;
        // dealData with an empty type keeps 20 bytes of each.
        List<BaseMeter> upLoadMeters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] meterData = ByteArrayTools.subBytes(data, i * 28, 28);
            meterData = dealData(meterData,cmdType,"");

            BaseMeter uploadMeter = null;
            // The barcode is meterData bytes 2 to 5 in reverse order, as a hex string used both as
            // production number and as the callback lookup key.
            String strBarCode = Conversion.HexByteToString(new byte[]{meterData[5], meterData[4], meterData[3], meterData[2]}, 0, 4, "");

            Map<String,Object> key = new HashMap<String, Object>();
            key.put("Key",strBarCode);
            // The callback is expected to put a Byte under MeterType; with no callback or no entry
            // the type stays 0 and the record is skipped.
            if(ICallBack != null) ICallBack.decodingCmd(key);
            byte meterType = 0x00;
            if((Byte)key.get("MeterType")!=null) meterType = (Byte)key.get("MeterType");
            if ((meterType & 0xff) == 0xD2 || (meterType & 0xff) == 0xD1) {
                uploadMeter = new HuaRunGasMeterFormal(meterType);
                uploadMeter.setProductionNo(strBarCode);
                ((HuaRunGasMeterFormal)uploadMeter).setKey((String)key.get("Key"));
            }

            // A record whose type is not 0xD1 or 0xD2 (an empty slot) is skipped.
            if (uploadMeter == null) continue;
            BaseCommand cmd = uploadMeter.getCommand(cmdType);
            // Meters that have no command for cmdType are left out of the result.
            if(cmd!=null) {
                cmd.decoding(meterData, uploadMeter);
                upLoadMeters.add(uploadMeter);
            }
        }
        return upLoadMeters;
    }

    // 把上传的多块表的数据，还原成表对象
    public static List<BaseMeter> getMetersByDataNew(byte[] data, int count, ECommandType cmdType,UploadCmdCallBack ICallBack,int bytenum,String type) throws SceException {
        // Same flow as getMetersByData, but records are bytenum wide and type is passed on, e.g.
        // bytenum 30 with type C7 reads records at 0, 30 and 60 and keeps 22 bytes of each.
        List<BaseMeter> upLoadMeters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] meterData = ByteArrayTools.subBytes(data, i * bytenum, bytenum);
            meterData = dealData(meterData,cmdType,type);

            BaseMeter uploadMeter = null;
            // Here the barcode comes from meterData bytes 1 to 4, reversed.
            String strBarCode = Conversion.HexByteToString(new byte[]{meterData[4], meterData[3], meterData[2], meterData[1]}, 0, 4, "");
            Map<String,Object> key = new HashMap<String, Object>();
            key.put("Key",strBarCode);
            if(ICallBack != null) ICallBack.decodingCmd(key);
            byte meterType = 0x00;
            if((Byte)key.get("MeterType")!=null) meterType = (Byte)key.get("MeterType");
            if ((meterType & 0xff) == 0xD2 || (meterType & 0xff) == 0xD1) {
                uploadMeter = new HuaRunGasMeterFormal(meterType);
                uploadMeter.setProductionNo(strBarCode);
                ((HuaRunGasMeterFormal)uploadMeter).setKey((String)key.get("Key"));
            } else if (( meterType & 0xff) == 0xD3) {
                uploadMeter = new SYLoRaZhiDuGasMeter(meterType);
                uploadMeter.setProductionNo(strBarCode);
                ((HuaRunGasMeterFormal)uploadMeter).setKey((String)key.get("Key"));
            } else if ((meterType & 0xff) == 0xD4) {
                // 0xD4 pads the barcode string to 12 characters, e.g. 12345678 becomes
                // 000123456780, and sets no production number.
                BarCode12LoRa barcode12 = new BarCode12LoRa("000" + strBarCode + "0");
                uploadMeter = new JLLoRaWaterMeter(barcode12, (byte) 0x10);
            }


            if (uploadMeter != null) {
                BaseCommand cmd = uploadMeter.getCommand(cmdType);
                if(cmd!=null) {
                cmd.decoding(meterData, uploadMeter);
                upLoadMeters.add(uploadMeter);
            }
            }
        }
        return upLoadMeters;
    }

    /**
     * Drops the first 5 bytes of a record and keeps 22 bytes for type "C7", otherwise 20. type
     * must not be null.
     */
    public static byte[] dealData(byte[] data,ECommandType cmdType,String type){
        byte[] meterData = null;
        // Prints the raw record to standard output without a newline.
        System.out.print(Conversion.HexByteToString(data,0,data.length," "));
        if (type.equals("C7")){
            meterData = ByteArrayTools.subBytes(data, 5, 22);
        }else{
            meterData = ByteArrayTools.subBytes(data, 5, 20);
        }

        // The first kept byte is replaced by a marker from cmdType: 0xC6, 0xC7 or 0xC5; any other
        // type keeps the record's own byte.
        if (cmdType == ECommandType.UpLoadCmd){
            meterData[0] = (byte)0xC6;
        }else if (cmdType == ECommandType.UpLoadValveAction){
            meterData[0] = (byte)0xC7;
        }else if(cmdType == ECommandType.GroupCmd){
            meterData[0] = (byte)0xC5;
            meterData = ByteArrayTools.subBytes(meterData, 0, meterData.length);
        }
        return meterData;
    }
    // endregion
}
