/*
 * Builds the 32-byte read-meter request for the 470 gas meter and turns its 0xC4 reply into an
 * SH470GasMeter. Callers set the static day and month, the flags and the optional clear-value time
 * before calling coding(). coding() just calls reCoding(), so every call rebuilds the frame from
 * the current field values, and it reads the current time when no clear-value time is given.
 * decoding() checks the reply head and the meter type, then fills both the meter's setters and a
 * new single-map parameter list.
 */
package com.velbetix.readmeter.protocol.shgas.shgas470;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.SH470GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.shgas.ISHGasGatherMeterCmd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 470燃气表抄表命令帧
 */

public class Sh470GasGatherMeterCmd extends GatherMeterCmd implements ISHGasGatherMeterCmd {
    /**
     * staticMonth and staticDay go into bytes 23 and 22, day first, masked to their low 8 bits;
     * for example, 300 would be sent as 44.
     */
    protected int staticMonth;
    protected int staticDay;
    /**
     * When set, these six values are passed in order to get6ByteDateTime at offset 10 in place of
     * the current time, so a non-empty array needs at least six entries.
     */
    protected  int[] clearValueTime;

    public Sh470GasGatherMeterCmd(String deviceNo, String noteNo ) throws SceException {
        super(deviceNo, noteNo);
    }

    /**
     * Selects byte 19 of the request: 0x55 when true, 0x00 when false.
     */
    protected boolean staticDateFlag=false;

    @Override
    public boolean isStaticDateFlag() {
        return staticDateFlag;
    }

    @Override
    public void setStaticDateFlag(boolean staticDateFlag) {
        this.staticDateFlag = staticDateFlag;
    }

    @Override
    public int[] getClearValueTime() {
        return clearValueTime;
    }

    @Override
    public void setClearValueTime(int[] clearValueTime) {
        this.clearValueTime = clearValueTime;
    }

    /**
     * When true, the head byte becomes 0x4A, and reCoding reads clearValueTime[0..5] directly, so
     * clearValueTime must already hold six values.
     */
    protected boolean notChangeTime=false;
    @Override
    public int getStaticMonth() {
        return staticMonth;
    }

    @Override
    public void setStaticMonth(int staticMonth) {
        this.staticMonth = staticMonth;
    }

    @Override
    public int getStaticDay() {
        return staticDay;
    }

    @Override
    public void setStaticDay(int staticDay) {
        this.staticDay = staticDay;
    }

    @Override
    public boolean getNotChangeTime() {
        return notChangeTime;
    }

