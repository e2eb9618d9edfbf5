/*
 * Parses a concentrator's valve-action report, sent under codes 0xd6/0x47; coding sends an empty
 * body. decoding builds one meter from readData[1] and takes its production number from bytes 2 to
 * 5 in reverse order. The key comes from the callback: a map seeded with the production number
 * under "Key" is passed to decodingCmd, and whatever it leaves there becomes the meter's key. The
 * meter's UpLoadValveAction command then decodes the frame, and the meter is stored as a
 * one-element "UpLoadMeters" list.
 */
package com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.concentrator.jllora.JLWaterConcentrator;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunGasMeterFormal;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.UpLoadCmd;
import com.velbetix.readmeter.protocol.jlwatergroup.jlloraconectrator.tools.JLWaterConcentratorPackageTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
主动上传：阀控操作情况
*/
public class JLWaterConcentratorUpLoadValveActionCmd extends UpLoadCmd {
    private UploadCmdCallBack iCallBack;
    private JLWaterConcentratorPackageTool packageTool;

    public JLWaterConcentratorUpLoadValveActionCmd(JLWaterConcentratorPackageTool packageTool) {
        packageTool.setCmdCode((byte) 0xd6);
        packageTool.setCmdCodeSec((byte) 0x47);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] coding() throws SceException {
        return new byte[0];
    }

    @Override
    public byte[] reCoding() throws SceException {
        return this.coding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        try {
            // Failures are both printed and rethrown to the caller.
            readData = packageTool.unPackage(readData);
        } catch (SceException e) {
            e.printStackTrace();
            throw e;
        }

        JLWaterConcentrator jlConcentrator = (JLWaterConcentrator) meter;

        BaseMeter uploadMeter = null;
        // No length check is made; a body shorter than 6 bytes throws
        // ArrayIndexOutOfBoundsException.
        uploadMeter =  new HuaRunGasMeterFormal(readData[1]);
        String strBarCode = Conversion.HexByteToString(new byte[]{readData[5],readData[4],readData[3],readData[2]},0,4,"");
        uploadMeter.setProductionNo(strBarCode);

        // Without a callback, the key stays equal to the production number string.
        Map<String, String> key = new HashMap<String, String>();
        key.put("Key",strBarCode);
        if(iCallBack!=null){
            // The callback may overwrite "Key" in the map; if it removes the entry, setKey
            // receives null.
            iCallBack.decodingCmd(key);
        }
        ((HuaRunGasMeterFormal)uploadMeter).setKey(key.get("Key"));

        BaseCommand cmd = null;

        try {
            // A failed lookup is printed, and the meter is still reported without its payload
            // decoded.
            cmd = uploadMeter.getCommand(ECommandType.UpLoadValveAction);
        } catch (SceException e) {
            e.printStackTrace();
        }

        if (cmd != null) {
            // The target meter's command parses the whole unpacked frame with the key set above.
            cmd.decoding(readData, uploadMeter);
        }

        List<BaseMeter> upLoadMeters = new ArrayList<BaseMeter>();
        upLoadMeters.add(uploadMeter);

        jlConcentrator.addPara("UpLoadMeters", upLoadMeters);
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.UpLoadValveAction;
    }

    @Override
    public void loadPara(Object para) {
        Map<String, Object> map = (Map<String, Object>) para;

        if (map.get("CallBack") != null) {
            this.iCallBack =(UploadCmdCallBack) map.get("CallBack");
        }
    }
}
