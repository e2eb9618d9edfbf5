/*
 * Builds and parses the concentrator's active upload exchange under command code 0xdc. loadPara
 * supplies the resend flag, the two-byte resend package number, count and the callback. coding
 * packs the flag and package number into a 5-byte body. decoding unpacks a reply and stores its
 * three 2-byte package numbers on the concentrator. It then checks that count*pakageNUm bytes
 * follow the 6-byte header and hands that slice, with the callback, to the package tool, which
 * builds meter objects that are stored under "UpLoadMeters".
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* 集中器主动上报 */
public class JLWaterConcentratorUpLoadCmd extends UpLoadCmd {

    private byte reSendFlag = 0;
    private byte[] reSendPackageNo = new byte[2];

    private JLWaterConcentratorPackageTool packageTool;

    private UploadCmdCallBack iCallBack;
    /**
     * Together with pakageNUm this sets how many bytes decoding takes after the header
     * (count*pakageNUm); loadPara replaces it with "PackageCount".
     */
    private int count = 7;
    public void setCount(int  count)
    {
        this.count =count;
    }
    /**
     * Defaults to 0, so unless setPakageNUm is called the completeness check passes and decoding
     * hands an empty slice to the package tool.
     */
    private int pakageNUm ;
    public void setPakageNUm(int  pakageNUm)
    {
        this.pakageNUm =pakageNUm;
    }

    /**
     * Sets code 0xdc on the package tool that is passed in, so every later packing by this command
     * uses it.
     */
    public JLWaterConcentratorUpLoadCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0xdc);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] coding() {
        // Only bytes 0 to 2 are written: the flag, then the package number high byte and low byte;
        // bytes 3 and 4 keep their zero value.
        byte[] result = new byte[5];

        result[0] = reSendFlag;
        result[1] = reSendPackageNo[0];
        result[2] = reSendPackageNo[1];

        return this.packageTool.packing(result);
    }

    @Override
    public byte[] reCoding() {
        return (this.coding());
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try {
            // If unpacking fails, the error is printed and decoding ends without writing anything
            // to the concentrator.
            readData = packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
            return;
        }

        // Six bytes are the minimum that can hold the three 2-byte package numbers read next, at
        // offsets 0, 2 and 4.
        if (readData == null || readData.length < 6) {
            return;
        }

        JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;

        List<BaseMeter> upLoadMeters = new ArrayList<BaseMeter>();

        int pn = Conversion.HexByteToInt(readData,0,2);
        jlConcentrator.addPara("UpLoadPackageNoCurr", pn );
        jlConcentrator.addPara("UpLoadPackageNoStart", Conversion.HexByteToInt(readData,2,2) );
        jlConcentrator.addPara("UpLoadPackageNoLast", Conversion.HexByteToInt(readData,4,2) );

        // The product is computed in long so that a large count*pakageNUm cannot wrap around in
        // int; negative settings are also rejected. Example: count 7 and pakageNUm 10 need 70
        // bytes after the header, so a 76-byte body passes and a 50-byte body is logged and
        // dropped.
        if(count < 0 || pakageNUm < 0 || (long)(readData.length-6) < (long)count*pakageNUm)
        {
            SceException sce =new SceException(this);
            sce.setExMsg("\u4e3b\u52a8\u4e0a\u4f20\u6570\u636e\u4e0d\u5b8c\u6574");
            sce.printStackTrace();
            return;
        }

        // Any bytes after the first count*pakageNUm following the header are ignored.
        byte[] data = ByteArrayTools.subBytes(readData, 6, count*pakageNUm);

        jlConcentrator.getCmdTypeByPackageArea(pn);

        try {
            // If the package tool throws, the error is printed and "UpLoadMeters" is not written
            // for this frame.
            upLoadMeters = JLWaterConcentratorPackageTool.getMetersByDataNew(data,count,ECommandType.UpLoadCmd,this.iCallBack,pakageNUm,"C7");
            jlConcentrator.addPara("UpLoadMeters",upLoadMeters);
        } catch (SceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadPara(Object para) {
        Map<String, Object> map = (Map<String, Object>) para;

        if (map.get("ReSendFlag") != null) {
            // The cast needs a boxed Byte in the map; an Integer value would throw
            // ClassCastException.
            this.reSendFlag = (byte) map.get("ReSendFlag");
        }

        if (map.get("ReSendPackageNo") != null) {
            // Must be an Integer. It is split big-endian into two bytes, so 0x0102 gives 0x01 then
            // 0x02. "PackageCount" is read only in this branch and must then also be present as an
            // Integer.
            int temp = (int) map.get("ReSendPackageNo");

            this.reSendPackageNo[0] = (byte) ((temp >> 8) & 0xff);
            this.reSendPackageNo[1] = (byte) (temp & 0xff);

            this.count =(int) map.get("PackageCount");
        }

        // An absent callback leaves any earlier one in place.
        if (map.get("CallBack") != null) {
            this.iCallBack =(UploadCmdCallBack) map.get("CallBack");
        }
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.UpLoadCmd;
    }
}
