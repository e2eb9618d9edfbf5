package com.velbetix.readmeter.protocol.huarun.lorawan.gz;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGZGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LoRaWan对表
 */
public class HuaRunLoRaWanGasMeterCheckTimeCmd extends GatherMeterCmd {

    private byte codeCmd = (byte)0x23;

    private BasePackageTool packageTool;

    public HuaRunLoRaWanGasMeterCheckTimeCmd(BasePackageTool packageTool) {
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
        // The current local time as yyMMddHHmmss is read as hex, so each byte carries two decimal
        // digits; "30" becomes 0x30.
        byte[] clock = new byte[6];
        String sClock = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        byte[] bTemp = Conversion.HexStringToByte(sClock);
        if (bTemp.length >= clock.length) {
            for (int i = 0; i < clock.length; i++) {
                clock[i] = bTemp[i];
            }
        }
        return packageTool.packing(clock);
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

        byte[] bTime = new byte[]{ data[0] ,data[1] ,data[2] ,data[3] , data[4],data[5] };

        // The time is stored as raw "20" plus 12 digits, without reformatting to yyyy-MM-dd
        // HH:mm:ss.
        hrMeter.addPara("MeterTime","20" + Conversion.HexByteToString(bTime, 0, bTime.length,""));
    }
}
