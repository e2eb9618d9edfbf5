package com.velbetix.server.lorawandev.cmd.data.cmd01;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.server.lorawandev.cmd.BaseCmd;
import com.velbetix.server.lorawandev.cmd.BaseCmdForLorawanDev;
import com.velbetix.server.lorawandev.cmd.handler.HandlerForDate;

import java.util.Map;

public class UploadCmdResp extends BaseCmdForLorawanDev implements BaseCmd {

    private static String myType="LoraWan_UploadCmdResp";

    //表计数据
    private byte[] meterPayload;

    //TIME校准时间戳
    private byte[] time =new byte[4];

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


    public BaseCmd ifAmI(byte[] payload){
        // This tests the command identifier at index 11, as UploadCmd does.
        if(payload[11] ==0x01){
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

    public void setParam(Map<String,String> param) {

        super.setAgentParam(param);

        //校准时间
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
     * The trailer is 11 bytes taken from the fields: time(4), freq(2), sf, bw, br, power, crc.
     * A 5-byte payload gives a 33-byte frame.
     */
    public String code(byte[] meterPayload, HandlerForDate handler) {
        //数据包组装
        byte[] date = new byte[meterPayload.length+11];

        for(int i=0;i<meterPayload.length;i++){
            date[i]=meterPayload[i];
        }

        //校准时间
        date[meterPayload.length+0]=time[0];
        date[meterPayload.length+1]=time[1];
        date[meterPayload.length+2]=time[2];
        date[meterPayload.length+3]=time[3];

        //集中器终端发送频率
        date[meterPayload.length+4]=freq[0];
        date[meterPayload.length+5]=freq[1];

        //集中器终端发扩频因子
        date[meterPayload.length+6]=sf;

        //集中器终端发信号带宽
        date[meterPayload.length+7]=bw;

        //1bit 1/2byte
        date[meterPayload.length+8]=br;

        //集中器终端发送功率
        date[meterPayload.length+9]=power;

        //CRC0ff ,1:CRC0n

        date[meterPayload.length+10]=crc;

        byte[] finalDate =super.pack(date);

        return Conversion. HexByteToString(finalDate,finalDate.length,"");
    }

    /**
     * Returns the whole body with no trailer split off, and handler is not used.
     */
    public byte[] deCode(byte[] date, HandlerForDate handler) throws SceException {
        //剥离体部数据
        meterPayload=super.unPack(date,this);

        return meterPayload;
    }
}
