/*
 * Frames LoRaWAN requests and checks replies laid out as 0x68, six barcode bytes, command byte,
 * data length, data, checksum and 0x16. The constructor turns encryption on by XORing 0x40 into
 * the command byte when a 32-hex-digit key is given. packing then AES-encrypts the data area in
 * 16-byte blocks, and unPacking decrypts any reply whose command byte carries that bit. unPacking
 * first runs isEffectiveData, which throws on the first bad field, and then checks that the reply
 * command matches the request.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.packagetool;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.AESEncryption;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewCmdTools;

import java.util.ArrayList;
import java.util.List;

public class HuaRunLoRaWanPackageTool extends BasePackageTool {

    //起始符
    private static final byte codeStart = 0x68;
    //结束符
    private static final byte codeEnd = 0x16;
    //默认密钥
    private String key = "80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
    //打包后的数据包比数据区多的字节数
    private int iPackageLen = 11;

    public HuaRunLoRaWanPackageTool(String sBarCode, String sKey) {
        // An empty barcode leaves the six zero bytes, which every reply must then match.
        if (sBarCode == null || sBarCode.equals(""))
        {//条码为空时不设置条码，不生成异常
            ;
        }
        else {
            this.setBarCode(sBarCode);
        }

        //密钥为空或者去掉空格后长度不足32，不加密
        if (sKey == null || sKey.replace(" ", "").length() < 32) {
            // XOR with 0x00 leaves the command byte unchanged; the default key stays, and
            // unPacking still decrypts with it if a reply is flagged encrypted.
            this.setCmdCode((byte)0x00);
        }
        else {
            this.key = sKey;
            this.setCmdCode((byte)0x40);
        }
    }

    /**
     * @description: 打包命令
     * @param : data
     */
    @Override
    public byte[] packing(byte[] data) {
        // Empty or null data is replaced by a 16-byte area starting with 0x80.
        if(data == null || data.length == 0) {
            data = new byte[16];
            data[0] = (byte)0x80;
        }
        //打包后的数据包
        byte[] result = new byte[iPackageLen];
        result[0] = codeStart;
        result[1] = getBarCode()[0];
        result[2] = getBarCode()[1];
        result[3] = getBarCode()[2];
        result[4] = getBarCode()[3];
        result[5] = getBarCode()[4];
        result[6] = getBarCode()[5];
        result[7] = getCmdCode();
        //数据区是否加密
        if ((getCmdCode() & 0x40) == 0x40) {
            // The length byte below is taken after encryption, so it counts the padded ciphertext,
            // e.g. 12 data bytes give 16.
            data = encrypt(data, key.replace(" ", ""));
        }
        result[8] = (byte) data.length;
        // The data area goes in at offset 9, after the length byte, and the checksum and end byte
        // take the final two slots.
        result = ByteArrayTools.addBytes(data, result, 9);
        //计算校验和
        byte checkNumber = getCheckNum(ByteArrayTools.subBytes(result, 0, result.length - 1));
        result[result.length - 2] = checkNumber;
        result[result.length - 1] = codeEnd;
        Log.d("燃气表>>>>", Conversion.HexByteToString(result, 0, result.length, " "));
        return result;
    }

    /**
     * @description: 解打包
     * @param : recData
     */
    @Override
    public byte[] unPacking(byte[] recData) throws SceException {
        //检查是否是有效报文，无效时抛出异常
        isEffectiveData(recData);
        //解密
        byte[] dataArea = new byte[recData.length - iPackageLen];
        // The data area starts after the length byte and excludes the two trailing bytes;
        // isEffectiveData has already tied its size to byte 8.
        dataArea = ByteArrayTools.subBytes(recData, 9, dataArea.length);
        // Decryption follows the reply's own 0x40 bit, not whether this tool was given a key.
        if ((recData[7] & 0x40) == 0x40) {
            dataArea = TSZhiDuNewCmdTools.deEncrypt(dataArea, key.replace(" ", ""));
        }
        //校验命令码是否一致
        int iCmdCode = recData[7] & 0xFF;
        // Both sides drop the 0x40 bit, and the reply must have 0x80 set: a request of 0x74 masks
        // to 0x34 and expects 0xB4, which a reply of 0xF4 or 0xB4 satisfies.
        if (((iCmdCode & 0xBF) != (getCmdCode() & 0xBF | 0x80))) {
            SceException sce = new SceException(this);
            sce.setExMsg("命令字错误");
            throw sce;
        }
        return dataArea;
    }

    /**
     * @description: 检查数据包是否有效
     * @param : recData
     */
    public boolean isEffectiveData(byte[] recData) throws SceException {
        // Checks run in this order and the first failure throws; true comes back only when all of
        // them pass.
        if (recData == null || recData.length < 11) {
            SceException sce = new SceException(this);
            sce.setExMsg("数据丢失");
            throw sce;
        }
        if (recData[0] != codeStart) {
            SceException sce = new SceException(this);
            sce.setExMsg("起始符错误");
            throw sce;
        }
        if ((recData[7] & 0x80) != 0x80) {
            SceException sce = new SceException(this);
            sce.setExMsg("命令码错误");
            throw sce;
        }
        // Byte 8 must equal the frame length minus the 11 fixed bytes, e.g. 16 for a 27-byte
        // frame.
        if ((recData[8] & 0xFF) != recData.length - iPackageLen) {
            SceException sce = new SceException(this);
            sce.setExMsg("数据长度错误");
            throw sce;
        }

        if (recData[recData.length - 1] != codeEnd) {
            SceException sce = new SceException(this);
            sce.setExMsg("结束符错误");
            throw sce;
        }
        if (recData[recData.length - 2] != getCheckNum(ByteArrayTools.subBytes(recData, 0, recData.length - 1))) {
            SceException sce = new SceException(this);
            sce.setExMsg("校验和错误");
            throw sce;
        }
        // Compares the whole stored barcode, whatever its length, against the bytes that follow
        // the start byte.
        for(int i = 0; i < getBarCode().length; i++) {
            if (getBarCode()[i]!= recData[i + 1]) {
                SceException sce = new SceException(this);
                sce.setExMsg("条码号不一致");
                throw sce;
            }
        }
        return true;
    }

    /**
     * @description: 计算校验和，不含最后一个字节
     * @param : data
     */
    public static byte getCheckNum(byte[] data) {
        byte checkNum = 0x00;
        // The loop skips the input's last byte, and the byte sum wraps modulo 256, e.g. 0x68 +
        // 0xA0 gives 0x08.
        for (int i = 0; i < data.length - 1; i++) {
            checkNum += data[i];
        }
        return (byte) (checkNum & 0xFF);
    }

    /**
     * @description: 加密方法
     * @param : data, key
     */
    public static byte[] encrypt(byte[] data, String key){
        List<byte[]> block = new ArrayList();
        int pos = 0;
        //16个字节划分成一组，最后一组不满16字节时在数据后补0x80
        for (int i = 0; i < (data.length / 16) + 1 && pos < data.length; i++) {
            byte[] temp = new byte[16];
            for (int j = 0; j < temp.length; j++) {
                if (pos >= data.length){
                    temp[j] = (byte)0x80;
                    break;
                }
                temp[j] = data[i * 16 + j];
                pos++;
            }
            block.add(temp);
        }
        //加密
        byte[] result = new byte[block.size() * 16];
        List<byte[]> resultList = new ArrayList<>();
        for(int i = 0; i < block.size(); i++){
            try {
                // Each block is encrypted on its own with the hex-decoded key, and any failure
                // returns null.
                resultList.add(AESEncryption.Encrypt(block.get(i), Conversion.HexStringToByte(key)));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        for(int i = 0; i < resultList.size(); i++){
            // Ciphertext blocks are laid end to end in block order.
            ByteArrayTools.insertBytes(resultList.get(i), result, i * 16);
        }
        return result;
    }
}
