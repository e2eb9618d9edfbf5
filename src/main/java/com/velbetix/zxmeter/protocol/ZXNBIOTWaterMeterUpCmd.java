/*
 * Parses a water meter upload frame into labelled fields of the meter's result map at fixed
 * offsets, with multi-byte numbers taken low byte first. Only price and accumulated volume are
 * divided by 100; the other counters are stored as read, and a fixed "rtn" entry is added last.
 */
package com.velbetix.zxmeter.protocol;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.zxmeter.ZXIOTNBMeter;

/**
 * 水表上传数据的解析
 */
public class ZXNBIOTWaterMeterUpCmd extends BaseCommand {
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
        // The meter must be a ZXIOTNBMeter or a ClassCastException is thrown. The last byte read
        // is index 42, so frames need at least 43 bytes.
        ZXIOTNBMeter zxWaterMeter = (ZXIOTNBMeter)meter;

        zxWaterMeter.addPara("表号",Conversion.HexByteToString(readData,3,4,""));                 //cmdType(1)+表号(4)
        zxWaterMeter.addPara("表类型",Conversion.HexByteToString(readData,7,1,""));               //表类型(1)
        zxWaterMeter.addPara("阀门状态",zxWaterMeter.getValveStatus(readData[8]));                  //阀门状态(1)
        // Byte 10 is printed before byte 9, the opposite of the gas frame's date fields.
        zxWaterMeter.addPara("启动日期",Conversion.HexByteToString(readData,10,1,"")
                                               +"-"+Conversion.HexByteToString(readData,9,1,""));     //启动日期(2)
        // The water test expects its bytes 11 to 16 to render as "2018-3-12 9:47:18".
        zxWaterMeter.addPara("表内时间",Conversion.Hex6bytesToInsideTime(readData,11,6));  //表内时间(6)

        byte[] bprice = Conversion.CutOutByteAndRev(readData,17,2);
        double dprice = Conversion.HexByteToInt(bprice)/100.0;
        zxWaterMeter.addPara("单价", dprice);

        // This field is three bytes where the gas frame uses four, so every later offset differs
        // from the gas layout.
        byte[] bUsedValue = Conversion.CutOutByteAndRev(readData,19,3);
        double dUserdValue = Conversion.HexByteToInt(bUsedValue)/100.0;
        zxWaterMeter.addPara("累积量", dUserdValue);

        byte[] bUsedSum = Conversion.CutOutByteAndRev(readData,22,3);
        double dUsedSum = Conversion.HexByteToInt(bUsedSum);
        zxWaterMeter.addPara("累计金额", dUsedSum);

        byte[] bResidueSum = Conversion.CutOutByteAndRev(readData,25,3);
        double dResidueSum = Conversion.HexByteToInt(bResidueSum);
        zxWaterMeter.addPara("剩余量", dResidueSum);

        byte[] bMinusCount = Conversion.CutOutByteAndRev(readData,28,3);
        double dMinusCount = Conversion.HexByteToInt(bMinusCount);
        zxWaterMeter.addPara("负计数", dMinusCount);

        zxWaterMeter.addPara("表内运行状态",zxWaterMeter.getMeterStatus(readData[31]));  //表内状态字
        // A single unscaled byte: 0x29 in the water test gives 41.
        zxWaterMeter.addPara("信号强度",Conversion.HexByteToInt(readData,32,1));  //信号强度

        byte[] bLastExValve = Conversion.CutOutByteAndRev(readData,33,3);        //最后一次充值量
        double dLastExValve = Conversion.HexByteToInt(bLastExValve);
        zxWaterMeter.addPara("最后一次充值量", dLastExValve);

        byte[] bGPRSExValve = Conversion.CutOutByteAndRev(readData,36,4);       //GPRS累计充值量
        double dGPRSExValve = Conversion.HexByteToInt(bGPRSExValve);
        zxWaterMeter.addPara("GPRS累计充值量", dGPRSExValve);

        byte[] bICExValve = Conversion.CutOutByteAndRev(readData,40,3);        //IC卡最后一次充值量
        double dICExValve = Conversion.HexByteToInt(bICExValve);
        zxWaterMeter.addPara("IC卡最后一次充值量", dICExValve);

        // Added unconditionally after all fields, and the water test checks for it.
        zxWaterMeter.addPara("rtn","9000");
    }

    @Override
    public void loadPara(Object para) {

    }

    @Override
    public ECommandType getCmdType() {
        return null;
    }
}
