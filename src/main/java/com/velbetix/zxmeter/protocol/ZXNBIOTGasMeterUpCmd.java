/*
 * Parses a gas meter upload frame into labelled fields of the meter's result map, reading each
 * field at a fixed offset. Multi-byte numbers are taken low byte first via CutOutByteAndRev before
 * conversion. Price, volume and the two money totals are divided by 100; the other counters are
 * stored as read.
 */
package com.velbetix.zxmeter.protocol;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.zxmeter.ZXIOTNBMeter;

/**
 * 燃气表上传数据的解析
 */
public class ZXNBIOTGasMeterUpCmd extends BaseCommand {
    @Override
    public byte[] coding() throws SceException {
        return null;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return null;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        System.out.println(Conversion.HexByteToString(readData,readData.length, " "));
        // The meter must be a ZXIOTNBMeter or a ClassCastException is thrown. The frame must be at
        // least 82 bytes long, since the last byte read is index 81.
        ZXIOTNBMeter zxGasMeter = (ZXIOTNBMeter)meter;

        zxGasMeter.addPara("表号",Conversion.HexByteToString(readData,3,4,""));                 //cmdType(1)+表号(4)
        zxGasMeter.addPara("表类型",Conversion.HexByteToString(readData,7,1,""));               //表类型(1)
        zxGasMeter.addPara("阀门状态",zxGasMeter.getValveStatus(readData[8]));                  //阀门状态(1)
        // Bytes 9 and 10 are printed in that order, unlike the water start date, which prints byte
        // 10 first; the test frame's 01 09 gives "01-09".
        zxGasMeter.addPara("统计日期",Conversion.HexByteToString(readData,9,1,"")
                                        +"-"+Conversion.HexByteToString(readData,10,1,""));     //统计日期(2)
        // The gas test expects bytes 11 to 16 of its frame to render as "2018-3-19 8:5:35".
        zxGasMeter.addPara("时间",Conversion.Hex6bytesToInsideTime(readData,11,6));  //表内时间(6)

        // The test frame holds A4 01 here, which reverses to 0x01A4 = 420 and is stored as 4.2.
        byte[] bprice = Conversion.CutOutByteAndRev(readData,17,2);
        double dprice = Conversion.HexByteToInt(bprice)/100.0;
        zxGasMeter.addPara("单价", dprice);

        // This field is four bytes, where the water frame uses three: 84 D5 00 00 becomes
        // 0x0000D584 = 54660, stored as 546.6.
        byte[] bUsedValue = Conversion.CutOutByteAndRev(readData,19,4);
        double dUserdValue = Conversion.HexByteToInt(bUsedValue)/100.0;
        zxGasMeter.addPara("累积量", dUserdValue);

        byte[] bUsedSum = Conversion.CutOutByteAndRev(readData,23,4);
        double dUsedSum = Conversion.HexByteToInt(bUsedSum)/100.0;
        zxGasMeter.addPara("累计金额", dUsedSum);

        byte[] bResidueSum = Conversion.CutOutByteAndRev(readData,27,4);
        double dResidueSum = Conversion.HexByteToInt(bResidueSum)/100.0;
        zxGasMeter.addPara("剩余金额", dResidueSum);

        byte[] bMinusSum = Conversion.CutOutByteAndRev(readData,31,3);
        // Unlike the money fields above, this value and the recharge counters that follow are
        // stored unscaled.
        double dMinusSum = Conversion.HexByteToInt(bMinusSum);
        zxGasMeter.addPara("负计金额", dMinusSum);

        zxGasMeter.addPara("表内运行状态",zxGasMeter.getMeterStatus(readData[34]));  //表内状态字
        zxGasMeter.addPara("信号强度",Conversion.HexByteToInt(readData,35,1));  //信号强度

        byte[] bLastExValve = Conversion.CutOutByteAndRev(readData,36,3);        //最后一次充值量
        double dLastExValve = Conversion.HexByteToInt(bLastExValve);
        zxGasMeter.addPara("最后一次充值量", dLastExValve);

        byte[] bGPRSExValve = Conversion.CutOutByteAndRev(readData,39,4);       //GPRS累计充值量
        double dGPRSExValve = Conversion.HexByteToInt(bGPRSExValve);
        zxGasMeter.addPara("GPRS累计充值量", dGPRSExValve);

        byte[] bICExValve = Conversion.CutOutByteAndRev(readData,43,3);        //IC卡最后一次充值量
        double dICExValve = Conversion.HexByteToInt(bICExValve);
        zxGasMeter.addPara("IC卡最后一次充值量", dICExValve);

        // Bytes 46 to 49 are not read; parsing resumes here at the start date.
        zxGasMeter.addPara("启动日期",Conversion.HexByteToString(readData,50,1,"")//启动日期（2）
                +"-"+Conversion.HexByteToString(readData,51,1,""));

        byte[] bCycle = Conversion.CutOutByteAndRev(readData,52,2);        //统计周期
        int dCycle = Conversion.HexByteToInt(bCycle);
        zxGasMeter.addPara("统计周期", dCycle);

        // The bytes are passed in frame order, byte 54 first, as getUploadReason scans them.
        byte[] bUpladReason = new byte[]{readData[54],readData[55]};
        zxGasMeter.addPara("上传原因标志位",zxGasMeter.getUploadReason(bUpladReason));

        // Byte 56 is skipped. In the test frame, E8 03 00 00 gives 1000.
        byte[] bExValue = Conversion.CutOutByteAndRev(readData,57,4);        //累计预购量
        double dExValue = Conversion.HexByteToInt(bExValue);
        zxGasMeter.addPara("累计预购量", dExValue);

        // Two bytes, low byte first: 22 02 gives 546.
        zxGasMeter.addPara("统计累积量",Conversion.HexByteToInt(Conversion.CutOutByteAndRev(readData,61,2)));//统计累积量

        zxGasMeter.addPara("欠压时间",Conversion.Hex5bytesToInsideTime(readData,63,5));  //欠压时间（5）

        zxGasMeter.addPara("SIM卡号",Conversion.BCDToString(readData,68,10));  //SIM卡号

        // Bytes 78 and 79: 84 03 gives 900.
        zxGasMeter.addPara("报警气量",Conversion.HexByteToInt(Conversion.CutOutByteAndRev(readData,78,2)));//报警气量
        // Byte 81 is printed before byte 80, so C1 03 becomes "v03C1"; nothing after byte 81 is
        // read.
        zxGasMeter.addPara("程序版本号","v"+Conversion.HexByteToString(readData,81,1,"")
                                                       +Conversion.HexByteToString(readData,80,1,""));//版本号（2）

    }

    @Override
    public void loadPara(Object para) {

    }

    @Override
    public ECommandType getCmdType() {
        return null;
    }
}
