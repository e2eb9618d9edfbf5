/*
 * Requests one package of meter data by its number using code 0x5A and sub-code 0x47, with the
 * 2-byte package number as the whole payload. loadPara() should run before coding() to set the
 * number, the record count and the callback. decoding() unpacks the reply and checks its length,
 * then records the current package number. It picks a command type from the concentrator by
 * package area and parses 28-byte records into "UpLoadMeters". Every failure is printed rather
 * than thrown to the caller.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JLWaterConcentratorGatherDataByPackageNoCmd
 * 根据包号读取数据
 */
public class JLWaterConcentratorGatherDataByPackageNoCmd extends GatherMeterCmd {



    /**
     * Package number, high byte first. It stays 00 00 until loadPara() sets it.
     */
    private byte[] packageNumber = new byte[2];
    /**
     * The number of 28-byte records expected in a reply. It is 7 until loadPara() reads
     * "PackageCount".
     */
    private int count = 7;
    private JLWaterConcentratorPackageTool packageTool;
    /**
     * Taken from "CallBack" in loadPara() and passed unchanged to getMetersByData(). It is null
     * until then.
     */
    private UploadCmdCallBack iCallBack;

    /**
     * The codes are set on the shared tool, which is also used by decoding().
     */
    public JLWaterConcentratorGatherDataByPackageNoCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0x5A);
        packageTool.setCmdCodeSec((byte) 0x47);
        this.packageTool = packageTool;
    }


    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // The field array itself is packed, so its value at call time is what gets sent.
        return packageTool.packing(packageNumber);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        try{
            readData = this.packageTool.unPackage(readData);
        } catch (SceException e){
            e.printStackTrace();
            return;
        }
        JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;
        List<byte[]> bytes = new ArrayList<>();
        // The reply must hold count * 28 + 4 bytes and at least 198 bytes. For example, count 7
        // needs 200 bytes and count 10 needs 284. A short reply builds and prints an exception,
        // then returns without throwing or adding any parameter.
        if (readData == null || readData.length - 4 < count * 28 || readData.length - 2 < 28 * 7) {
            SceException sce = new SceException(this);
            sce.setExMsg("数据不完整");
            sce.printStackTrace();
            return;
        }
        // The first two bytes hold the package number, which is stored as "PackageNoCurr" before
        // the records are parsed.
        int pn = Conversion.HexByteToInt(readData, 0, 2);
        jlConcentrator.addPara("PackageNoCurr", pn);
        // At least 196 bytes, seven 28-byte records, after the package number are passed on,
        // or count records if count is larger.
        byte[] data = ByteArrayTools.subBytes(readData, 2, 28 * Math.max(count, 7));
        // The concentrator maps the package number's area to the command type used to interpret
        // the records.
        ECommandType cmdType = jlConcentrator.getCmdTypeByPackageArea(pn);
        try {
            // If parsing throws, "PackageNoCurr" is already set but "UpLoadMeters" is not.
            jlConcentrator.addPara("UpLoadMeters", JLWaterConcentratorPackageTool.getMetersByData(data, count, cmdType, iCallBack));
        } catch (SceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadPara(Object para) {

        // A para that is not a Map throws ClassCastException here, outside any try.
        Map<String, Object> map = (Map<String, Object>) para;
        Object o;
        try{
            o = map.get("PackageNumber");
            // A missing or non-int value throws inside this try, so the previous package number is
            // kept. For example, 300 is stored as 0x01, 0x2C.
            int temp = (int)o;
            packageNumber[0] = (byte) ((temp >> 8) & 0xff);
            packageNumber[1] = (byte) (temp & 0xff);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            o = map.get("PackageCount");
            // A missing or non-int value is caught, so the previous count is kept.
            count = (int)o;
        } catch (Exception e){
            e.printStackTrace();
        }
        // This line is outside any try. A missing key sets the callback to null, and a value of
        // another type throws ClassCastException.
        iCallBack = (UploadCmdCallBack)map.get("CallBack");
    }

    @Override
    public ECommandType getCmdType() {
        // Identifies this command as GatherDataByPackageNo to callers that dispatch on
        // ECommandType.
        return ECommandType.GatherDataByPackageNo;
    }


}
