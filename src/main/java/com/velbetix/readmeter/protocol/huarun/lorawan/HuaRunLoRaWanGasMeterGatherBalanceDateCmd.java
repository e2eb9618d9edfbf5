/*
 * Reads the meter's settlement day. coding sends an empty payload under command code 0x0D through
 * the package tool, and decoding unwraps the reply and stores its first byte as BalanceDate. Any
 * meter other than HuaRunLoRaWanGasMeter raises SceException.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * @功能：读取结算日命令
 */
public class HuaRunLoRaWanGasMeterGatherBalanceDateCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x0D;

    /**
     * @param packageTool 包装工具类
     */
    public HuaRunLoRaWanGasMeterGatherBalanceDateCmd(BasePackageTool packageTool) {
        // Field initializers run before the constructor body, so codeCmd already holds 0x0D here.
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
            // The byte is written as two hex digits, so 0x15 is stored as the string 15, not the
            // number 21.
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //结算日期1
            hrMeter.addPara("BalanceDate", Conversion.HexByteToString(data, 0, 1, ""));
        }else{
            SceException sce=new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
