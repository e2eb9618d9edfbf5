package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

/**
 * LoRaWan读取结算日
 * */
public class HuaRunLoRaWanGasMeterGatherBalanceDateCmd extends GatherMeterCmd {

    private byte codeCmd = (byte)0x29;

    private BasePackageTool packageTool;

    public HuaRunLoRaWanGasMeterGatherBalanceDateCmd(BasePackageTool packageTool) {
        super();
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // The request has an empty payload, so command code 0x29 alone identifies it.
        byte[] result = new byte[]{};

        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData , BaseMeter meter) throws SceException {

        byte[] data = packageTool.unPacking(readData);

        if(!(meter instanceof HuaRunLoRaWanGZGasMeter))
        {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }

        HuaRunLoRaWanGZGasMeter hrMeter = (HuaRunLoRaWanGZGasMeter) meter;

        // Only the first reply byte is used, shown as two hex digits, so 0x15 becomes "15".
        hrMeter.addPara("BalanceDate", Conversion.HexByteToString(data, 0, 1,""));
    }
}