    @Override
    public void setNotChangeTime(boolean notChangeTime) {
        this.notChangeTime = notChangeTime;
    }
    @Override
    public byte[] reCoding() throws SceException {
        // Bytes that are not written below, 26 to 31, stay zero from this array.
        byte[] result = Conversion.CreateByteArray(32, 0);

        if(notChangeTime)//不修改表内时间
        {
            result[0] = 0x4A;
        }
        else
        {
            result[0] = 0x44;
        }

        result[1] = 0x11;
        result[2] = getDeviceNoByte()[0];
        result[3] = getDeviceNoByte()[1];
        result[4] = getNoteNoByte()[0];
        result[5] = getNoteNoByte()[1];
        result[6] = 0x11;
        // The checksum is taken while only bytes 0 to 6 are filled, so the header must be complete
        // before this line and bytes 8 onward must be written after it.
        result[7] = this.getFlaseAddChecksum(result);
        result[8] = getDeviceNoByte()[0];
        result[9] = getDeviceNoByte()[1];
        // The time source for bytes 10 to 15 is chosen in this order: clearValueTime when
        // notChangeTime is true, then a non-empty clearValueTime, and otherwise the current time
        // from the two-argument overload.
        if(getNotChangeTime())
        {
            get6ByteDateTime(result,10,this.clearValueTime[0],this.clearValueTime[1],this.clearValueTime[2],this.clearValueTime[3],this.clearValueTime[4],this.clearValueTime[5]);
        }
        else if(null!=this.clearValueTime&&clearValueTime.length!=0)
        {
            get6ByteDateTime(result,10,this.clearValueTime[0],this.clearValueTime[1],this.clearValueTime[2],this.clearValueTime[3],this.clearValueTime[4],this.clearValueTime[5]);
        }
        else
        {
            get6ByteDateTime(result,10);
        }


        result[16] = 0x00;
        result[17] = 0x00;
        result[18] = 0x00;
        if(!staticDateFlag)
        {
            result[19]=0x00;
        }
        else {
            result[19] = 0x55;
        }
        result[20] = 0x00;
        result[21] = 0x00;
        result[22] = (byte)(staticDay & 0xFF);
        result[23] = (byte)(staticMonth & 0xFF);
        result[24] = 0x00;
        result[25] = 0x00;

        return result;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // A reply without the 0xC4 head, or a meter that is not an SH470GasMeter, is only logged,
        // and the meter is left unchanged.
        if (readData[0] != (byte)0xC4) {
            Log.i("Sh433GasGatherMeterCmd_decoding","返回头错误"+String.valueOf((int)readData[0]));
            return;
        }
        if (!(meter instanceof SH470GasMeter))
        {
            Log.i("Sh433GasGatherMeterCmd_decoding","NOTSH433M");
            return;
        }
        SH470GasMeter shMeter = (SH470GasMeter)meter;

        shMeter.setMeterTimeMinute(readData[1]);
        shMeter.setMeterTimeHour(readData[2]);
        shMeter.setMeterTimeDay(readData[3]);
        // Byte 4 holds the month in its low nibble and the low year bits in its high nibble, and
        // byte 5 supplies the rest: for b5=0x7E and b4=0x3C, the month is 12 and the year is
        // 126*16+3=2019.
        shMeter.setMeterTimeMonth((byte) (readData[4] & 0x0F));
        int tmp = ((readData[5]    << 4)+(readData[4]>>4 & 0x0F)) ;
        shMeter.setMeterTimeYear(tmp);
        shMeter.setMeterTime(shMeter.getMeterTimeYear() + "-" + shMeter.getMeterTimeMonth() +"-" + shMeter.getMeterTimeDay()
                + " " + shMeter.getMeterTimeHour() + ":" + shMeter.getMeterTimeMinute()+":00");

//        上海标准

        Map<String, Object>param= new HashMap<String, Object>();
        List<Map<String, Object>>parameters= new ArrayList<Map<String, Object>>();
        parameters.add(param);
        shMeter.setParameters(parameters);

        /*当前时间或清零后的时间 */
        shMeter.parameters.get(0).put("BeforeCheckTime",shMeter.getMeterTime());/*制表时间-对应表计小时冻结*/

        /* 表内含有总用气量 */
        byte[] temp = new byte[2];
        // Bytes 6 and 7 are passed to HexByteToInt in swapped order, byte 7 first; the later
        // multi-byte fields are reversed the same way.
        temp[0] = readData[7];
        temp[1] = readData[6];
        shMeter.setMeterStatTotalUseValue(Conversion.HexByteToInt(temp));/*%P01=表内清零值*/
        shMeter.parameters.get(0).put("StaticUsedValue",shMeter.getMeterStatTotalUseValue());

        /* 表内价格开始时间 BCD*/
        shMeter.setPriceStartDate(Conversion.BCDToString(readData, 8, 2));/*%f01=2*/
        shMeter.parameters.get(0).put("StartDate",shMeter.getPriceStartDate());


        shMeter.setMeterType(readData[14]);/*%f14=型号*/
        shMeter.parameters.get(0).put("MeterType",shMeter.getMeterType());

        Log.i("上海470表状态",(int)readData[15]+";"+ (byte)(readData[15] << 2));
        // Bit 5 of byte 15 decides the valve: 0x24 gives on and 0x04 gives off; ValveStatus and
        // MeterStatus both receive this same valve text.
        if ((byte)(readData[15]&0x20) == 32) {
            shMeter.setValve(EValveStatus.on);/*%f05=%f05,0:开*/
        } else {
            shMeter.setValve(EValveStatus.off);/*%f05=%f05,0:关*/
        }
        shMeter.parameters.get(0).put("ValveStatus",shMeter.getValve().toString());
        shMeter.parameters.get(0).put("MeterStatus",shMeter.getValve().toString());//表状态

        /* 记录当前表内时间 */
        StringBuffer sb = new StringBuffer("20");
        Calendar calendar= Calendar.getInstance();
        if (calendar.get(Calendar.YEAR)>2015){
            sb.append(String.valueOf((byte)((readData[17]>>4)&0xF)+16));/*%F02=读取表内的时间*/
        }else {sb.append(String.valueOf((byte)((readData[17]>>4)&0xF)));}
        sb.append("-");
        sb.append(String.valueOf((byte)(readData[17]&0xF))); /*表内时间 */
        sb.append("-");
        sb.append(String.valueOf((int)readData[19]));
        sb.append(" ");
        sb.append(String.valueOf((int)readData[18]));
        shMeter.setNonceDateTime(sb.toString() + ":00:00");
        shMeter.parameters.get(0).put("MeterTime",shMeter.getNonceDateTime());
        Log.i("表内校时后时间",sb.toString());


        byte[] bTemp = new byte[2];
        bTemp[0] = readData[21];/*表内抄读价格*/
        bTemp[1] = readData[20];
        // The two-byte value is divided by 100 to give yuan, so a raw 315 becomes 3.15.
        shMeter.setPrice((float)Conversion.HexByteToInt(bTemp)/100);/*转换为元*/
        shMeter.parameters.get(0).put("Price",shMeter.getPrice());

        bTemp = new byte[3];
        bTemp[0] = readData[24];/*表内抄读用气量*/
        bTemp[1] = readData[23];
        bTemp[2] = readData[22];
        // The three bytes 22 to 24, reversed, are divided by 100 to give cubic metres, so a raw
        // 12345 becomes 123.45.
        shMeter.setTotalUsedValue((float)Conversion.HexByteToInt(bTemp)/100);/*转换为立方米*/
        shMeter.parameters.get(0).put("TotalUsedValue",shMeter.getTotalUsedValue());

        // The three-byte bTemp is reused, and all of its entries are overwritten here.
        bTemp[0] = readData[27];
        bTemp[1] = readData[26];
        bTemp[2] = readData[25];/*表内抄读剩余金额*/
        shMeter.setTotalUsedMoney((float)Conversion.HexByteToInt(bTemp)/100);/*转换为元*/
        shMeter.parameters.get(0).put("TotalUsedMoney",shMeter.getTotalUsedMoney());

        // A 0xFF in byte 16 or byte 28 is replaced by 0 inside the caller's readData buffer
        // itself, before both bytes are printed as signed decimals, byte 28 first.
        if(readData[16]== (byte)0xFF){readData[16]=0;}
            if(readData[28]== (byte)0xFF){readData[28]=0;}
        shMeter.setStatDate(readData[28] + "-" + readData[16]);/*抄读表内的每月统计用气日期*/
        shMeter.parameters.get(0).put("MonthStatisDate",shMeter.getStatDate());
        bTemp[0] = readData[31];
        bTemp[1] = readData[30];
        bTemp[2] = readData[29];
        // Bytes 29 to 31, reversed, are also divided by 100.
        shMeter.setSpare((float)Conversion.HexByteToInt(bTemp)/100);/*%f15=备用*/
        shMeter.parameters.get(0).put("Spare",shMeter.getSpare());
        Log.i("Sh470GasGatherMeterCmd_coding_spare",String.valueOf(shMeter.getSpare())+"||"+Conversion.HexByteToString(bTemp, bTemp.length, ""));
    }
}
