/*
 * Handles upload frames whose command byte is 0x01. deCode strips the frame with unPack and splits
 * the body into meter data followed by an 8-byte trailer of timestamp, rssi and snr. It passes the
 * meter data to a HandlerForDate, returns the handler's bytes and stores the timestamp plus the
 * handler's delay in time. code goes the other way: it appends time and fixed radio bytes to meter
 * data and packs a frame whose header comes from setParam.
 */
package com.velbetix.server.lorawandev.cmd.data.cmd01;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.server.lorawandev.cmd.BaseCmd;
import com.velbetix.server.lorawandev.cmd.BaseCmdForLorawanDev;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;
import com.velbetix.server.lorawandev.cmd.handler.IHandleReturn;

import java.util.Map;

public class UploadCmd extends BaseCmdForLorawanDev implements BaseCmd {

    /**
     * Size of the trailer deCode expects after the meter data: time 4, rssi 2, snr 2.
     */
    private static int paramSize =8;

    private static String myType="LoraWan_UploadCmd";

    //表计数据
    private byte[] meterPayload;

    //数据包时间戳
    private byte[] time =new byte[4];

    //集中器终端收到的信号强度
    private byte[] rssi =new byte[2];

    //集中器终端收到的信噪比 Unit:dB
    private byte[] snr =new byte[2];

    //集中器终端发送频率 Unit:MHz
    private byte[] freq =new byte[2];

    //集中器终端发扩频因子 Range:07~12
    private byte sf;

    //集中器终端发信号带宽 0x00:125kHz 0x01:250kHz0x02:500kHz
    private byte bw;

    //1bit 1/2byte
    private byte br;

    //集中器终端发送功率 EU:03~14 US:01~14  Unit:dBm
    private byte power;

    //0:CRC0ff ,1:CRC0n
    private byte crc;


    /**
     * Index 11 is the command byte in the frame layout; a payload shorter than 12 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public BaseCmd ifAmI(byte[] payload){
        if(payload[11] == 0x01) {
            return this;
        }
        return null;
    }

    public BaseCmd ifAmI(String cmdType){
        if(cmdType.equals(myType)){
            return this;
        }
        return null;
    }

    /**
     * Must run before code, since pack needs the header fields this loads; of the other fields,
     * code reads only time.
     */
    public void setParam(Map<String,String> param) {

        super.setAgentParam(param);

        meterPayload = Conversion.HexStringToByte(param.get("meterPayload"));
        //数据包时间戳
        time = Conversion.HexStringToByte(param.get("time"));

        //集中器终端发送频率
        freq =Conversion.intToHex(Integer.valueOf(param.get("freq")),2);

        //集中器终端发扩频因子
        sf =Conversion.HexStringToByte(param.get("sf"))[0];

        //集中器终端发信号带宽
        bw=Conversion.HexStringToByte(param.get("bw"))[0];

        //1bit 1/2byte
        br=Conversion.HexStringToByte(param.get("br"))[0];

        //集中器终端发送功率
        power=Conversion.HexStringToByte(param.get("power"))[0];

        //0:CRC0ff ,1:CRC0n

        crc=Conversion.HexStringToByte(param.get("crc"))[0];
    }

    /**
     * The body is the meter data followed by 11 bytes: time from the field, then constant radio
     * bytes. A 5-byte payload gives a 16-byte body and a 33-byte frame.
     */
    public String code(byte[] meterPayload, HandlerForDate handler) {


        //数据包组装
        byte[] date = new byte[meterPayload.length+11];

        for(int i=0;i<meterPayload.length;i++){
            date[i]=meterPayload[i];
        }

        //数据包时间戳
        date[meterPayload.length+0]=time[0];
        date[meterPayload.length+1]=time[1];
        date[meterPayload.length+2]=time[2];
        date[meterPayload.length+3]=time[3];

        //集中器终端发送频率
        date[meterPayload.length+4]=0x13;
        date[meterPayload.length+5]=(byte)0x9D;

        //集中器终端发扩频因子
        date[meterPayload.length+6]=0x0C;

        //集中器终端发信号带宽
        date[meterPayload.length+7]=0x07;

        //1bit 1/2byte
        date[meterPayload.length+8]=0x01;

        //集中器终端发送功率
        date[meterPayload.length+9]=0x14;

        //CRC0ff ,1:CRC0n

        date[meterPayload.length+10]=0x01;

        byte[] finalDate =super.pack(date);

        return Conversion.HexByteToString(finalDate,finalDate.length,"");
    }

