/*
 * Builds the request for the 0x43 meter-read command and decodes its four reply packages into a
 * BJ470ValueCPUMeter. coding is called once per package. It builds the request through reCoding,
 * which writes the next package number, the vendor meter number and the current time. It then
 * advances packageNo through 1, 2, 3, 4 and back to 1. decoding is called with each reply and
 * switches on the package number in byte 1. Packages 1–3 share dayStartDate, totalDayUsedVolume
 * and totalDayUsedVolumeEndPos, so they must be decoded in order on the same instance for the day
 * start date and all 60 daily volumes to be complete.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bj470valuecpu;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BJ470ValueCPUMeter;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

/**
 * 采集表内数据命令（0x43），应答共4个包：
 *      包1：表号、用户号、厂商表编号、月累计使用量
 *      包2：日开始日期、日使用量
 *      包3：日使用量、购气量、累计用气量、状态与异常次数
 *      包4：表内时间
 */
public class BJ470ValueGatherMeterCmd03 extends GatherMeterCmd{


    /**读表时，厂商的表编号。*/
    private String vendorMeterNO = null;

    /**
     * 构造函数
     *
     * @param meter 要采集的表对象
     * @throws SceException sce 异常
     */
    public BJ470ValueGatherMeterCmd03(BJ470ValueCPUMeter meter) throws SceException {
        super(meter.getDeviceNo(), meter.getNoteNo());
        setVendorMeterNO(meter.getBarCode().getCode());
        // packageNo 0 means nothing has been sent yet, so the first coding call emits package 1.
        packageNo = 0;
        packageCount = 4;    //命令只应答4个包
    }

    //将重复的代码提出来，共用。
    @Override
    public byte[] reCoding() throws SceException{
        // Works out the number the next coding call will send without changing packageNo, so
        // repeated reCoding calls give the same request: packageNo 0 gives 1, 3 gives 4, and 4
        // wraps back to 1.
        int packageNoTmp = (packageNo % packageCount) + 1;
        Log.i("包号re：", String.valueOf(packageNo));
        Log.i("包号re1：", String.valueOf(packageNoTmp));
        // The 14 bytes are the command word, the package number, six vendor number bytes at 2–7
        // and six time bytes at 8–13.
        byte[] result = Conversion.CreateByteArray(14, 0);
        result[0] = 0x43;       //命令字
        result[1] = (byte) (packageNoTmp & 0xff);  //包号重新计算

        //取厂商燃气表编号的最后6字节，倒序写入命令。
        String vmNO = getVendorMeterNO();
        // A 12-character number is used as it is. A 16-character one is first cut to its last 12
        // characters, so "0011223344556677" becomes "223344556677".
        if(vmNO.length() == 16){ //16位的厂商燃气表编号只取后12位
            vmNO = vmNO.substring(vmNO.length() - 12, vmNO.length());
        }
        Log.i("vendorMeterNO>",vmNO);
        byte[] vmNOLast6 = Conversion.HexStringToByte(vmNO);     //取后6字节
        // The parsed bytes go in reverse order: the last byte of the number lands in result[2] and
        // the first in result[7].
        result[2] = vmNOLast6[5];
        result[3] = vmNOLast6[4];
        result[4] = vmNOLast6[3];
        result[5] = vmNOLast6[2];
        result[6] = vmNOLast6[1];
        result[7] = vmNOLast6[0];

        get6ByteDateTime(result, 8);           //计算机时间：6字节，从第8字节开始写入。

        return result;
    }

    @Override
    public byte[] coding() throws SceException {
        // reCoding runs before packageNo is advanced, so the request carries the new package
        // number, and afterwards packageNo equals the number just sent.
        byte[] result = reCoding();
        packageNo = (packageNo % packageCount) + 1;
        Log.i("包号：", String.valueOf(packageNo));
        Log.i("编辑好的命令：",Conversion.HexByteToString(result, result.length, " "));
        return result;
    }

    int[] totalMonthUsedVolume = new int[12]; //月累计使用量，12组，每组2字节HEX码。

