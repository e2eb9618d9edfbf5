/*
 * Builds the concentrator's history-data gather request and turns its reply into meter records
 * stored on the concentrator. loadPara fills a two-byte record package number and a two-byte read
 * package number, each high byte first, and coding packs them as a 4-byte body. decoding reads the
 * mode byte from the raw frame, unpacks it, and stores the group number and count. For mode 0xC7
 * it hands count×pakageNUm bytes to the package tool's meter parser. For mode 0xC8 it splits 196
 * bytes into seven 28-byte records and decodes each one as a pulse gas meter. Both branches store
 * their list under "UpLoadMeters".
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeterPulse;
import com.velbetix.comm.meter.barcode.BarCode12TSGas;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.pulse.HuaRunGasMeterPulseGroupCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JLWaterConcentratorGatherHistoryDataCmd extends GatherMeterCmd {
    private JLWaterConcentratorPackageTool packageTool;
    /**
     * Written as the command code on every coding call, so a setMode call made before coding takes
     * effect.
     */
    private byte mode=0X48;//上传模式
    private byte[] recPackageNo=new byte[2];//记录包号
    private byte[] readPackageNo=new byte[2];//读数据包号
    private int validPackageNum=7;//有效包数量
    /**
     * Meters per package in C7 mode; defaults to 7 and is overridden by the "MeterCount"
     * parameter.
     */
    private int count=7;//每包的表个数，
    /**
     * Bytes per meter record in C7 mode; with the defaults a C7 body carries 7×45 = 315 meter
     * bytes.
     */
    private int pakageNUm=45;
    private  UploadCmdCallBack iCallBack;

    public JLWaterConcentratorGatherHistoryDataCmd(JLWaterConcentratorPackageTool packageTool) {
        this.packageTool=packageTool;
        // The package tool is passed in, so another command built on the same tool instance can
        // overwrite the codes set here.
        this.packageTool.setCmdCodeSec((byte) 0XE8);

    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        packageTool.setCmdCode(mode);//上传命令
        byte[] data=new byte[4];
        data[0]= recPackageNo[0];
        data[1]= recPackageNo[1];
        data[2]=readPackageNo[0];
        data[3]=readPackageNo[1];
        return packageTool.packing(data);
    }



    @Override
    public void decoding(byte[] readData, BaseMeter o) {
        if(readData==null||readData.length<2)
        {
            SceException sce=new SceException(this);
            sce.setExMsg("集中器读历史命令不完整");
            return;
        }

        // Read from the raw frame before unPackage replaces readData. 0xC7 and 0xC8 choose the
        // parsing branch below; any other value stores only the group number and count.
        int flag=readData[1]&0X000000FF;
        try {
            readData=(byte[]) packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }
        if(readData==null||readData.length<4)
        {
            return;
        }
        JLWaterConcentrator jlConcentrator=(JLWaterConcentrator) o;
        // The first two unpacked bytes are the current group number and the next two are the group
        // count.
        jlConcentrator.addPara("GroupCurrNo",Conversion.HexByteToInt(readData,0,2));
        jlConcentrator.addPara("GroupCurrCount",Conversion.HexByteToInt(readData,2,2));
        if(flag==0XC7)
        {
            // The body must be at least count×pakageNUm + 5 bytes long; with the defaults that is
            // 320 bytes: 4 header bytes, 315 meter bytes and one more byte.
            if(readData.length-5<(count)*(pakageNUm))//C7上传模式
            {
                SceException sce=new SceException(this);
                sce.setExMsg("群抄数据不完整");
                return;
            }
            // Meter data starts right after the 4-byte header.
            byte[] data=ByteArrayTools.subBytes(readData,4,(count)*(pakageNUm));
            try {

                // The parser gets the callback set by loadPara, which stays null if no "CallBack"
                // entry was ever given.
                jlConcentrator.addPara("UpLoadMeters",packageTool.getMetersByDataNew(data,count, ECommandType.GroupCmd,iCallBack,pakageNUm,"C7"));
            } catch (SceException e) {
                e.printStackTrace();
            }
        }
        else if(flag==0XC8)
        {
            // Requires at least 201 bytes: a 4-byte header, 196 data bytes and one more byte.
            if(readData.length-5<196)//C8上传模式
            {
                SceException sce=new SceException(this);
                sce.setExMsg("群抄数据不完整");
                return;
            }


            // 196 bytes = 7 records × 28 bytes, found at offsets 0, 28, … 168.
            byte[] data=ByteArrayTools.subBytes(readData,4,196);
            byte[] meter1=ByteArrayTools.subBytes(data,0,28);
            byte[] meter2=ByteArrayTools.subBytes(data,28,28);
            byte[] meter3=ByteArrayTools.subBytes(data,56,28);
            byte[] meter4=ByteArrayTools.subBytes(data,84,28);
            byte[] meter5=ByteArrayTools.subBytes(data,112,28);
            byte[] meter6=ByteArrayTools.subBytes(data,140,28);
            byte[] meter7=ByteArrayTools.subBytes(data,168,28);
            // From each 28-byte record only the 21 bytes at offsets 6 through 26 are kept.
            meter1=ByteArrayTools.subBytes(meter1,6,21);
            meter2=ByteArrayTools.subBytes(meter2,6,21);
            meter3=ByteArrayTools.subBytes(meter3,6,21);
            meter4=ByteArrayTools.subBytes(meter4,6,21);
            meter5=ByteArrayTools.subBytes(meter5,6,21);
            meter6=ByteArrayTools.subBytes(meter6,6,21);
            meter7=ByteArrayTools.subBytes(meter7,6,21);
            // Each record is prefixed with 0xC5, giving a 22-byte frame for the HuaRun pulse group
            // decoder.
            byte[] m1=new byte[meter1.length+1];m1[0]=(byte)0XC5;
            byte[] m2=new byte[meter2.length+1];m2[0]=(byte)0XC5;
            byte[] m3=new byte[meter3.length+1];m3[0]=(byte)0XC5;
            byte[] m4=new byte[meter4.length+1];m4[0]=(byte)0XC5;
            byte[] m5=new byte[meter5.length+1];m5[0]=(byte)0XC5;
            byte[] m6=new byte[meter6.length+1];m6[0]=(byte)0XC5;
            byte[] m7=new byte[meter7.length+1];m7[0]=(byte)0XC5;

            for(int i=0;i<21;i++)
            {
                m1[i+1]=meter1[i];
                m2[i+1]=meter2[i];
                m3[i+1]=meter3[i];
                m4[i+1]=meter4[i];
                m5[i+1]=meter5[i];
                m6[i+1]=meter6[i];
                m7[i+1]=meter7[i];

            }
            // All seven meters share this one bar code instance; each meter's values come from its
            // own decoding call.
            BarCode12TSGas barCode=new BarCode12TSGas("000000000000");
            HuaRunGasMeterPulse tsMeter1 = new HuaRunGasMeterPulse(barCode,(byte)0XA6);
            HuaRunGasMeterPulse tsMeter2 = new HuaRunGasMeterPulse(barCode,(byte)0XA6);
            HuaRunGasMeterPulse tsMeter3 = new HuaRunGasMeterPulse(barCode,(byte)0XA6);
            HuaRunGasMeterPulse tsMeter4 = new HuaRunGasMeterPulse(barCode,(byte)0XA6);
            HuaRunGasMeterPulse tsMeter5 = new HuaRunGasMeterPulse(barCode,(byte)0XA6);
            HuaRunGasMeterPulse tsMeter6 = new HuaRunGasMeterPulse(barCode,(byte)0XA6);
            HuaRunGasMeterPulse tsMeter7 = new HuaRunGasMeterPulse(barCode,(byte)0XA6);
            // The decoder's type byte 0xA6 matches the meter objects above.
            HuaRunGasMeterPulseGroupCmd cmd=new HuaRunGasMeterPulseGroupCmd((byte)0XA6,null);
            cmd.decoding(m1, tsMeter1);
            cmd.decoding(m2, tsMeter2);
            cmd.decoding(m3, tsMeter3);
            cmd.decoding(m4, tsMeter4);
            cmd.decoding(m5, tsMeter5);
            cmd.decoding(m6, tsMeter6);
            cmd.decoding(m7, tsMeter7);

            // List order follows the order of the records in the frame.
            List<BaseMeter> list=new ArrayList<BaseMeter>();
            list.add(tsMeter1);
            list.add(tsMeter2);
            list.add(tsMeter3);
            list.add(tsMeter4);
            list.add(tsMeter5);
            list.add(tsMeter6);
            list.add(tsMeter7);

            jlConcentrator.addPara("UpLoadMeters",list);

        }

    }

    @Override
    public void loadPara(Object para) {
        // Every key is optional, and a missing key leaves the earlier value in place. For example,
        // RecordPackageNo 300 is stored as 0x01, 0x2C.
        Map<String,Object> map=(Map)para;
        int temp=0;
        if(map.get("RecordPackageNo")!=null)
        {
            temp=(int)map.get("RecordPackageNo");
            recPackageNo[0]=(byte)((temp>>8)&0XFF);
            recPackageNo[1]=(byte)(temp&0XFF);
        }
        if(map.get("ReadPackageNo")!=null)//读数据包号
        {
            temp=(int)map.get("ReadPackageNo");
            readPackageNo[0]=(byte)((temp>>8)&0XFF);
            readPackageNo[1]=(byte)(temp&0XFF);
        }
        // Changes both the C7 length check and the size of the slice passed to the parser.
        if(map.get("MeterCount")!=null)//每桢的表个数
        {
            count=(int)map.get("MeterCount");
        }
        if(map.get("CallBack")!=null)//回调函数
        {
            iCallBack=(UploadCmdCallBack)map.get("CallBack");
        }
    }

    public void setValidPackageNum(int validPackageNum) {
        this.validPackageNum = validPackageNum;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }


    /**
     * Sets the per-meter record size used by the C7 length check and slice.
     */
    public void setPakageNUm(int pakageNUm) {
        this.pakageNUm = pakageNUm;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