    public byte[] deCode(byte[] date, HandlerForDate handler) throws SceException {

        //剥离体部数据
        byte[] dateTemp=super.unPack(date,this);
        // A body shorter than the trailer cannot be split; exactly 8 bytes yields empty meter
        // data.
        if(dateTemp.length < paramSize){
            SceException scEx=new SceException("集中器协议中的数据长度不正确");
            scEx.setExMsg("集中器协议中的数据长度不正确");
            throw scEx;
        }

        //剥离表计数据
        meterPayload =new byte[dateTemp.length-8];

        for(int i=0;i<meterPayload.length;i++){
            meterPayload[i]=dateTemp[i];
        }

        //剥离的基站参数
        byte[] paramByte = new byte[paramSize];

        for(int x=0;x<paramSize;x++){
            paramByte[x]=dateTemp[meterPayload.length+x];
        }

        // The four timestamp bytes are combined with paramByte[0] highest; in the main sample they
        // are 00 00 0a f4, giving 2804.
        long timeL= (paramByte[0]&0xff)*0x1000000+(paramByte[1]&0xff)*0x10000+(paramByte[2]&0xff)*0x100+(paramByte[3]&0xff);
        rssi[0]=paramByte[4];
        rssi[1]=paramByte[5];

        snr[0]=paramByte[6];
        snr[1]=paramByte[7];

        // The handler sees only the meter data. Its delay is added to the timestamp, which is
        // written back into time high byte first, so getTime and a later code call see the
        // adjusted value: 2804 plus a delay of 10 gives 00 00 0a fe.
        IHandleReturn result = handler.handle(this.meterPayload);

        timeL=timeL+result.getTimeDelay();
        time[0]=(byte)((timeL >>24) &0xff);
        time[1]=(byte)((timeL >>16) &0xff);
        time[2]=(byte)((timeL >>8) &0xff);
        time[3]=(byte)(timeL &0xff);

        return result.getCode();
    }

    public byte[] getTime() {
        return time;
    }

    public void setTime(byte[] time) {
        this.time = time;
    }

    public byte[] getRssi() {
        return rssi;
    }

    public void setRssi(byte[] rssi) {
        this.rssi = rssi;
    }

    public byte[] getSnr() {
        return snr;
    }

    public void setSnr(byte[] snr) {
        this.snr = snr;
    }

    /**
     * The sample is 48 bytes with length 0x001f, so 31 body bytes: 23 of meter data from index 14,
     * then the trailer 00 00 0a f4 ff 75 ff ef. The handler echoes the data with no delay.
     */
    public static void main(String[] args) throws Exception {
        byte[] test ={0x68,0x00,0x07,0x07,0x52,0x00,0x01,0x00,0x00,0x00,0x01,0x01,0x00,0x1f,0x00,0x01,0x00,0x00,
                0x73,0x00,(byte)0xc5,0x26,0x2c,0x1f,0x00,0x10,0x73,0x00,0x77,0x4a,0x10,(byte)0xde,0x67,(byte)0xb4,0x23,(byte)0xe7,
                0x4e,0x00,0x00,0x0a,(byte)0xf4,(byte)0xff,0x75,(byte)0xff,(byte)0xef,0x00,(byte)0x99,0x16 };

        UploadCmd uploadCmd = new UploadCmd();

        // 处理器原样返回表计数据,不延时
        uploadCmd.deCode(test, new HandlerForDate() {
            public IHandleReturn handle(final byte[] returnData) {
                return new IHandleReturn() {
                    public byte[] getCode() {
                        return returnData;
                    }

                    public long getTimeDelay() {
                        return 0;
                    }
                };
            }
        });

    }


}