    int[] totalDayUsedVolume = new int[60]; //日使用量，60组，分布在包2和包3中。
    int totalDayUsedVolumeEndPos = 0; //临时保存包2中的日使用量结束的位置

    byte[] dayStartDate = new byte[4]; //日开始日期(BCD编码)，第1字节在包1末尾，后3字节在包2开头。

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (null == meter) {
            return;
        }

        if (!(meter instanceof BJ470ValueCPUMeter)) {
            return;
        }

        BJ470ValueCPUMeter bjMeter = (BJ470ValueCPUMeter) meter;
        int len1 = 60;	//包1长度
        int len2 = 60; //包2长度，60。
        int len3 = 60; //包3长度，60。
        int len4 = 15; //包4长度，15。
        int dataBeginPos = 2; // 数据内容起始位置，命令字和包号占用了2个byte。
        // The package number is read as a signed byte. Only values 1–4 are decoded; anything else
        // falls to the default branch and leaves the meter unchanged.
        int pgNO = readData[1]; //包序列号

        switch(pgNO){
            case 0x01:
                byte[] pg1_60 = new byte[len1];
                // Copies the 60 data bytes that follow the command word and package number, so
                // readData must hold at least 62 bytes for packages 1–3.
                for(int i = 0; i < pg1_60.length; i++) pg1_60[i] = readData[i+dataBeginPos];
                //燃气表号  8字节 BCD
                bjMeter.setMeterNo(Conversion.BCDToString(pg1_60, 0, 8));
                // 用户号  6字节 BCD
                bjMeter.setUserNo(Conversion.BCDToString(pg1_60, 8, 6));
                // 厂商的燃气表编号  8字节 BCD
                bjMeter.setVendorMeterNO(Conversion.BCDToString(pg1_60, 14, 8));
                //月开始日期  4字节 BCD
                bjMeter.setMonthStartDate(Conversion.BCDToString(pg1_60, 22, 4));
                // 当前序号  1 HEX
                bjMeter.setMonthCurSequenceNO(Conversion.HexByteToInt(pg1_60, 26, 1));
                //当前循环周期  1 HEX
                bjMeter.setMonthCurCycleTime(Conversion.HexByteToInt(pg1_60, 27, 1));
                //月累计使用量12组 HEX码  2 x 12
                for(int i = 0, pos = 28; i < totalMonthUsedVolume.length && pos < pg1_60.length; pos += 2, i++){
                    // The twelve two-byte values start at offset 28, so the last one ends at byte
                    // 51. The pos bound never cuts the loop short, because pos reaches only 50.
                    totalMonthUsedVolume[i] = Conversion.HexByteToInt(pg1_60, pos, 2);
                }
                bjMeter.setTotalMonthUsedVolume(totalMonthUsedVolume);
                //备用  6字节 HEX(52-57)
                bjMeter.setMonthBackup(Conversion.HexByteToInt(pg1_60, 52, 6));
                // 校验和  1字节(58)
                bjMeter.setMonthCheckSum(pg1_60[58]);
                // 保存日开始日期的第一个字节，等和包2中的日期结合
                dayStartDate[0] = pg1_60[59];

                Log.i("燃气表号>", bjMeter.getMeterNo());
                Log.i("用户号>", bjMeter.getUserNo());
                Log.i("厂商的燃气表编号>", bjMeter.getVendorMeterNO());
                Log.i("月开始日期>", bjMeter.getMonthStartDate());
                Log.i("当前序号>", bjMeter.getMonthCurSequenceNO());
                Log.i("当前循环周期>", bjMeter.getMonthCurCycleTime());
                for(int i = 0; i < bjMeter.getTotalMonthUsedVolume().length; i++){
                    Log.i("月累计用量>" + i, "" + bjMeter.getTotalMonthUsedVolume()[i]);
                }
                Log.i("备用>", bjMeter.getMonthBackup());
                Log.i("校验和>", bjMeter.getMonthCheckSum());
                break;

            case 0x02:
                byte[] pg2_60 = new byte[len2];
                for (int i = 0; i < pg2_60.length; i++) pg2_60[i] = readData[i + dataBeginPos];
                //日开始日期的后3个字节
                dayStartDate[1] = pg2_60[0];
                dayStartDate[2] = pg2_60[1];
                dayStartDate[3] = pg2_60[2];
                //日开始日期  4 BCD
                bjMeter.setDayStartDate(Conversion.BCDToString(dayStartDate, 0, 4));
                //当前序号  1 HEX
                bjMeter.setDayCurSequenceNO(Conversion.HexByteToInt(pg2_60, 3, 1));
                //当前循环周期 1 HEX
                bjMeter.setDayCurCycleTime(Conversion.HexByteToInt(pg2_60, 4, 1));
                //日使用量，包2剩余部分放不下的在包3中继续
                for (int i = 0, pos1 = 5; i < totalDayUsedVolume.length; i++) {
                    // Daily volumes are one byte each from offset 5, so the loop stops at i = 55
                    // once 5 + i reaches 60. Package 2 supplies entries 0–54, and the stored end
                    // position 55 tells package 3 where to resume.
                    if(pos1+i >= pg2_60.length){
                        totalDayUsedVolumeEndPos = i;
                        break;
                    }
                    // The byte is masked before it is assigned to int, so raw values 0x80–0xFF
                    // stay positive.
                    totalDayUsedVolume[i] = pg2_60[pos1 + i] & 0xff;
                }

                Log.i("日开始日期>", bjMeter.getDayStartDate());
                Log.i("日序列号>", bjMeter.getDayCurSequenceNO());
                Log.i("日当前循环周期>", bjMeter.getDayCurCycleTime());
                break;
            case 0x03:
                byte[] pg3_60 = new byte[len3];
                for (int i = 0; i < pg3_60.length; i++) pg3_60[i] = readData[i + dataBeginPos];
                //日使用量的剩余部分
                for (int i = 0; i < totalDayUsedVolume.length - totalDayUsedVolumeEndPos; i++) {
                    // Fills the remaining 60 − 55 = 5 entries, 55–59, from bytes 0–4 of package 3.
                    // If package 2 was not decoded on this instance, the end position is still 0,
                    // and all 60 entries come from bytes 0–59 of package 3.
                    totalDayUsedVolume[totalDayUsedVolumeEndPos + i] = pg3_60[i] & 0xff;
                }
                // Package 3 also writes the meter number, user number and vendor number again,
                // replacing the values set from package 1.
                bjMeter.setTotalDayUsedVolume(totalDayUsedVolume);
                //备用  3 HEX
                bjMeter.setDayBackup(Conversion.HexByteToInt(pg3_60, 5, 3));
                //校验和  1字节
                bjMeter.setDayCheckSum(pg3_60[8]);
                //燃气表逻辑状态字
                bjMeter.setLogicStatus(pg3_60[9]);
                //燃气表号  8字节 BCD
                bjMeter.setMeterNo(Conversion.BCDToString(pg3_60, 10, 8));
                //用户号  6字节 BCD
                bjMeter.setUserNo(Conversion.BCDToString(pg3_60, 18, 6));
                //密钥版本号
                bjMeter.setKeyVersionNO(Conversion.BCDToString(pg3_60, 24, 1));
                //密钥索引号
                bjMeter.setKeyIndexNO(Conversion.BCDToString(pg3_60, 25, 1));
                //表累计购气量  3 HEX
                bjMeter.setTotalPurchaseVolume(Conversion.HexByteToInt(pg3_60, 26, 3));
                //累计应急购气量  3 HEX
                bjMeter.setTotalEmergencyPurchaseVolume(Conversion.HexByteToInt(pg3_60, 29, 3));
                //累计用气量：整数部分3字节按位取反，小数部分1字节(百分位)
                byte[] intPart = {(byte) ~pg3_60[32], (byte) ~pg3_60[33], (byte) ~pg3_60[34]};
                byte[] decimalPart = {pg3_60[35]};
                // Bytes 32–34 are stored bitwise inverted, so each is flipped back before
                // conversion, and byte 35 holds hundredths. If the flipped bytes read as 15 and
                // byte 35 reads as 25, the total is 15 + 25 / 100 = 15.25.
                float totalUsed = Conversion.HexByteToInt(intPart) + Conversion.HexByteToInt(decimalPart) / 100.0F;
                bjMeter.setTotalUsed(totalUsed);
                //工作状态字及各类次数统计
                bjMeter.setWorkStatusWord(Conversion.HexByteToInt(pg3_60, 36, 1));
                // Bytes 37–43 each hold one event counter in a single byte.
                bjMeter.setMagneticInterferenceTimes(Conversion.HexByteToInt(pg3_60, 37, 1));
                bjMeter.setReadCardErrorTimes(Conversion.HexByteToInt(pg3_60, 38, 1));
                bjMeter.setLowVoltageTimes(Conversion.HexByteToInt(pg3_60, 39, 1));
                bjMeter.setHighFlowTimes(Conversion.HexByteToInt(pg3_60, 40, 1));
                bjMeter.setSuperSmallFlowTimes(Conversion.HexByteToInt(pg3_60, 41, 1));
                bjMeter.setOpenValveTimes(Conversion.HexByteToInt(pg3_60, 42, 1));
                bjMeter.setCloseValveTime(Conversion.HexByteToInt(pg3_60, 43, 1));
                //厂商的燃气表编号  8字节 BCD
                bjMeter.setVendorMeterNO(Conversion.BCDToString(pg3_60, 44, 8));

                for (int i = 0; i < bjMeter.getTotalDayUsedVolume().length; i++) {
                    Log.i("日累计购气量" + i, bjMeter.getTotalDayUsedVolume()[i]);
                }
                Log.i("备用", bjMeter.getDayBackup());
                Log.i("校验和", bjMeter.getDayCheckSum());
                Log.i("燃气表号", bjMeter.getMeterNo());
                Log.i("用户号", bjMeter.getUserNo());
                Log.i("厂商的燃气表编号", bjMeter.getVendorMeterNO());
                Log.i("--------", "燃气表状态反馈信息（EFOCH）文件");
                Log.i("燃气表号>", bjMeter.getMeterNo());
                Log.i("用户号>", bjMeter.getUserNo());
                Log.i("厂商的燃气表编号>", bjMeter.getVendorMeterNO());
                Log.i("燃气表逻辑状态字>", bjMeter.getLogicStatus());
                Log.i("燃气表号>", bjMeter.getMeterNo());
                Log.i("用户号>", bjMeter.getUserNo());
                Log.i("GAS.BJ密钥版本号》", bjMeter.getKeyVersionNO());
                Log.i("GAS.BJ密钥索引号>", bjMeter.getKeyIndexNO());
                Log.i("表累计购气量>", "" + bjMeter.getTotalPurchaseVolume());
                Log.i("累计应急购气量>", "" + bjMeter.getTotalEmergencyPurchaseVolume());
                Log.i("累计用气量>", String.valueOf(bjMeter.getTotalUsed()));
                Log.i("工作状态字>", "" + bjMeter.getWorkStatusWord());
                Log.i("磁干扰次数>", "" + bjMeter.getMagneticInterferenceTimes());
                break;
            case 0x04:
                byte[] pg4_15 = new byte[len4];
                // Package 4 carries only 15 data bytes, so readData needs at least 17. The meter
                // time is taken from the six bytes at offsets 9–14.
                for (int i = 0; i < pg4_15.length; i++) pg4_15[i] = readData[i + dataBeginPos];
                //表内时间，包4最后6字节
                bjMeter.setInsideTime(Conversion.Hex6bytesToInsideTime(pg4_15, len4 - 6, 6));
                Log.i("表内时间>", "" + bjMeter.getInsideTime());
                break;
            default:
                break;
        }
    }

    public String getVendorMeterNO() {
        return vendorMeterNO;
    }

    public void setVendorMeterNO(String vendorMeterNO) {
        this.vendorMeterNO = vendorMeterNO;
    }

}
