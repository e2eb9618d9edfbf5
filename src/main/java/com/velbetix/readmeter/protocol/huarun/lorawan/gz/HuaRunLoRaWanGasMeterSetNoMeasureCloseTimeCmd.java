/*
 * Builds and parses a one-byte command, code 45, that carries the no-measurement valve-close time.
 * loadPara takes the time from a map, coding wraps it as the body through the package tool, and
 * decoding unpacks a reply and records its first byte on the meter as text. The time field is the
 * only state that loadPara and coding share, so loadPara must run before coding for a new value to
 * be sent; otherwise 0 goes out.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置抄表无数据关阀时间
 */
public class HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd extends GatherMeterCmd {

    private BasePackageTool      packageTool;

    private byte codeCmd = 45;

    private byte time = 0x00;

    /**
     * Sets the command code on the tool before storing it, so the tool used later by coding and
     * decoding already carries code 45.
     */
    public  HuaRunLoRaWanGasMeterSetNoMeasureCloseTimeCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] body = new byte[1];
        body[0] = time;

        byte[] result = packageTool.packing(body);
        return  result;
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // Unpacking happens before the meter type check, so a bad frame fails in the tool even
        // when the meter type is also wrong.
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter) {
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            String sNoMeasureCloseValveTime = Conversion.HexByteToString(data,0, 1, "");
            hrMeter.addPara("NoMeasureCloseValveTime",sNoMeasureCloseValveTime);
        }else{
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) para;
            if (((map != null) & (map.size() > 0))) {
                // Only a Byte value is accepted; an Integer such as 10 is ignored and the earlier
                // time stays.
                if (((map.get("NoMeasureCloseValveTime") != null) & (map.get("NoMeasureCloseValveTime") instanceof Byte))){
                    time = (byte) map.get("NoMeasureCloseValveTime");
                }
            }
        }

    }
}
