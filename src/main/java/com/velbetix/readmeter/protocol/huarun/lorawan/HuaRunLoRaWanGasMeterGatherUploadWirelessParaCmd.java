/*
 * Reads the meter's radio settings. coding sends an empty payload under command code 0x05, and
 * decoding unwraps the reply and stores the channel, spreading factor and transmit power from its
 * first three bytes.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * @功能：读取上传参数命令
 */
public class HuaRunLoRaWanGasMeterGatherUploadWirelessParaCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x05;

    /**
     * @param packageTool 包装工具类
     */
    public HuaRunLoRaWanGasMeterGatherUploadWirelessParaCmd(BasePackageTool packageTool) {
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
            // The raw signed bytes are passed rather than hex strings, so 0x0C is stored as 12 and
            // 0x80 as -128.
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //  1、信道	1	有十个信道
            hrMeter.addPara("ChannelNo", data[0]);
            //          2、扩频因子	1	最小值7，最大值12
            hrMeter.addPara("SpreadingFactorNo", data[1]);
            //            3、发送功率	1	有5各个等级
            hrMeter.addPara("SendPowerNo", data[2]);
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
