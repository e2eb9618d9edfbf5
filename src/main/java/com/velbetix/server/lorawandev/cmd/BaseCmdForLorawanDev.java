/*
 * Builds and parses the concentrator frame that command classes share. The frame is 0x68, a 2-byte
 * sequence, a 4-byte barcode, a 4-byte task ID, the command byte, a 2-byte data length, the data,
 * a reserved byte, a checksum and 0x16. Subclasses fill the header fields either from a string map
 * with setAgentParam or from a received frame with unPack. pack then writes those fields around
 * its body, so one of the two must run first. The header is instance state, so an object holds one
 * frame's header at a time.
 */
package com.velbetix.server.lorawandev.cmd;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;

import java.util.Map;

public class BaseCmdForLorawanDev {
    //帧头，标识符，1byte
    protected  static byte head = 0x68;

    //命令包序列，2byte
    protected byte[] cmdSeq =new byte[2];

    //单个箱体/摄像头/传感器条形码，4byte
    protected byte[] devBarcode =new byte[4];

    //当前正在执行的任务唯一ID，4byte
    protected byte[] taskNO =new byte[4];

    //命令标识符，1byte
    protected byte cmdCode;

    //数据长度，
    protected byte[] dateLength =new byte[2];

    //保留字节
    protected  byte reserve;

    //校验和，不包含尾字节
    protected byte checkNum;

    //尾字节
    protected byte end =0x16;

    /**
     * cmdSeq and taskNO are decimal strings; devBarcode and cmdCode are hex strings. pack reads
     * four barcode bytes, so the barcode string must supply at least four. A missing or
     * non-numeric cmdSeq or taskNO makes Integer.valueOf throw NumberFormatException.
     */
    protected void setAgentParam(Map<String,String> param){
        //命令包序列
        int cmdSeqTemp = Integer.valueOf(param.get("cmdSeq"));
        cmdSeq = Conversion.intToHex(cmdSeqTemp,2);

        //单个箱体/摄像头/传感器条形码
        devBarcode = Conversion.HexStringToByte(param.get("devBarcode"));

        //当前正在执行的任务唯一ID
        int taskTemp = Integer.valueOf(param.get("taskNO"));
        taskNO = Conversion.intToHex(taskTemp,4);

        //命令标识符，1byte
        cmdCode = Conversion.HexStringToByte(param.get("cmdCode"))[0];
    }

    /**
     * The frame is 17 bytes plus the data. For 5 data bytes it is 22 bytes: length bytes 0x00 0x05
     * at 12 and 13, the reserved byte at 19, the checksum at 20 and 0x16 at 21.
     */
    protected byte[] pack(byte[] date){
        //数据包组装
        byte[] packDate = new byte[17+date.length];
        packDate[0]=head;
        packDate[1]=cmdSeq[0];
        packDate[2]=cmdSeq[1];
        packDate[3]=devBarcode[0];
        packDate[4]=devBarcode[1];
        packDate[5]=devBarcode[2];
        packDate[6]=devBarcode[3];
        packDate[7]=taskNO[0];
        packDate[8]=taskNO[1];
        packDate[9]=taskNO[2];
        packDate[10]=taskNO[3];
        packDate[11]=cmdCode;
        packDate[12]=(byte)(date.length >>8 &0xff);
        packDate[13]=(byte)(date.length &0xff);
        //将有效数据从指令的第14个字节起装入
        for(int i=0;i<date.length;i++){
            packDate[14+i]=date[i];
        }
        //保留字符
        packDate[packDate.length-3]=0;
        //计算校验
        byte checkNum=0;
        // The checksum is the byte sum, wrapping modulo 256, of every byte before it, including
        // head and reserved byte; unPack recomputes it the same way.
        for(int x=0;x<packDate.length-2;x++){
            checkNum = (byte)(checkNum+packDate[x]);
        }
        packDate[packDate.length-2] = (byte)(checkNum &0xff);
        packDate[packDate.length-1]=end;
        return packDate;
    }

    /**
     * Checks size and checksum, copies the header bytes into this object's fields, then returns
     * the declared number of data bytes from index 14; each failure throws SceException.
     */
    protected byte[] unPack(byte[] date, BaseCmd cmd) throws SceException {
        byte[] unPackDate=null;
        if(date == null || date.length < 17){
            SceException scEx=new SceException("集中器协议中的数据长度不正确");
            scEx.setExMsg("集中器协议中的数据长度不正确");
            throw scEx;
        }
        //提取校验字符
        checkNum=date[date.length-2];
        //计算校验
        byte calCheckNum=0;
        for(int x=0;x<date.length-2;x++){
            calCheckNum = (byte)(calCheckNum+date[x]);
        }
        if(checkNum!=calCheckNum){
            SceException scEx=new SceException("集中器协议中的校验和不正确");
            scEx.setExMsg("集中器协议中的校验和不正确");
            throw scEx;
        }

        cmdSeq[0] = date[1];
        cmdSeq[1] = date[2];

        devBarcode[0] =date[3];
        devBarcode[1] =date[4];
        devBarcode[2] =date[5];
        devBarcode[3] =date[6];

        taskNO[0] =date[7];
        taskNO[1] =date[8];
        taskNO[2] =date[9];
        taskNO[3] =date[10];

        cmdCode =date[11];

        dateLength[0] = date[12];
        dateLength[1] = date[13];
        int dateSize = Conversion.HexByteToInt(dateLength);
        // The declared length may be shorter than the room between header and trailer but not
        // longer, so the copy cannot run past the array; a 48-byte frame allows at most 31.
        if(dateSize < 0 || dateSize > date.length - 17){
            SceException scEx=new SceException("集中器协议中的数据长度不正确");
            scEx.setExMsg("集中器协议中的数据长度不正确");
            throw scEx;
        }

        unPackDate = new byte[dateSize];
        //从指令的第14个字节起按数据长度剥离有效数据
        for(int i=0;i<unPackDate.length;i++){
            unPackDate[i] = date[14+i];
        }

        return unPackDate;
    }

    public byte[] getDevBarcode() {
        return devBarcode;
    }

    public byte[] getTaskNO() {
        return taskNO;
    }
}
