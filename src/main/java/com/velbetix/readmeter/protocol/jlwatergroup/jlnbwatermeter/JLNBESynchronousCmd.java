/*
 * Builds and parses the NB water meter's synchronise command, code 0x45, registered on the
 * JLNBPackageTool by the constructor. The 39-byte data area carries the current BCD time, a 3-byte
 * base number, a fixed flag and a turn count. loadPara supplies the base number and turn count.
 * decoding reads the same fields back from the reply and adds them, together with the formatted
 * meter time and a barcode, as meter parameters.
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

public class JLNBESynchronousCmd extends BaseCommand {

    private JLNBPackageTool packageTool;
    private byte[] meterTime;

    /**
     * Three bytes from a six-digit hex string, most significant first. coding sends them reversed.
     */
    private byte[] meterBaseNum;

    /**
     * Fixed at 0x01 with no setter, so every frame carries the same flag.
     */
    private byte turnTimesFlag = 0x01;

    /**
     * Set only by loadPara from the "turnTimes" hex text, and sent as one byte.
     */
    private byte turnTimes;

    private byte cmdCode = 0x45;

    public JLNBESynchronousCmd(JLNBPackageTool packageTool) {
        packageTool.setCmdCode(cmdCode);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] coding() throws SceException {
        // loadPara must run first with "meterBaseNum", or meterBaseNum is null and this throws
        // NullPointerException. Layout: 0-5 BCD time, seconds first; 6-8 base number low byte
        // first; 9 flag 0x01; 10 turn count; 11-38 padding 0xFF.
        byte[] sendCode = new byte[39];
        SimpleDateFormat dateFormater = new SimpleDateFormat("ssmmHHddMMyy");
        Date date = new Date();
        // Always takes the current time and overwrites meterTime. No parameter is read for the
        // clock.
        meterTime = Conversion.HexStringToByte(dateFormater.format(date));
        sendCode[0] = meterTime[0];
        sendCode[1] = meterTime[1];
        sendCode[2] = meterTime[2];
        sendCode[3] = meterTime[3];
        sendCode[4] = meterTime[4];
        sendCode[5] = meterTime[5];
        sendCode[6] = meterBaseNum[2];
        sendCode[7] = meterBaseNum[1];
        sendCode[8] = meterBaseNum[0];
        sendCode[9] = turnTimesFlag;
        sendCode[10] = turnTimes;
        // Fills bytes 11 to 38 with 0xFF.
        for(int i = 0; i < sendCode.length-11; i++){
            sendCode[11+i] = (byte)0xFF;
        }
        return packageTool.packing(sendCode);
    }

    /**
     * 重新编码，主要用于处理多次响应的命令 或自己处理多包响应 或二次发送
     *
     */
    @Override
    public byte[] reCoding() throws SceException {

        return coding();
    }


    /**
     * 解码响应数据
     *
     */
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
        // Same reformatting as the clock command: the year from the last two hex digits, down to
        // the seconds from the first two.
        String meterTimeR = "20" + MeterTimetemp.substring(MeterTimetemp.length()-2,MeterTimetemp.length()) +
                "-" + MeterTimetemp.substring(MeterTimetemp.length()-4,MeterTimetemp.length()-2) +
                "-" + MeterTimetemp.substring(MeterTimetemp.length()-6,MeterTimetemp.length()-4) +
                " " + MeterTimetemp.substring(MeterTimetemp.length()-8,MeterTimetemp.length()-6) +
                ":" + MeterTimetemp.substring(MeterTimetemp.length()-10,MeterTimetemp.length()-8) +
                ":" + MeterTimetemp.substring(MeterTimetemp.length()-12,MeterTimetemp.length()-10);

        jlMeter.addPara("MeterTime", meterTimeR);


        // The base number is read as bytes 8, 7, 6, low byte first as coding writes it.
        byte[] meterBaseNum = new byte[]{dataArea[8], dataArea[7],dataArea[6]};
        jlMeter.addPara("MeterBaseNum", Conversion.HexByteToInt(meterBaseNum));

        byte turnTimesFlag = dataArea[9];
        // The flag is stored as hex text, so 0x01 becomes "01". The turn count below is stored as
        // an integer.
        jlMeter.addPara("TurnTimesFlag", Conversion.HexByteToString(new byte[]{turnTimesFlag}, 1, ""));

        byte turnTimes = dataArea[10];
        jlMeter.addPara("TurnTimes", Conversion.HexByteToInt(new byte[]{turnTimes}));

        addBarcode(jlMeter, readData);
    }

    /**
     * 加载命令参数
     *
     */
    @Override
    public void loadPara(Object para) {
        if(para instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            map = (Map<String, Object>)para;
            if(map != null && map.size() > 0) {
                // The key must be present. Text shorter than six digits is left-padded with zeros
                // so that HexStringToByte gives three bytes. For example, "1234" becomes "001234",
                // which gives 0x00, 0x12, 0x34 and is sent as 0x34, 0x12, 0x00. Longer text is not
                // trimmed.
                String meterBaseNum = (String)map.get("meterBaseNum");
                if(meterBaseNum.length()<6){
                    if(meterBaseNum.length()==5){
                        meterBaseNum = "0" + meterBaseNum;
                    }
                    if(meterBaseNum.length()==4){
                        meterBaseNum = "00" + meterBaseNum;
                    }
                    if(meterBaseNum.length()==3){
                        meterBaseNum = "000" + meterBaseNum;
                    }
                    if(meterBaseNum.length()==2){
                        meterBaseNum = "0000" + meterBaseNum;
                    }
                    if(meterBaseNum.length()==1){
                        meterBaseNum = "00000" + meterBaseNum;
                    }
                }
                this.meterBaseNum = Conversion.HexStringToByte(meterBaseNum);

                String turnTimes = (String)map.get("turnTimes");
                // Only the first parsed byte is kept, so "0A" gives 10.
                this.turnTimes = Conversion.HexStringToByte(turnTimes)[0];
            }
        }
    }

    @Override
    public ECommandType getCmdType() {
        return null;
    }
    private void addBarcode(JLNBWaterMeter meter, byte[] readData) {
        // Taken from bytes 3 to 6 of the raw frame, not the unpacked data area.
        byte[] barcode = new byte[]{readData[3], readData[4],readData[5],readData[6]};
        meter.addPara("barcode", Conversion.HexByteToString(barcode, barcode.length, ""));
    }
}
