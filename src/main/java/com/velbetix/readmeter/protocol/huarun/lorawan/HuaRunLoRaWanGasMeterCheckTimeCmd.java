/*
 * Sets the meter clock. coding stamps the current system time into a six-byte payload and wraps it
 * with the package tool under command code 0x03. decoding unwraps the reply and stores the meter's
 * time as MeterTime.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @功能：校时命令 格式：时间按硬件接收顺序
 *              byte Time[6]=SS mm hh DD MM YY表示：秒分时日月年，如2018年1月2日09时05分03秒存储为03 05 09 02 01 18
 */
public class HuaRunLoRaWanGasMeterCheckTimeCmd extends GatherMeterCmd {
    private BasePackageTool packageTool;
    private byte codeCmd = 0x03;

    /**
     * @param packageTool 包装工具类
     */
    public HuaRunLoRaWanGasMeterCheckTimeCmd(BasePackageTool packageTool) {
        packageTool.setCmdCode(codeCmd);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        byte[] clock = new byte[6];
        // The time is formatted as yyMMddHHmmss, and its digit pairs are read as hex bytes and
        // then reversed: 2018-01-02 09:05:03 gives 18 01 02 09 05 03, which is sent as 03 05 09 02
        // 01 18.
        String sClock = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        byte[] bTemp = Conversion.HexStringToByte(sClock);
        if(bTemp.length >= clock.length){
            for(int i=0;i<clock.length;i++){
                clock[i] = bTemp[bTemp.length-1-i];
            }
        }
        return packageTool.packing(clock);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            //1、表时间	6
            byte[] bTime = new byte[]{data[5], data[4], data[3], data[2], data[1], data[0]};
            // The six bytes are reversed back to year-first order and the century is added, so 03
            // 05 09 02 01 18 becomes 20180102090503; a reply shorter than six bytes throws
            // ArrayIndexOutOfBoundsException.
            hrMeter.addPara("MeterTime", "20" + Conversion.HexByteToString(bTime, 0, bTime.length, ""));
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }
}
