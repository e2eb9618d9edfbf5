/*
 * Reads the upload wireless parameters. Coding sends command code 0x05 with an empty payload.
 * Decoding unpacks the reply and stores its first three bytes on the meter as channel number,
 * spreading factor and send power.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * 华润LoraWan脉冲燃气表上报无线参数读取器
 * <p>
 * 读取上报无线参数：频道组号、扩频因子、发送功率
 *
 * */
public class HuaRunLoRaWanGasMeterGatherUploadWirelessParaCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = (byte) 0x05;

    /**
     * The tool gets code 0x05 before it is kept for coding and decoding.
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
        if (!(meter instanceof HuaRunLoRaWanGZGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;
        // The raw bytes are passed without masking or text conversion, so a byte of 0x80 or above
        // arrives as a negative number.
        hrMeter.addPara("ChannelNo", data[0]);
        hrMeter.addPara("SpreadingFactorNo", data[1]);
        hrMeter.addPara("SendPowerNo", data[2]);
    }
}
