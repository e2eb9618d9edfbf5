/*
 * Builds the single-meter read request for a JL470 water meter and unpacks its reply into a
 * JL470WaterMeter. The constructor registers 0x46 as the command head. coding lays out a 32-byte
 * frame with that byte, the device and note numbers and a 6-byte date-time, and check defers to
 * JLCommandHelper. decoding reads fixed offsets of the reply and reverses each multi-byte field.
 * It stores every value both on the meter and in the meter's first parameter map, under string
 * keys such as ProductionNo and MeterTime.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jl470watermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JL470WaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.JLCommandHelper;

import java.util.Map;

/**
 * 470水表单抄命令
 *
 */

public class JL470WaterGatherMeterCmd extends GatherMeterCmd
{
    /**
     * 构造函数
     *
     * @param deviceNo
     * @param noteNo
     * @throws SceException
     */
    public JL470WaterGatherMeterCmd(String deviceNo, String noteNo) throws SceException
    {
        super(deviceNo, noteNo);
        // The head byte matches result[0] in coding, so both carry 0x46.
        byte[] bytes = {0x46};
        setCmdHead(bytes);
    }

    @Override
    public int getCheckPlace()
    {
        // 31 is the last index of the 32-byte frame that coding builds.
        return 31;
    }

    @Override
    public byte[] reCoding() throws SceException
    {
        // A retry rebuilds the frame through coding rather than reusing an earlier array.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException
    {
        byte[] result = Conversion.CreateByteArray(32, 0);
        result[0] = 0x46; // 命令字

        result[1] = (byte) 0x00;
        result[2] = (byte) 0x00;
        result[3] = (byte) 0x00;
        result[4] = (byte) 0x00;
        result[5] = (byte) 0x00;
        result[6] = (byte) 0x00;
        result[7] = (byte) 0x00;
        result[8] = getDeviceNoByte()[0];
        result[9] = getDeviceNoByte()[1];
        result[10] = getNoteNoByte()[0];
        result[11] = getNoteNoByte()[1];

        get6ByteDateTime(result, 12);

        // Index 18 stays zero here, while in the valve command the same slot holds the movement
        // code.
        result[18] = (byte) 0x00;

        Log.i("JL470单抄命令", Conversion.HexByteToString(result, result.length, ""));

        return result;
    }

    /**
     * 对命令执行返回的数据检查
     *
     * @return
     */
    @Override
    public boolean check(byte data[])
    {
        return JLCommandHelper.checkHelper(data, this);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter baseMeter)
    {
        Log.d("readmeterpad execute method", "JL470WaterGatherMeterCmd.decoding()");
        //处理读回命令
        if (null == baseMeter)
        {
            Log.d("JL470WaterGatherMeterCmd.decoding()", "baseMeter为空");
            return;
        }
        if (!(baseMeter instanceof JL470WaterMeter))
        {
            Log.d("JL470WaterGatherMeterCmd.decoding()", "baseMeter类型不正确");
            return;
        }
        // The first entry of getParameters() must be a Map, because every decoded value below is
        // also put into it.
        Map<String, Object> para = (Map) ((JL470WaterMeter) baseMeter).getParameters().get(0);

        JL470WaterMeter jl470WaterMeter = (JL470WaterMeter) baseMeter;

        // Neither readData's first byte nor its length is checked. Offsets up to 29 are read, so
        // the reply must hold at least 30 bytes.
        jl470WaterMeter.setMeterType(readData[18]);

        //生产号,4字节
        byte[] product = new byte[4];
        // The production number arrives with its bytes reversed, so it is copied from byte 11 down
        // to byte 8 before being turned into a hex string.
        product[0] = readData[11];
        product[1] = readData[10];
        product[2] = readData[9];
        product[3] = readData[8];
        jl470WaterMeter.setProductionNo(Conversion.HexByteToString(product, product.length, ""));
        para.put("ProductionNo", jl470WaterMeter.getProductionNo());
        Log.i("JL470WaterGatherMeterCmd_生产号", jl470WaterMeter.getProductionNo());

        //表内时间
        StringBuffer sbTime = new StringBuffer();
        // The year is byte 17 times 16 plus the high nibble of byte 16, and the month is the low
        // nibble. For example, 0x7E and 0x9C give 126*16+9 = 2025 and month 12. The 0x0F mask
        // stops a negative byte like 0x9C from carrying its sign into the nibble.
        int year = (readData[17] << 4) + ((readData[16] >> 4) & 0x0F);//取出高4位;
        sbTime.append(year);
        sbTime.append("-");
        sbTime.append((byte) (readData[16] & 0x0F));//取出低4位数值
        sbTime.append("-");
        // Day, hour, minute and second are appended as plain decimal bytes with no zero padding,
        // so a reply can read "2025-12-3 9:5:0".
        sbTime.append(readData[15]);
        sbTime.append(" ");
        sbTime.append(readData[14]);
        sbTime.append(":");
        sbTime.append(readData[13]);
        sbTime.append(":");
        sbTime.append(readData[12]);

        Log.i("JL470WaterGatherMeterCmd_表内时间", sbTime.toString());
        jl470WaterMeter.setMeterTime(sbTime.toString());
        para.put("MeterTime", jl470WaterMeter.getMeterTime());

        //表累计数
        byte[] totalUsed = new byte[3];
        // Bytes 19–21 are reversed the same way. Dividing by 100 gives two decimals, so a raw
        // count of 12345 becomes 123.45.
        totalUsed[0] = readData[21];
        totalUsed[1] = readData[20];
        totalUsed[2] = readData[19];

        jl470WaterMeter.setTotalUsedValue((float) Conversion.HexByteToInt(totalUsed) / (float) 100.0);
        para.put("TotalUsedValue", jl470WaterMeter.getTotalUsedValue());
        Log.i("JL470WaterGatherMeterCmd_累计数", Float.valueOf(jl470WaterMeter.getTotalUsedValue()));

        //本月累计数
        byte[] syTotalUsed = new byte[3];
        // The monthly total uses bytes 23–25, with the same reversal and scaling as the total.
        syTotalUsed[0] = readData[25];
        syTotalUsed[1] = readData[24];
        syTotalUsed[2] = readData[23];

        jl470WaterMeter.setMonthTotalValue((float) Conversion.HexByteToInt(syTotalUsed) / (float) 100.0);
        para.put("MonthTotalValue", jl470WaterMeter.getMonthTotalValue());

        //翻转次数
        byte[] overturnTime = new byte[1];
        overturnTime[0] = readData[29];
        jl470WaterMeter.setOverturnTime(Conversion.HexByteToInt(overturnTime));
        para.put("OverturnTime", jl470WaterMeter.getOverturnTime());
        Log.i("JL470WaterGatherMeterCmd_翻转次数", Integer.valueOf(jl470WaterMeter.getOverturnTime()));

        //统计日期
        jl470WaterMeter.setStatDate(String.valueOf(readData[22]));
        Log.i("JL470WaterGatherMeterCmd_统计日期", jl470WaterMeter.getStatDate());
        para.put("StatDate", jl470WaterMeter.getStatDate());

        //状态字节逐位解析
        String statusCode = Conversion.byteToBit(readData[27]);
        Log.i("470状态码", statusCode);
        String[] cString = new String[8];
        for (int i = 0; i < statusCode.length(); i++)
        {
            cString[i] = statusCode.substring(i, i + 1);
        }

        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer stringBuffer1 = new StringBuffer();
        // Labels are appended in the order 0, 3, 7, 4, with two spaces after each one except the
        // last. An empty status string therefore means no flag was set.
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
        para.put("MeterStatus", jl470WaterMeter.getMeterStatus());
    }
}
