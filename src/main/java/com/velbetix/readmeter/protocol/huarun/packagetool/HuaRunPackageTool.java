/*
 * Builds and checks frames for HuaRun gas meters made of a four-byte little-endian barcode, a
 * command byte, data and a trailing checksum. The constructor fixes the barcode and command.
 * packing builds a frame without a start byte. unPackage expects a start byte, strips it, and
 * checks the command and barcode before returning the data.
 */
package com.velbetix.readmeter.protocol.huarun.packagetool;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;

/**
 * @description: 打包、拆包工具
 */
public class HuaRunPackageTool {
    private byte[] barCode = new byte[4];
    private byte cmdCode = 0;

    public HuaRunPackageTool(String sBarCode, byte cmdCode) {
        // A null barcode or one under 8 hex digits leaves barcode and command code at zero;
        // otherwise the last four bytes are stored reversed, e.g. "12345678" becomes 78 56 34 12.
        if (sBarCode != null && sBarCode.length() >= 8) {
            byte[] temp = Conversion.HexStringToByte(sBarCode);
            //条码号为小端模式，占用1到4个字节
            this.barCode[0] = temp[temp.length - 1];
            this.barCode[1] = temp[temp.length - 2];
            this.barCode[2] = temp[temp.length - 3];
            this.barCode[3] = temp[temp.length - 4];
            this.cmdCode = cmdCode;
        } else
            return;
    }

    public byte[] packing(byte[] data) {
        // Six bytes surround the data: barcode, command, then a one-byte checksum at the end.
        byte[] result = new byte[6 + data.length];
        //条码
        result[0] = barCode[0];
        result[1] = barCode[1];
        result[2] = barCode[2];
        result[3] = barCode[3];
        result[4] = cmdCode;
        result = ByteArrayTools.insertBytes(data, result, 5);
        //校验码
        byte checkNum = getCheckNum(ByteArrayTools.subBytes(result, 0, result.length));
        result[result.length -1] = checkNum;
        return result;
    }

    public byte[] unPackage(byte[] readData, BaseMeter meter) throws SceException {
        if (!(meter instanceof HuaRunGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型错误");
            throw sce;
        }
        // Six bytes here means at least five remain after the first is stripped, so index 4
        // exists.
        if (readData == null || readData.length < 6) {
            SceException sce = new SceException(this);
            sce.setExMsg("接收数据不完整");
            throw sce;
        }
        //去除第一个字节，起始字节
        readData = ByteArrayTools.subBytes(readData, 1, readData.length - 1);
        // A reply command of 0xC5 is accepted as well as this tool's own code.
        if ((readData[4] & 0xFF) != (cmdCode & 0xFF) && (readData[4] & 0xFF) != 0xC5) {
            SceException sce = new SceException(this);
            sce.setExMsg("命令码错误");
            throw sce;
        } else {
            if (this.barCode[0] != readData[0] || this.barCode[1] != readData[1] || this.barCode[2] != readData[2]
                    || this.barCode[3] != readData[3]) {
                SceException sce = new SceException(this);
                sce.setExMsg("应答数据条码号不一致");
                throw sce;
            }
            // Every byte after the command byte, through the end of the frame, is returned.
            return ByteArrayTools.subBytes(readData, 5,readData.length - 5);
        }
    }

    /**
     * @description: 计算校验和，不含最后一个字节
     * @param : data
     */
    public static byte getCheckNum(byte[] data) {
        byte checkNum = 0x00;
        for (int i = 0; i < data.length - 1; i++) {
            checkNum += data[i];
        }
        return (byte) (checkNum & 0xFF);
    }

}
