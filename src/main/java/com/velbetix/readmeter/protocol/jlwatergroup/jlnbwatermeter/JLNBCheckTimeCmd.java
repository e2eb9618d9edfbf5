/*
 * Builds and parses the NB water meter's clock-setting command, code 0x32, which the constructor
 * registers on the JLNBPackageTool. The data area is 39 bytes: six BCD time bytes in seconds,
 * minutes, hours, day, month, year order, then 0xFF padding. The time comes from the "Clock"
 * parameter given to loadPara, or from the current clock. decoding unpacks the reply, formats its
 * first six bytes as "20yy-MM-dd HH:mm:ss" under "MeterTime" and adds a "barcode" parameter.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JLNBWaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.jlwatergroup.jlnbwatermeter.tool.JLNBPackageTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JLNBCheckTimeCmd extends BaseCommand {
    private JLNBPackageTool packageTool;
    private byte[] meterTime;
    /**
     * Passed to the package tool in the constructor, before the tool is stored.
     */
    private byte cmdCode = 0x32;

    public JLNBCheckTimeCmd(JLNBPackageTool packageTool) {
        packageTool.setCmdCode(cmdCode);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] sendCode = new byte[39];
        // The twelve digits are parsed as hex, so each pair becomes one BCD byte. A time of
        // 08:30:05 gives leading bytes 0x05, 0x30, 0x08.
        SimpleDateFormat dateFormater = new SimpleDateFormat("ssmmHHddMMyy");
        Date date = new Date();
        // A time set by loadPara takes precedence and is never cleared, so repeated coding calls
        // resend that same time.
        byte[] meterTime = this.meterTime != null ? this.meterTime : Conversion.HexStringToByte(dateFormater.format(date));
        sendCode[0] = meterTime[0];
        sendCode[1] = meterTime[1];
        sendCode[2] = meterTime[2];
        sendCode[3] = meterTime[3];
        sendCode[4] = meterTime[4];
        sendCode[5] = meterTime[5];
        // Fills bytes 6 to 38 with 0xFF.
        for(int i = 0; i < sendCode.length-6; i++){
            sendCode[6+i] = (byte)0xFF;
        }
        return packageTool.packing(sendCode);
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        JLNBWaterMeter jlMeter = (JLNBWaterMeter)meter;
        byte[] meterTimeReturn;
        meterTimeReturn = new byte[6];
        byte[] dataArea = packageTool.unPacking(readData);
        meterTimeReturn[0] = dataArea[0];
        meterTimeReturn[1] = dataArea[1];
        meterTimeReturn[2] = dataArea[2];
        meterTimeReturn[3] = dataArea[3];
        meterTimeReturn[4] = dataArea[4];
        meterTimeReturn[5] = dataArea[5];
        String MeterTimetemp = Conversion.HexByteToString(meterTimeReturn,meterTimeReturn.length,"");
        // The six bytes become twelve hex digits, and the fields are taken from the end: year,
        // month, day, hour, minute, then seconds. Leading bytes 0x05, 0x30, 0x08 therefore end the
        // string as "08:30:05".
        String meterTimeR = "20" + MeterTimetemp.substring(MeterTimetemp.length()-2,MeterTimetemp.length()) +
                "-" + MeterTimetemp.substring(MeterTimetemp.length()-4,MeterTimetemp.length()-2) +
                "-" + MeterTimetemp.substring(MeterTimetemp.length()-6,MeterTimetemp.length()-4) +
                " " + MeterTimetemp.substring(MeterTimetemp.length()-8,MeterTimetemp.length()-6) +
                ":" + MeterTimetemp.substring(MeterTimetemp.length()-10,MeterTimetemp.length()-8) +
                ":" + MeterTimetemp.substring(MeterTimetemp.length()-12,MeterTimetemp.length()-10);

        jlMeter.addPara("MeterTime", meterTimeR);

        addBarcode(jlMeter, readData);
    }
    @Override
    public void loadPara(Object para) {
        // Input that is not a Map, or is empty, leaves meterTime as it was, and coding then uses
        // the current time.
        if(para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map<String, Object>)para;
            if(map != null && map.size() > 0) {
                String meterTime = (String)map.get("Clock");
                if(null != meterTime) {
                    // The clock text must use the same ssmmHHddMMyy digit order, because it is
                    // sent unchanged.
                    this.meterTime = Conversion.HexStringToByte(meterTime);
                }else {
                    SimpleDateFormat dateFormater = new SimpleDateFormat("ssmmHHddMMyy");
                    Date date = new Date();
                    this.meterTime = Conversion.HexStringToByte(dateFormater.format(date));
                }
            }
        }
    }

    @Override
    public ECommandType getCmdType() {
        return null;
    }
    private void addBarcode(JLNBWaterMeter meter, byte[] readData) {
        // The barcode is bytes 3 to 6 of the raw frame, not of the unpacked data area, shown as
        // eight hex digits.
        byte[] barcode = new byte[]{readData[3], readData[4],readData[5],readData[6]};
        meter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
    }
}
