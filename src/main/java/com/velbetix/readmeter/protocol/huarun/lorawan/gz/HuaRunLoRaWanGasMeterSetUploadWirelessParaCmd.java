/*
 * Sets the wireless upload parameters, command code 4, as three bytes: channel number, spreading
 * factor number and send power number. loadPara copies whichever of the three are present in a
 * map, coding packs them in that order, and decoding records the three reply bytes on the meter
 * under the same keys. The channel starts at 1 and the other two at 0 until loadPara changes them.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.Map;

/**
 * 设置无线上报参数
 */
public class HuaRunLoRaWanGasMeterSetUploadWirelessParaCmd extends GatherMeterCmd {

    private BasePackageTool      packageTool;

    private byte codeCmd = 4;

    private byte channelNo = 0x01;
    private byte spreadingFactorNo = 0;
    private byte sendPowerNo = 0;

    public HuaRunLoRaWanGasMeterSetUploadWirelessParaCmd(BasePackageTool tool) {
        tool.setCmdCode(codeCmd);
        packageTool = tool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] body = new byte[3];
        body[0] = channelNo;
        body[1] = spreadingFactorNo;
        body[2] = sendPowerNo;

        byte[] result = packageTool.packing(body);
        return  result;
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGZGasMeter) {
            HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
            // Raw signed bytes are stored, so a value of 0x80 or more appears negative; for
            // example, 0xC8 is stored as -56.
            hrMeter.addPara("ChannelNo",data[0]);
            hrMeter.addPara("SpreadingFactorNo",data[1]);
            hrMeter.addPara("SendPowerNo",data[2]);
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
            if ((map != null) & (map.size() > 0 )) {
                // Unlike the other commands, this one does not check that the value is a Byte; the
                // cast unboxes it, so an Integer or a String under this key throws
                // ClassCastException.
                if ((map.get("ChannelNo") != null)) {
                    channelNo = (byte) map.get("ChannelNo");
                }
                if ((map.get("SpreadingFactorNo") != null)) {
                    spreadingFactorNo = (byte) map.get("SpreadingFactorNo");
                }
                if ((map.get("SendPowerNo") != null)) {
                    sendPowerNo = (byte) map.get("SendPowerNo");
                }
            }
        }
    }
}
