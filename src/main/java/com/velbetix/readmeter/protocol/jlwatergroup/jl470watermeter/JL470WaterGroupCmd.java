/*
 * Builds the group-read request for JL470 water meters and unpacks each 16-byte reply into a
 * JL470WaterMeter. Both constructors set the command head to 0x45 through createCmdHead. coding
 * writes a fixed 32-byte frame that uses neither device nor note number and carries no date-time.
 * decoding checks the meter first, then the reply's length and lead byte. It then writes status,
 * date, production number and totals onto the meter and into its first parameter map, while check
 * defers to JLCommandHelper.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jl470watermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JL470WaterMeter;
import com.velbetix.comm.meter.barcode.BarCode12;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.JLCommandHelper;

import java.util.Map;

/**
 * 470水表群抄命令
 *
 */

public class JL470WaterGroupCmd extends GroupCmd
{

    /**
     * 构造函数
     *
     * @param deviceNo
     * @param noteNo
     * @throws SceException
     */
    public JL470WaterGroupCmd(String deviceNo, String noteNo) throws SceException
    {
        super(deviceNo, noteNo);
        createCmdHead();
    }

    /**
     * The no-argument form leaves device and note numbers to the superclass's default constructor,
     * since coding never reads them.
     */
    public JL470WaterGroupCmd() throws SceException{
        createCmdHead();
    }

    /**
     * Shared by both constructors so they register the same 0x45 head that coding writes at index
     * 0.
     */
    private void createCmdHead() {
        byte[] bytes = {0x45};
        setCmdHead(bytes);
    }

    @Override
    public int getCheckPlace()
    {
        // Returns 6, where the single-meter command returns 31.
        return 6;
    }

    @Override
    public byte[] coding() throws SceException
    {
        byte[] result = Conversion.CreateByteArray(32, 0);
        result[0] = 0x45; // 命令字

        result[1] = (byte) 0x00;
        result[2] = (byte) 0x00;
        result[3] = (byte) 0x00;
        result[4] = (byte) 0x00;
        result[5] = (byte) 0x00;
        result[6] = (byte) 0x00;
        result[7] = (byte) 0x00;
        // Bytes 8–10 are fixed values rather than device and note numbers, and bytes 11–31 stay
        // zero.
        result[8] = (byte) 0xFF;
        result[9] = (byte) 0x27;
        result[10] = (byte) 0x00;

        return result;
    }

