/*
 * Narrows the 433 meter to two commands, reads the production number from a fixed bar-code slice,
 * and chooses 470 data links instead of the parent's 433 ones.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.shgas.shgas433singleprice.Sh433SinglePriceGasGatherMeterCmd;
import com.velbetix.readmeter.protocol.shgas.shgas433singleprice.Sh433SinglePriceGasTransCmd;

import java.util.List;

public class SH433SinglePriceGasMeter extends SH433GasMeter {

    private static final long serialVersionUID = 8243400285854033102L;
    private float meterStatTotalUseValue;

    @Override
    public String getProductionNo() {
        // Always takes the eight characters at indices 3 through 10, whatever the code length; a
        // code shorter than 11 characters throws StringIndexOutOfBoundsException.
        return getBarCode().getCode().substring(3, 11);
    }

    public SH433SinglePriceGasMeter(BarCode barcod) {
        super(barcod);
    }

    public SH433SinglePriceGasMeter() {
    }

    @Override
    public IDataLink chooseDataLink(List<IDataLink> datalinks) {
        for (IDataLink link : datalinks) {
            // Matches 470, not 433, so this meter uses the same links as SH470GasMeter.
            if (link.getKeyVer().contains("470")) {
                return link;
            }
        }
        return null;
    }

    @Override
    public BaseCommand getCommand(ECommandType cmdType) throws SceException {
        // The parent switch is not consulted, so GetTime, ControlValve, the pricing commands and
        // every other type return null here.
        BaseCommand cmd = null;
        switch (cmdType) {
            case GatherMeter: {
                cmd = new Sh433SinglePriceGasGatherMeterCmd(this.getDeviceNo(), this.getNoteNo());
                Log.i("SH433SinglePriceGasMeter_GatherMeter", getDeviceNo() + "||" + getNoteNo());
                break;
            }
            case TransparentCmd: {
                cmd = new Sh433SinglePriceGasTransCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            }
            default:
                break;
        }
        return cmd;
    }
}
