/*
 * Reads the pilot-valve pulse settings. coding sends an empty payload under command code 0x18, and
 * decoding unwraps the reply and stores the pulse count, interval and duty factor from its first
 * three bytes.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * @功能：读导阀控制模式命令
 */
public class HuaRunLoRaWanGasMeterGatherPilotLampModeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x18;

    /**
     * @param packageTool 包装工具类
     */
    public HuaRunLoRaWanGasMeterGatherPilotLampModeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        return packageTool.packing(new byte[0]);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            // Each byte is written as two hex digits, so a reply of 05 10 50 gives count 05,
            // interval 10 and duty factor 50%. The strings are stored without any conversion from
            // hex.
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //         1、脉冲次数	1
            hrMeter.addPara("PilotLampCount", Conversion.HexByteToString(data, 0, 1, ""));
            //         2、脉冲间隔	1	最小间隔为3秒，最大为30秒
            hrMeter.addPara("PilotLampInterval", Conversion.HexByteToString(data, 1, 1, ""));
            //       3、脉冲占空比	1	取值范围是0-99
            hrMeter.addPara("PilotLampDutyFactor", Conversion.HexByteToString(data, 2, 1, "") + "%");
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