    @Override
    public byte[] reCoding() throws SceException
    {
        // coding reads no instance state, so a retry gets an identical frame.
        return coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter baseMeter)
    {
        BarCode12 target = new BarCode12(null);
        //处理读回命令
        if (null == baseMeter)
        {
            return;
        }
        if (!(baseMeter instanceof JL470WaterMeter))
        {
            return;
        }
        Map<String, Object> para = (Map) ((JL470WaterMeter) baseMeter).getParameters().get(0);

        // The meter checks come first, so a null or wrong meter returns before the reply is
        // examined. validateCmd then rejects any reply that is not 16 bytes long or not led by
        // 0xC5.
        if (!validateCmd(readData))
        {
            Log.i("无效的命令:", String.valueOf(Conversion.HexByteToInt(readData)));
            return;
        }
        Log.i("有效的命令:", Conversion.HexByteToString(readData, readData.length, ""));

        JL470WaterMeter jl470WaterMeter = (JL470WaterMeter) baseMeter;

        // Here the status byte sits at index 1 rather than 27. Positions 0, 3, 7 and 4 map to the
        // same labels, in the same order, as in the single read.
        String statusCode = Conversion.byteToBit(readData[1]);
        Log.i("470群抄状态码", statusCode);
        String[] cString = new String[8];
        for (int i = 0; i < statusCode.length(); i++)
        {
            cString[i] = statusCode.substring(i, i + 1);
        }

        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer stringBuffer1 = new StringBuffer();
        if (cString[0].equals("1"))
        {
            stringBuffer.append("磁干扰").append("  ");
        }
        if (cString[3].equals("1"))
        {
            stringBuffer.append("欠压").append("  ");
        }
        if (cString[7].equals("1"))
        {
            stringBuffer.append("超量程").append("  ");
        }
        if (cString[4].equals("1"))
        {
            stringBuffer.append("干簧坏(ERR3)");
        }
        jl470WaterMeter.setMeterStatus(stringBuffer.toString());
        para.put("MeterStatus", jl470WaterMeter.getMeterStatus());
        Log.i("JL470WaterGatherMeterCmd_表内状态", jl470WaterMeter.getMeterStatus());

        //表内时间
        StringBuffer sbTime = new StringBuffer();
        // Only year, month and day come back here. Byte 9 times 16 plus the high nibble of byte 8
        // gives the year, the low nibble gives the month, and byte 7 gives the day, so 0x7E, 0x9C,
        // 0x03 yield "2025-12-3".
        int year = (readData[9] << 4) + ((readData[8] >> 4) & 0x0F);//取出高4位;
        sbTime.append(year);
        sbTime.append("-");
        sbTime.append((byte) (readData[8] & 0x0F));//取出低4位数值
        sbTime.append("-");
        sbTime.append(readData[7]);

        Log.i("JL470WaterGatherMeterCmd_表内时间", sbTime.toString());
        jl470WaterMeter.setMeterTime(sbTime.toString());
        para.put("MeterTime", jl470WaterMeter.getMeterTime());

        //生产号,4字节
        byte[] productionNo = new byte[4];
        // Bytes 2–5 hold the production number in reverse order and are copied from byte 5 down to
        // byte 2 before hex conversion.
        productionNo[0] = readData[5];
        productionNo[1] = readData[4];
        productionNo[2] = readData[3];
        productionNo[3] = readData[2];
        jl470WaterMeter.setProductionNo(Conversion.HexByteToString(productionNo, productionNo.length, ""));
        para.put("ProductionNo", jl470WaterMeter.getProductionNo());
        Log.i("JL470群抄的生产号是：", jl470WaterMeter.getProductionNo());


        //表累计数
        byte[] totalUsed = new byte[3];
        totalUsed[0] = readData[12];
        totalUsed[1] = readData[11];
        totalUsed[2] = readData[10];

        // The total goes through setTotalUsed but is stored under the same TotalUsedValue key the
        // single read uses. A raw 12345 becomes 123.45.
        jl470WaterMeter.setTotalUsed((float) Conversion.HexByteToInt(totalUsed) / (float) 100.0);
        para.put("TotalUsedValue", jl470WaterMeter.getTotalUsed());

        // This log prints the raw count before the division by 100.
        Log.i("JL470WaterGroupCmd_累计数", Integer.valueOf(Conversion.HexByteToInt(totalUsed)));

        //本月累计数
        byte[] syTotalUsed = new byte[3];
        // Bytes 13–15 hold the monthly total, reversed and scaled like the total.
        syTotalUsed[0] = readData[15];
        syTotalUsed[1] = readData[14];
        syTotalUsed[2] = readData[13];

        jl470WaterMeter.setMonthTotalValue((float) Conversion.HexByteToInt(syTotalUsed) / (float) 100.0);
        para.put("MonthTotalValue", jl470WaterMeter.getMonthTotalValue());

        Log.i("JL470WaterGroupCmd_本月累计数", Float.valueOf((float) Conversion.HexByteToInt(syTotalUsed) / (float) 100.0));

        byte[] productionNo2 = new byte[4];
        productionNo2[0] = readData[5];
        productionNo2[1] = readData[4];
        productionNo2[2] = readData[3];
        productionNo2[3] = readData[2];
    }

    @Override
    public boolean check(byte[] readData)
    {
        return JLCommandHelper.checkHelper(readData, this);
    }

    @Override
    public void loadPara(Object para)
    {
        // The argument is ignored, because the group frame built by coding takes nothing from it.
        return;
    }

    @Override
    public int getOutTimeSecond()
    {
        return 40; //40s超时
    }

    private boolean validateCmd(byte[] data)
    {
        // A reply must be exactly 16 bytes long. Its first byte must be 0xC5, which is the
        // request's 0x45 with 0x80 added.
        if (data.length != 16 || data[0] != (byte) 0xC5)
        {
            return false;
        }
        return true;
    }
}
