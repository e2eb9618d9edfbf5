/*
 * Frames data for the meter link and checks replies. packing wraps a data area as start byte 0x68,
 * six bar-code bytes, a command byte, a length byte, the data, a checksum and end byte 0x16.
 * unPacking validates a reply through isEffectiveData and getCheckNum, then returns its data area.
 * The command byte is whatever setCmdCode last stored, so the command that set it most recently
 * decides the next frame. encrypt is a separate static helper that pads data into 16-byte blocks
 * and encrypts each one.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz.packgetool;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.AESEncryption;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.ArrayList;
import java.util.List;

public class HuaRunLoRaWanPackageTool extends BasePackageTool {
    private static final byte codeStart = 0x68;
    private static final byte codeEnd = 0x16;
    private String key = "80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
    //数据区以外的固定长度（包头、校验码、结束符）
    private int iPackageLen = 11;

    /**
     * Keeps the base-class bar code when none is given; the 0x00 command byte is replaced by each
     * command class in its constructor.
     */
    public HuaRunLoRaWanPackageTool(String barCode, String key) {
        if (barCode != null && !barCode.equals("")) {
            setBarCode(barCode);
        }
        setCmdCode((byte) 0x00);
    }

    @Override
    public byte[] packing(byte[] data) {
        // Eleven bytes hold the start, six bar-code bytes, command, length, checksum and end; the
        // data goes in at offset 9, giving a frame of data.length + 11 bytes.
        byte[] result = new byte[iPackageLen];
        result[0] = codeStart;
        result[1] = getBarCode()[0];
        result[2] = getBarCode()[1];
        result[3] = getBarCode()[2];
        result[4] = getBarCode()[3];
        result[5] = getBarCode()[4];
        result[6] = getBarCode()[5];
        result[7] = getCmdCode();
        // Only the low eight bits of the data length fit in this byte.
        result[8] = (byte) data.length;
        //拼接数据区
        result = ByteArrayTools.addBytes(data, result, 9);

        //加入校验码
        byte checkNumber = getCheckNum(ByteArrayTools.subBytes(result, 0, result.length - 1));
        // The slice drops the end byte and getCheckNum skips its last element, so bytes 0 to
        // length-3 are summed; for a 13-byte frame, indices 0..10 feed the checksum stored at 11.
        result[result.length - 2] = checkNumber;
        //结束符
        result[result.length - 1] = codeEnd;
        Log.d("示例燃气>>>>", Conversion.HexByteToString(result, 0, result.length, " "));
        return result;
    }

    /**
     * Recomputes the checksum the same way packing does and throws on a mismatch; otherwise
     * returns the bytes between offset 9 and the checksum, which is two bytes for a 13-byte frame.
     */
    @Override
    public byte[] unPacking(byte[] recData) throws SceException {
        //校验数据有效性
        isEffectiveData(recData);
        //检查校验码
        if (getCheckNum(ByteArrayTools.subBytes(recData, 0, recData.length - 1)) != recData[recData.length - 2]) {
            SceException sce = new SceException(this);
            sce.setExMsg("checksum error");
            throw sce;
        }
        byte[] dataArea = new byte[recData.length - iPackageLen];

        dataArea = ByteArrayTools.subBytes(recData, 9, dataArea.length);
        return dataArea;
    }

    /**
     * 判断数据有效性
     *
     * @param recData
     * @return true数据有效
     */
    public boolean isEffectiveData(byte[] recData) throws SceException {
        // Eleven bytes is a frame with an empty data area, the smallest one accepted.
        if (recData == null || recData.length < 11) {
            SceException sce = new SceException(this);
            sce.setExMsg("\u6570\u636e\u4e22\u5931");
            throw sce;
        }
        //检查起始符
        if (recData[0] != codeStart) {
            SceException sce = new SceException(this);
            sce.setExMsg("\u8d77\u59cb\u7b26\u9519\u8bef");
            throw sce;
        }
        //检查包长度
        if ((byte) (recData[8] & 0xff) != (recData.length - iPackageLen)) {
            // Byte 8 must equal the frame length minus 11, for example 2 for a 13-byte frame.
            SceException sce = new SceException(this);
            sce.setExMsg("\u6570\u636e\u957f\u5ea6\u9519\u8bef");
            throw sce;
        }
        //检查结束符
        if (recData[recData.length - 1] != codeEnd) {
            SceException sce = new SceException(this);
            sce.setExMsg("\u7ed3\u675f\u7b26\u9519\u8bef");
            throw sce;
        }
        //检查条码号是否一致
        for (int i = 0; i < getBarCode().length; i++) {
            // The bar code is compared at frame offsets 1 onward, in the order packing writes it.
            if (getBarCode()[i] != recData[i + 1]) {
                SceException sce = new SceException(this);
                sce.setExMsg("\u6761\u7801\u53f7\u4e0d\u4e00\u81f4");
                throw sce;
            }
        }
        return true;
    }


    /**
     * Adds all but the last element with byte wrap-around, so 0x68 + 0x70 + 0x30 gives 0x08; in
     * both callers' slices that last element is the checksum slot itself.
     */
    public static byte getCheckNum(byte[] data) {
        byte checkNum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            checkNum += data[i];
        }
        return (byte) (checkNum & 0xff);
    }

    /**
     * 加密
     *
     * @param data
     * @return
     */
    public static byte[] encrypt(byte[] data, String key) {
        //分块
        List<byte[]> block = new ArrayList<>();
        int pos = 0;
        // A 20-byte input gives two blocks, the second holding 4 data bytes, then 0x80 and eleven
        // zeros. A 16-byte input stops after one full block with no 0x80 byte. Empty input yields
        // an empty result.
        for (int i = 0; i < (data.length / 16 + 1) && pos < data.length; i++) {
            byte[] temp = new byte[16];
            for (int j = 0; j < temp.length; j++) {
                if (pos >= data.length) {
                    //第一个空位填充0x80
                    temp[j] = (byte) 0x80;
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
        for (int i = 0; i < block.size(); i++) {
            try {
                // Each block is encrypted on its own; any exception makes the whole method return
                // null rather than a partial result.
                resultList.add(AESEncryption.Encrypt(block.get(i), Conversion.HexStringToByte(key)));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        //从新组合
        for (int n = 0; n < resultList.size(); n++) {
            ByteArrayTools.insertBytes(resultList.get(n), result, n * 16);
        }

        return result;
    }


}
