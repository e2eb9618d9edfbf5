/*
 * Builds the 32-byte group read command for 433 water meters and parses a single-meter reply into
 * a JL433WaterMeter. coding writes the header, the note number, the second device pair and a
 * checksum. It then places the 13 bytes held in deviceGroup at 12 to 24 and hands offset 26 to the
 * inherited get6ByteDateTime, and reCoding rebuilds the same frame. decoding needs a
 * JL433WaterMeter and a reply that passes validateCmd, then fills the same fields as the single
 * read except meter type.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jl433watermeter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.JL433WaterMeter;
import com.velbetix.comm.meter.JL470WaterMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GroupCmd;

public class JL433WaterGroupCmd extends GroupCmd{

    private String deviceNo;
    private String noteNo;
    private byte[] deviceGroup;
    
    public JL433WaterGroupCmd(String deviceNo,String noteNo) throws SceException {
        super(deviceNo,noteNo);
        this.deviceNo = deviceNo;
        this.noteNo = noteNo;
    }

    /**
     * Returns the stored array itself, which coding may have replaced with the all-0xFF default.
     */
    public byte[] getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(byte[] deviceGroup) {
        this.deviceGroup = deviceGroup;
    }
    
    @Override
    public byte[] coding() throws SceException {
        byte[] result = Conversion.CreateByteArray(32,0);
        result[0] = (byte) 0x45;
        result[1] = (byte) 0x64;
        result[2] = (byte) 0x0;
        // Only the second hex pair of deviceNo is sent, here and again at byte 11, and this class
        // never reads the first pair.
        result[3] = (byte) Integer.parseInt(noteNo.substring(2,4), 16);
        result[4] = (byte) Integer.parseInt(noteNo.substring(0,2), 16);
        result[5] = (byte) Integer.parseInt(deviceNo.substring(2,4), 16);
        result[6] = (byte) 0x64;
        // Computed from the array as it stands here, after bytes 0 to 6 are set and before the
        // group bytes are copied in.
        result[7] = getFlaseAddChecksum(result, 0, 8);
        result[8] = (byte) 0xFF;
        result[9] = (byte) Integer.parseInt(noteNo.substring(2,4), 16);
        result[10] = (byte) Integer.parseInt(noteNo.substring(0,2), 16);
        result[11] = (byte) Integer.parseInt(deviceNo.substring(2,4), 16);
        // A null or shorter group is replaced with 13 bytes of 0xFF and stored back in the field,
        // so later coding calls and getDeviceGroup see that default.
        if(null == deviceGroup || deviceGroup.length < 13){
            deviceGroup = new byte[13];
            for(int i=0;i<13;i++){
                deviceGroup[i] = (byte) 0xFF;
            }
        }
        // Copies group bytes 0 to 12 into frame bytes 12 to 24, and anything past the thirteenth
        // byte of a longer array is not sent.
        for(int i=12;i<25;i++){
            result[i] = deviceGroup[i-12];
        }
        result[25] = (byte)0x00; //链表或静默
        get6ByteDateTime(result,26);
        Log.i("JL433的发送命令",Conversion.HexByteToString(result,result.length,""));
        return  result;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public void decoding( byte[] readData,  BaseMeter baseMeter) {
        if(null == baseMeter){
            return ;
        }
        if( !(baseMeter instanceof JL433WaterMeter) ){
            return ;
        }
        // The length check here keeps every index read below, up to 27, inside the array.
        if(!validateCmd(readData)){
            Log.i("无效的命令:", String.valueOf(Conversion.HexByteToInt(readData)));
            return ;
        }

        Log.i("有效的命令:", Conversion.HexByteToString(readData,readData.length,""));
        JL433WaterMeter meter = (JL433WaterMeter)baseMeter;
        // The layout matches the single read: bytes 8 to 11 reversed for the production number,
        // status from byte 27, totals from 19 to 25 and clock from 14 to 17. Byte 18 is not read.
        byte[] b3 = {readData[11],readData[10],readData[9],readData[8]};
        meter.setProductionNo(Conversion.HexByteToString(b3,b3.length,""));
        Log.i("JL433单抄的设备号是：",meter.getProductionNo());

        String meterStatusCode = Conversion.byteToBit(readData[27]);
        Log.i("433单抄状态码",meterStatusCode);
        String[] status = new String[8];
        for(int i=0;i<meterStatusCode.length();i++){
            status[i] = meterStatusCode.substring(i,i+1);
        }
        StringBuffer sb = new StringBuffer();
        StringBuffer sbFlag = new StringBuffer();
        if( status[0].equals("1") ){
            sb.append("磁干扰,");
            sbFlag.append("Y,");
        }else{
            sb.append("正常,");
            sbFlag.append("N,");
        }
        if( status[3].equals("1") ){
            sb.append("欠压,");
            sbFlag.append("Y,");
        }else{
            sb.append("正常,");
            sbFlag.append("N,");
        }
        if( status[7].equals("1") ){
            sb.append("超量程,");
            sbFlag.append("Y,");
        }else{
            sb.append("正常,");
            sbFlag.append("N,");
        }
        if( status[4].equals("1") ){
            sb.append("报警器");
            sbFlag.append("Y");
        }else{
            sb.append("正常");
            sbFlag.append("N");
        }
        // With none of the four tested bits set, the status reads 正常,正常,正常,正常;N,N,N,N.
        meter.setMeterStatus((sb.toString())+";"+ sbFlag.toString());
        Log.i("JL433WaterGatherMeterCmd_表内状态",meter.getMeterStatus());

        byte[] b1 = {readData[21],readData[20],readData[19]};
        // A raw 12345 is stored as 123.45, and so is the month value below.
        meter.setTotalUsedValue((float)(Conversion.HexByteToInt(b1))/100);//累计值
        byte[] b2 = {readData[25],readData[24],readData[23]};
        meter.setMonthTotalValue((float)(Conversion.HexByteToInt(b2))/100);//本期
        // Byte 22 prints as a signed decimal, so values above 0x7F come out negative.
        meter.setStatDate(String.valueOf(readData[22]));//统计日期
        Log.i("JL433WaterGatherMeterCmd_统计日期",meter.getStatDate());
        StringBuffer sbTime = new StringBuffer();
        // Byte 17 holds the high year bits: 0x7E with 0x35 in byte 16 gives
        // 2016+3 = 2019, month 5.
        int year = ((readData[17]) << 4) + ((readData[16] >> 4) & 0x0F);
        sbTime.append(year);
        sbTime.append("年");
        sbTime.append( (byte)(readData[16] & 0x0F) );
        sbTime.append("月");
        sbTime.append(readData[15]);
        sbTime.append("日");
        sbTime.append(readData[14]);
        sbTime.append("时");
        Log.i("JL433WaterGatherMeterCmd_表内时间",sbTime.toString());
        meter.setMeterTime(sbTime.toString());
    }
    /**
     * Accepts only a 32-byte reply whose first byte is 0xC5, which is the command head 0x45 with
     * its top bit set. This is the same head rule JLCommandHelper.checkHelper applies.
     */
    private boolean validateCmd(byte[] cmd) {
        if(cmd.length == 32 && cmd[0] == (byte)0xC5)
            return true;
        return false;
    }
    @Override
    public void loadPara(Object para) {
    }
    @Override
    public int getOutTimeSecond() {
        return 30;
    }
}
