/*
 * Builds the same LoRa frame as its parent, with 19 fixed bytes around the data area, but uses an
 * additive checksum and checks replies before extracting their data area. It redeclares all the
 * parent's fields and overrides every accessor, so packing, unpacking and the setters work on this
 * class's own copies. The parent's copy only receives the bar code through super(barCode). The
 * constructor also keeps the bar code's bytes as sendBarCode, and unpacking compares each reply
 * against it. A reply that fails the length, bar-code or checksum test is logged and yields null.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;

public class BJJELoRaValueCmdPackage extends BJJELoRaCmdPackage {
    /**
     * Replaced in the constructor by the decoded bar code; unpacking reads indices 0–6, so that
     * bar code must decode to at least seven bytes.
     */
    private byte[] sendBarCode = new byte[7];
    /**
     * Reused on every unpacking call to hold bytes 1–7 of the reply.
     */
    private byte[] returnBarCode = new byte[7];


    /**
     * LORA协议特有的参数
     */
    private int commArea = 19;            //帧中除数据域外的字节数
    private byte startSign = 0x68;        //帧头
    private byte endSign = 0x16;          //帧尾
    private String barCode;

    /**
     * 上述byte类型的抄表码
     */
    private byte[] byteBarCode;
    private String dateTime;
    private byte functionCode;
    private byte cmdCode = 0x12;

    private BJBasePackage concentartorCmdPackage;

    private byte[] sendData;
    private byte[] receiveData;

    public BJJELoRaValueCmdPackage(String barCode) {
        super(barCode);
        this.barCode = barCode;
        // sendBarCode is fixed here, so a later setBarCode changes the packed frame but not the
        // bar code that replies are compared with.
        sendBarCode = Conversion.HexStringToByte(barCode);
    }

    @Override
    public byte[] packing(byte[] dataArea) {
        sendData = new byte[dataArea.length + commArea];
        sendData[0] = startSign;
        byte[] byteBarCode = Conversion.HexStringToByte(barCode);
        sendData[1] = byteBarCode[0];
        sendData[2] = byteBarCode[1];
        sendData[3] = byteBarCode[2];
        sendData[4] = byteBarCode[3];
        sendData[5] = byteBarCode[4];
        sendData[6] = byteBarCode[5];
        sendData[7] = byteBarCode[6];
        byte[] byteDateTime = Conversion.HexStringToByte(dateTime);
        sendData[8] = byteDateTime[0];
        sendData[9] = byteDateTime[1];
        sendData[10] = byteDateTime[2];
        sendData[11] = byteDateTime[3];
        sendData[12] = byteDateTime[4];
        sendData[13] = byteDateTime[5];
        sendData[14] = byteDateTime[6];

        sendData[15] = this.getCmdCode();
        sendData[16] = this.getFunctionCode();  //功能码

        for (int i = 0; i < dataArea.length; i++) {
            sendData[i + 17] = dataArea[i];
        }
        byte[] checkBytes = new byte[sendData.length - 2];
        for (int i = 0; i < checkBytes.length; i++) {
            checkBytes[i] = sendData[i];
        }
        // The check byte is the 8-bit sum of every byte from the start byte through the last data
        // byte.
        sendData[sendData.length - 2] = checkCodeAlgorithm(checkBytes);
        sendData[sendData.length - 1] = endSign;

        if (concentartorCmdPackage != null) {
            sendData = concentartorCmdPackage.packing(sendData);
        }
        return sendData;
    }

    /**
     * @Description: 累加和校验
     */
    private byte checkCodeAlgorithm(byte[] data) {
        // Adding into a byte wraps modulo 256: 0x68 + 0x01 + 0xA0 = 0x109, which leaves 0x09.
        byte byteXor = 0;
        for (int i = 0; i < data.length; i++) {
            byteXor += data[i];
        }
        return (byte) (byteXor & 0xFF);
    }

    @Override
    public byte[] unpacking(byte[] receiveData) {
        if (concentartorCmdPackage != null) {
            receiveData = concentartorCmdPackage.unpacking(receiveData);
        }
        // sendBarCode为发起抄表的条码号  returnBarCode为返回的条码号


        /**
         * 校验规则  关于返回的数据
         * 1  长度校验
         * 2  条码号是否一致
         * 3  校验和是否正确
         */
        if (receiveData.length < 19) {
            // A reply shorter than 19 bytes is rejected before any bar-code or checksum index is
            // read.
            SceException scEx = new SceException(this);
            scEx.writeLog("数据长度不正确");
            return null;
        }

        returnBarCode[0] = receiveData[1];
        returnBarCode[1] = receiveData[2];
        returnBarCode[2] = receiveData[3];
        returnBarCode[3] = receiveData[4];
        returnBarCode[4] = receiveData[5];
        returnBarCode[5] = receiveData[6];
        returnBarCode[6] = receiveData[7];
        // All seven bar-code bytes must equal those taken in the constructor; any single
        // difference rejects the reply.
        if (sendBarCode[0] != returnBarCode[0] || sendBarCode[1] != returnBarCode[1]
                || sendBarCode[2] != returnBarCode[2] || sendBarCode[3] != returnBarCode[3]
                || sendBarCode[4] != returnBarCode[4] || sendBarCode[5] != returnBarCode[5]
                || sendBarCode[6] != returnBarCode[6]) {
            SceException scEx = new SceException(this);
            scEx.writeLog("发送条码号与接收条码好不一致");
            return null;
        }

        // Recomputes the same wrapping sum over indices 0 to length−3 and compares it with the
        // byte at length−2; the end byte is not checked.
        byte checkNum = receiveData[0];
        for (int i = 1; i < receiveData.length - 2; i++) {
            checkNum += receiveData[i];
        }
        if (checkNum != receiveData[receiveData.length - 2]) {
            SceException scEx = new SceException(this);
            scEx.writeLog("校验和错误");
            return null;
        }


        // 数据域位于帧头、条码、时间、命令码、功能码之后，校验码和帧尾之前
        byte[] resultData = new byte[receiveData.length - 19];
        // This runs only after every check passes, so the new barCode comes from a reply whose bar
        // code matched sendBarCode byte for byte.
        barCode = Conversion.HexByteToString(receiveData, 1, 7, "");
        // The data area runs from index 17 up to the check byte, so a 22-byte reply yields 3
        // bytes.
        for (int i = 0; i < resultData.length; i++) {
            resultData[i] = receiveData[i + 17];
        }
        return resultData;
    }

    @Override
    public String getBarCode() {
        return barCode;
    }

    @Override
    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    @Override
    public String getDateTime() {
        return dateTime;
    }

    @Override
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public byte getFunctionCode() {
        return functionCode;
    }

    @Override
    public void setFunctionCode(byte functionCode) {
        this.functionCode = functionCode;
    }

    @Override
    public byte getCmdCode() {
        return cmdCode;
    }

    @Override
    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    @Override
    public BJBasePackage getConcentartorCmdPackage() {
        return concentartorCmdPackage;
    }

    @Override
    public void setConcentartorCmdPackage(BJBasePackage concentartorCmdPackage) {
        this.concentartorCmdPackage = concentartorCmdPackage;
    }
}
