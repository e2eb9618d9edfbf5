/*
 * Builds the one-package request for the 0x44 meter-read command and decodes its reply into a
 * BJ470ValueCPUMeter. The request takes the vendor meter number from the meter passed to the
 * constructor. decoding reads fixed offsets of the reply and scales the purchase volumes and the
 * used amount by MULTIPLE.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BJ470ValueCPUMeter;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

/**
 * 采集表内数据命令（0x44），应答1个包：
 * 燃气表号
 * 用户号
 * 厂商的燃气表编号
 * 累计购气量
 * 累计应急购气量
 * 累计使用金额
 */
public class BJ470ValueGatherMeterCmd04 extends GatherMeterCmd{

    //要采集的表对象
    BJ470ValueCPUMeter mMeter;

    //购气量和使用金额的倍率
    private static final int MULTIPLE = 100;

    /**
     * 构造函数
     *
     * @param meter 要采集的表对象
     * @throws SceException sce 异常
     */
    public BJ470ValueGatherMeterCmd04(BJ470ValueCPUMeter meter) throws SceException {
        super(meter.getDeviceNo(), meter.getNoteNo());
        mMeter = meter;
        packageNo = 0;
        packageCount = 1;    //命令只应答一个包
    }

    /**
     * Unlike the meter constructor, this one leaves mMeter unset and keeps packageNo and
     * packageCount as the superclass sets them.
     */
    public BJ470ValueGatherMeterCmd04(String DeviceNo, String NoteNo) throws com.velbetix.comm.Exception.SceException {
        super(DeviceNo, NoteNo);
    }


    @Override
    public byte[] reCoding() throws SceException {
        byte[] result = Conversion.CreateByteArray(14, 0);
        result[0] = 0x44;       //命令字
        result[1] = 0x01;           //包号
        // No 16-character trimming is done here. The first six parsed bytes are written reversed,
        // the sixth into result[2] and the first into result[7].
        byte[] vendorMeterNO = Conversion.HexStringToByte(mMeter.getVendorMeterNO());
        //厂商燃气表编号的6字节倒序写入命令。
        result[2] = vendorMeterNO[5];
        result[3] = vendorMeterNO[4];
        result[4] = vendorMeterNO[3];
        result[5] = vendorMeterNO[2];
        result[6] = vendorMeterNO[1];
        result[7] = vendorMeterNO[0];
        //计算机时间：6字节，从第8字节开始写入
        get6ByteDateTime(result, 8);

        Log.i("编辑好的命令：",Conversion.HexByteToString(result, result.length, " "));

        return result;
    }

    @Override
    public byte[] coding() throws SceException {

        // With packageCount 1 this always yields 1: (0 % 1) + 1 = 1 and (1 % 1) + 1 = 1.
        packageNo = (packageNo % packageCount) + 1;
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (null == meter) {
            return;
        }
        if (!(meter instanceof BJ470ValueCPUMeter)) {
            return;
        }
        BJ470ValueCPUMeter bjMeter = (BJ470ValueCPUMeter) meter;
        // Fields are read from absolute offsets in readData, which must hold at least 34 bytes.
        int pgNO = readData[1]; //包序列号，当前仅有1个包
        switch (pgNO) {
            // A three-byte value is at most 16,777,215, and 16,777,215 × 100 = 1,677,721,500 still
            // fits in an int. The four-byte amount is cast to long before multiplying, so
            // 30,000,000 × 100 = 3,000,000,000 does not overflow.
            case 0x01:
                //燃气表号   8字节 BCD，起始位置2
                bjMeter.setMeterNo(Conversion.BCDToString(readData, 2, 8));
                // 用户号  6字节 BCD，起始位置10
                bjMeter.setUserNo(Conversion.BCDToString(readData, 10, 6));
                // 厂商的燃气表编号  8字节 BCD，起始位置16
                bjMeter.setVendorMeterNO(Conversion.BCDToString(readData, 16, 8));
                //表累计购气量：(3字节)
                bjMeter.setTotalPurchaseVolume(Conversion.HexByteToInt(readData, 24, 3) * MULTIPLE);
                //表累计应急购气量：(3字节)
                bjMeter.setTotalEmergencyPurchaseVolume(Conversion.HexByteToInt(readData, 27, 3) * MULTIPLE);
                //表累计使用金额：(4byte)
                bjMeter.setTotalUsedValue((long) Conversion.HexByteToInt(readData, 30, 4) * MULTIPLE);
                break;
            default:
                break;
        }
    }

}
