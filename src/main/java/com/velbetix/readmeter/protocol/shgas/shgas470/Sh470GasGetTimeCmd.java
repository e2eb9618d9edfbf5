/*
 * Reads the meter clock. coding() builds a 32-byte frame with head 0x5B, and reCoding() returns
 * the same frame. decoding() accepts only a 0xDB reply for an SH470GasMeter. It stores the
 * production number, type, version and clock fields, and puts them into a fresh single-map
 * parameter list. loadPara does nothing.
 */
package com.velbetix.readmeter.protocol.shgas.shgas470;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SH470GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.IProtocol;
import com.velbetix.readmeter.protocol.basecommad.GetTimeCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取表钟命令
 */

public class Sh470GasGetTimeCmd extends GetTimeCmd implements IProtocol{

    public Sh470GasGetTimeCmd(String deviceNo,String noteNo) throws SceException {
        super(deviceNo,noteNo);
    }

    @Override
    public byte[] coding() throws SceException {

        // The frame is 32 zero bytes with head 0x5B. Here byte 6 is 0x00, and byte 7 is the sum
        // of bytes 0 to 6, as in the other commands.
        byte[] result = Conversion.CreateByteArray(32, 0);
        result[0] = 0x5B;
        result[1] = 0x11;
        result[2] = getDeviceNoByte()[0];
        result[3] = getDeviceNoByte()[1];
        result[4] = getNoteNoByte()[0];
        result[5] = getNoteNoByte()[1];
        result[6] = 0x00;
        result[7] = getFlaseAddChecksum(result);
        result[8] = getDeviceNoByte()[0];
        result[9] = getDeviceNoByte()[1];

        return result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // A null meter, a wrong head or another meter type returns without changing anything.
        if (null == meter) {
            return ;
        }
        if (readData[0] != (byte)0xDB) {
            Log.i("Sh470GasGetTimeCmd_decoding","返回头错误"+String.valueOf((int)readData[0]));
            return ;
        }
        if (!(meter instanceof SH470GasMeter)) {
            return ;
        }
        SH470GasMeter shMeter = (SH470GasMeter)meter;
        // Bytes starting at offset 8 are rendered by HexByteToString with an empty separator.
        shMeter.setProductionNo(Conversion.HexByteToString(readData,8,4,""));
        shMeter.setMeterType(readData[14]);

        Map<String, Object>param= new HashMap<String, Object>();
        List<Map<String, Object>>parameters= new ArrayList<Map<String, Object>>();
        parameters.add(param);
        shMeter.setParameters(parameters);

        shMeter.parameters.get(0).put("MeterType",shMeter.getMeterType());/*%f14=型号*/
        shMeter.setMeterVer(readData[15]);
        shMeter.parameters.get(0).put("MeterVersion",shMeter.getMeterVer());

        /* 记录当前表内时间 */
        shMeter.setMeterTimeSeconds(readData[20]);/*%F02=抄读表内的时间（秒）*/
        shMeter.setMeterTimeMinute(readData[21]);/*%F02=抄读表内的时间（分）*/
        shMeter.setMeterTimeHour(readData[22]);/*%F02=抄读表内的时间（时）*/
        shMeter.setMeterTimeDay(readData[23]);/*%F02=抄读表内的时间（日）*/
        shMeter.setMeterTimeMonth((byte) (readData[24] & 0x0F));/*%F02=抄读表内的时间（月）*/
        Log.i("sh470GasGetTime_decoding",String.valueOf(readData[25])+String.valueOf(readData[24]));
        Log.i("sh470GasGetTime_decoding",String.valueOf(readData[25]<<4)+String.valueOf(readData[24]>>4));
        // The same packing as the read-meter reply: for byte 25 = 0x7E and byte 24 = 0x3C, the
        // year is 2019 and the month is 12.
        int tmp=((readData[25]    << 4)+(readData[24]>>4 & 0x0F)) ;
        shMeter.setMeterTimeYear(tmp);/*%F02=抄读表内的时间（年）*/
        shMeter.parameters.get(0).put("MeterTime",shMeter.getMeterTimeYear() + "-" + shMeter.getMeterTimeMonth() +
                "-" + shMeter.getMeterTimeDay()+ " " + shMeter.getMeterTimeHour() +
                ":" + shMeter.getMeterTimeMinute()+":00");

    }

    /**
     * para is ignored; the frame depends only on the device and note numbers.
     */
    @Override
    public void loadPara(Object para) {

    }


}
