/*
 * Builds and parses the frame that sets a meter's upload radio settings: a channel number, a
 * spreading factor number and a send power number. The caller may call loadPara to replace the
 * defaults (1, 0, 0). coding then lays the three bytes out in that order and hands them to the
 * package tool to frame. decoding unpacks a reply and stores the same three bytes on the meter as
 * parameters.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

public class HuaRunLoRaWanGasMeterSetUploadWirelessParaCmd extends GatherMeterCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x04;
    private byte channelNo = 0x01;
    private byte spreadingFactorNo = 0x00;
    private byte sendPowerNo = 0x00;

    /**
     * The tool is given command code 0x04 before this command packs or unpacks anything with it.
     */
    public HuaRunLoRaWanGasMeterSetUploadWirelessParaCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool=packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // A resend rebuilds the frame from the current fields, so values loaded since the first
        // send are the ones that go out.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        byte[] result=new byte[3];
        result[0]=channelNo;
        result[1]=spreadingFactorNo;
        result[2]=sendPowerNo;

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // The three values are stored as signed bytes, so a reply byte 0xFF is recorded as -1.
            hrMeter.addPara("ChannelNo", data[0]);
            hrMeter.addPara("SpreadingFactorNo", data[1]);
            hrMeter.addPara("SendPowerNo", data[2]);
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        // Anything but a Map is ignored. Each key left out keeps its earlier value, and a value
        // that is not a Byte throws ClassCastException.
        if (para instanceof Map) {
            Map<String,Object> map = (Map<String, Object>) para;
            if (map == null || map.size() <= 0) {
                return;
            }
            if(map.get("ChannelNo")!=null)
            {
                channelNo=(Byte)map.get("ChannelNo");

            }
            if(map.get("SpreadingFactorNo")!=null)
            {
                spreadingFactorNo=(Byte)map.get("SpreadingFactorNo");

            }
            if(map.get("SendPowerNo")!=null)
            {
                sendPowerNo=(Byte)map.get("SendPowerNo");

            }
        }
    }
}
