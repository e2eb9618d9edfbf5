/*
 * Builds the valve control frame (code 0x02) and reads back the meter state. coding sends a mode
 * byte followed by the first six bytes of the package tool's bar code. decoding takes the reply's
 * first two bytes, swapped, as the new meter state. loadPara sets the mode from the ValveMode key.
 */
package com.velbetix.readmeter.protocol.huarun.lorawan;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.HuaRunLoRaWanGasMeter;
import com.velbetix.readmeter.protocol.basecommad.ControlValveCmd;
import com.velbetix.readmeter.protocol.huarun.lorawan.packagetool.BasePackageTool;

import java.util.HashMap;
import java.util.Map;

public class HuaRunLoRaWanGasMeterValveControlCmd extends ControlValveCmd {

    private BasePackageTool packageTool;
    private byte codeCmd = 0x02;
    private byte valveControlMode = 0x00;


    public HuaRunLoRaWanGasMeterValveControlCmd(BasePackageTool packageTool){
        packageTool.setCmdCode(codeCmd);
        this.packageTool=packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {

        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // The bar code must hold at least six bytes or an index throws; further bytes are not
        // sent.
        byte[] result=new byte[7];

        result[0]=valveControlMode;
        result[1]=packageTool.getBarCode()[0];
        result[2]=packageTool.getBarCode()[1];
        result[3]=packageTool.getBarCode()[2];
        result[4]=packageTool.getBarCode()[3];
        result[5]=packageTool.getBarCode()[4];
        result[6]=packageTool.getBarCode()[5];
        return packageTool.packing(result);
    }


    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        byte[] data = packageTool.unPacking(readData);
        if (meter instanceof HuaRunLoRaWanGasMeter) {
            HuaRunLoRaWanGasMeter hrMeter = (HuaRunLoRaWanGasMeter) meter;
            // Byte 1 goes first, the same swap the status reports apply to their bytes 6 and 7.
            hrMeter.setMeterState(new byte[]{data[1], data[0]});
            hrMeter.addPara("MeterStatus", hrMeter.getMeterState());
        } else {
            SceException sce = new SceException(this);
            sce.setExMsg("表类型不匹配");
            throw sce;
        }
    }

    @Override
    public void loadPara(Object para) {
        if (para instanceof Map) {
            Map<String,Object> map = new HashMap<String, Object>();
            map = (Map<String, Object>) para;
            if (map == null || map.size() <= 0) {
                return;
            }
            // A present ValveMode must be a Byte or the cast throws ClassCastException. When the
            // key is absent the mode keeps its last value, which is 0 at first.
            if((map.get("ValveMode")!=null))
            {
                valveControlMode=(Byte) map.get("ValveMode");
            }
        }
    }
}
