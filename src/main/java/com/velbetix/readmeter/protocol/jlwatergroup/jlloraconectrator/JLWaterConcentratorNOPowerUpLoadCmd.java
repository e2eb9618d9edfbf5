/*
 * Handles upload packages from the concentrator. coding builds a 5-byte body: a resend flag, then
 * a two-byte resend package number with the high byte first, then two zero bytes. decoding unpacks
 * the reply, stores its package number and cuts four 45-byte records after it. Each record is
 * trimmed, tagged with 0xC6 and decoded into a new gas meter, and the first parameter map of each
 * meter goes into the "UpLoadMeters" list.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.meter.barcode.BarCode12TSGas;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.huarun.formal.sy.SYLoRaZhiDuGasMeterUploadCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JLWaterConcentratorNOPowerUpLoadCmd extends UpLoadCmd {
    private JLWaterConcentratorPackageTool packageTool;
    private byte reSendFlag=0;//重发请求
    private byte[] reSendPackageNo=new byte[2];//重发包号
    private int count=4;//电表个数
    private  UploadCmdCallBack iCallBack;
    /**
     * Defaults to 0, so the length check in decoding uses 180 unless a larger value is set.
     */
    private int pakageNUm;

    public void setCount(int count) {
        this.count = count;
    }

    public void setPakageNUm(int pakageNUm) {
        this.pakageNUm = pakageNUm;
    }

    public JLWaterConcentratorNOPowerUpLoadCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0XDC);
        this.packageTool=packageTool;
    }

    @Override
    public byte[] coding() {
        byte[] data =new byte[5];
        data[0]=reSendFlag;
        data[1]=reSendPackageNo[0];
        data[2]=reSendPackageNo[1];
        return packageTool.packing(data);
    }

    @Override
    public byte[] reCoding() {
        return this.coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter o) {
        try {
            readData= (byte[]) packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }
        // 180 bytes = four 45-byte records; with the default pakageNUm of 0, a body of 182 bytes
        // passes this check.
        if(readData==null||readData.length<2+Math.max(180,pakageNUm))
        {
            return;
        }
        JLWaterConcentrator jlConcentrator=(JLWaterConcentrator) o;
        int pn= Conversion.HexByteToInt(readData,0,2);//上传的包号
        jlConcentrator.addPara("UpLoadPackageNoCurr",pn);
        byte[] data=ByteArrayTools.subBytes(readData,2,pakageNUm);
        // The records start at offsets 2, 47, 92 and 137, right after the two-byte package number.
        byte[] meter1=ByteArrayTools.subBytes(readData,2,45);
        byte[] meter2=ByteArrayTools.subBytes(readData,47,45);
        byte[] meter3=ByteArrayTools.subBytes(readData,92,45);
        byte[] meter4=ByteArrayTools.subBytes(readData,137,45);
        // Keeps the 39 bytes at offsets 5 through 43 of each record.
        meter1=ByteArrayTools.subBytes(meter1,5,39);
        meter2=ByteArrayTools.subBytes(meter2,5,39);
        meter3=ByteArrayTools.subBytes(meter3,5,39);
        meter4=ByteArrayTools.subBytes(meter4,5,39);
        // The first kept byte is overwritten with 0xC6 rather than prepended, so each record stays
        // 39 bytes long.
        meter1[0]=(byte)0XC6;meter2[0]=(byte)0XC6;meter3[0]=(byte)0XC6;meter4[0]=(byte)0XC6;
        // The same fixed key string is set on every meter before it is decoded.
        String key="000102030405060708090A0B0C0D0E0F";

        List<Map<String,Object>> meters=new ArrayList<Map<String,Object>>();
        SYLoRaZhiDuGasMeterUploadCmd cmd=new SYLoRaZhiDuGasMeterUploadCmd();
        // 每条记录用一个新的表对象
        for (byte[] record : new byte[][]{meter1,meter2,meter3,meter4}) {
            BarCode12TSGas barCode=new BarCode12TSGas("00000000");
            SYLoRaZhiDuGasMeter meterSpec1=new SYLoRaZhiDuGasMeter(barCode,(byte)0XD3);
            meterSpec1.setKey(key);
            cmd.decoding(record,meterSpec1);
            // Only the first entry of each meter's parameter list is collected.
            meters.add(meterSpec1.getParameters().get(0));
        }
        jlConcentrator.addPara("UpLoadMeters",meters);

    }
    /**
     * 外部传入各种参数
     *
     * @param para
     */
    @Override
    public void loadPara(Object para) {
        // Map values are unboxed by casting. ReSendFlag must be a Byte, and PackageCount must be
        // present whenever ReSendPackageNo is given, because unboxing a missing value throws
        // NullPointerException.
        Map<String,Object> map=(Map)para;
        if(map.get("ReSendFlag")!=null)//重发请求
        {
            reSendFlag=(byte)map.get("ReSendFlag");
        }
        if(map.get("ReSendPackageNo")!=null)//传入重发包号
        {
            int temp=(int)map.get("ReSendPackageNo");
            reSendPackageNo[0]=(byte)((temp>>8)&0XFF);
            reSendPackageNo[1]=(byte)(temp&0XFF);
            count=(int)map.get("PackageCount");
        }

        if(map.get("CallBack")!=null)//回调函数
        {
            iCallBack=(UploadCmdCallBack)map.get("CallBack");
        }

    }

    @Override
    public ECommandType getCmdType() {
        // Reports itself as an upload command, not a gather command.
        return ECommandType.UpLoadCmd;
    }
}
