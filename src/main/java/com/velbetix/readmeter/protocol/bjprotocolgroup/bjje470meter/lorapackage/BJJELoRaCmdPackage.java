/*
 * Builds and parses a LoRa meter frame: start byte 0x68, seven bar-code bytes, seven date-time
 * bytes, command code, function code, the caller's data area, a one-byte XOR check and end byte
 * 0x16. The caller sets dateTime and functionCode before calling packing, which fills the frame
 * from these fields. When a concentrator package is set, packing passes the finished frame to it
 * for outer wrapping. unpacking runs the reverse path: the concentrator layer strips its wrapping
 * first, then the data area is cut out by fixed positions.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage;

import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjpackagetool.BJBasePackage;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaBasePackage;

/**
 * @ClassName: BJJELoRaCmdPackage
 */
public class BJJELoRaCmdPackage extends LoRaBasePackage {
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

    public BJJELoRaCmdPackage(String barCode) {
        this.barCode = barCode;
    }

    @Override
    public byte[] packing(byte[] dataArea) {
        // The frame is the data length plus 19 fixed bytes (start, 7 bar-code, 7 date-time,
        // command, function, check, end), so a 3-byte data area gives 22 bytes.
        sendData = new byte[dataArea.length + commArea];
        sendData[0] = startSign;
        // barCode must decode to at least seven bytes, and only the first seven are copied to
        // indices 1–7.
        byte[] byteBarCode = Conversion.HexStringToByte(barCode);
        sendData[1] = byteBarCode[0];
        sendData[2] = byteBarCode[1];
        sendData[3] = byteBarCode[2];
        sendData[4] = byteBarCode[3];
        sendData[5] = byteBarCode[4];
        sendData[6] = byteBarCode[5];
        sendData[7] = byteBarCode[6];
        // dateTime must be set before packing and must decode to at least seven bytes, which fill
        // indices 8–14.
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
        // The check covers every byte before the check position; for a 22-byte frame that is
        // indices 0–19.
        byte[] checkBytes = new byte[sendData.length - 2];
        for (int i = 0; i < checkBytes.length; i++) {
            checkBytes[i] = sendData[i];
        }
        sendData[sendData.length - 2] = checkCodeAlgorithm(checkBytes);
        sendData[sendData.length - 1] = endSign;

        // With a concentrator package set, the caller gets that package's wrapping of the frame,
        // not the bare LoRa frame.
        if (concentartorCmdPackage != null) {
            sendData = concentartorCmdPackage.packing(sendData);
        }
        return sendData;
    }

    /**
     * @Description: 异或校验，对校验码之前的所有字节逐一异或
     */
    private byte checkCodeAlgorithm(byte[] data) {
        // Starting from the first two bytes and XORing from index 2 gives the XOR of all bytes;
        // packing always passes at least 17 bytes.
        byte byteXor = (byte) (data[0] ^ data[1]);
        for (int i = 2; i < data.length; i++) {
            byteXor ^= data[i];
        }
        return (byte) (byteXor & 0xFF);
    }

    @Override
    public byte[] unpacking(byte[] receiveData) {
        if (concentartorCmdPackage != null) {
            receiveData = concentartorCmdPackage.unpacking(receiveData);
        }

        // 数据域位于帧头、条码、时间、命令码、功能码之后，校验码和帧尾之前
        if (receiveData.length < commArea) {
            // A frame shorter than the 19 fixed bytes yields an empty array, not null; the check
            // and end bytes are not verified here.
            return new byte[0];
        }
        // The data area is whatever follows index 17 before the last two bytes, so a 22-byte frame
        // yields 3 bytes.
        byte[] resultData = new byte[receiveData.length - 19];
        // barCode is overwritten with the bar code carried in the received frame, and later
        // packing calls use it.
        barCode = Conversion.HexByteToString(receiveData, 1, 7, "");
        for (int i = 0; i < resultData.length; i++) {
            resultData[i] = receiveData[i + 17];
        }
        return resultData;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public byte getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(byte functionCode) {
        this.functionCode = functionCode;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public BJBasePackage getConcentartorCmdPackage() {
        return concentartorCmdPackage;
    }

    public void setConcentartorCmdPackage(BJBasePackage concentartorCmdPackage) {
        this.concentartorCmdPackage = concentartorCmdPackage;
    }
}
