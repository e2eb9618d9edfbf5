/*
 * Adapts the 433 meter class with the production number taken from the bar code's last eight
 * characters, command code 71, the first data link whose key version contains 470, and the
 * Sh470Gas command classes for six command types. It also stores one extra total-use value through
 * its own getter and setter.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.shgas.shgas470.Sh470GasChangePriceCmd;
import com.velbetix.readmeter.protocol.shgas.shgas470.Sh470GasControlValveCmd;
import com.velbetix.readmeter.protocol.shgas.shgas470.Sh470GasGatherMeterCmd;
import com.velbetix.readmeter.protocol.shgas.shgas470.Sh470GasGatherPriceCmd;
import com.velbetix.readmeter.protocol.shgas.shgas470.Sh470GasGetTimeCmd;
import com.velbetix.readmeter.protocol.shgas.shgas470.Sh470GasTransCmd;

import java.util.List;

public class SH470GasMeter extends SH433GasMeter {

    private static final long serialVersionUID = 8243400285854033102L;
    private float meterStatTotalUseValue;

    @Override
    public String getProductionNo() {

        String code = getBarCode().getCode();
        // Takes the last eight characters, so a 24-character code gives indices 16 through 23, one
        // position later than the parent's 15 through 22; a code under 8 characters throws
        // StringIndexOutOfBoundsException.
        return code.substring(code.length() - 8, code.length());
    }

    @Override
    public byte getCommandCode() {
        // Replaces the parent's 0, so callers reading getCommandCode see 71 for this meter.
        return 71;
    }

    public SH470GasMeter(BarCode barcod) {
        super(barcod);
    }

    public SH470GasMeter() {
    }

    @Override
    public IDataLink chooseDataLink(List<IDataLink> datalinks) {
        for (IDataLink link : datalinks) {
            // The first link whose key version contains 470 wins; null comes back when none
            // matches.
            if (link.getKeyVer().contains("470")) {
                return link;
            }
        }
        return null;
    }

    @Override
    public BaseCommand getCommand(ECommandType cmdType) throws SceException {
        BaseCommand cmd = null;
        // Unlike the parent, SetStaticDate and ClearStaticTotalValue have no case here, so they
        // reach default and return null, as does any other unlisted type.
        switch (cmdType) {
            case GatherMeter: {
                cmd = new Sh470GasGatherMeterCmd(this.getDeviceNo(), this.getNoteNo());
                Log.i("SH470GasMeter_GatherMeter", getDeviceNo() + "||" + getNoteNo());
                break;
            }
            case ControlValve: {
                cmd = new Sh470GasControlValveCmd(this.getDeviceNo(), this.getNoteNo());
                Log.i("SH470GasMeter_ControlValve", getDeviceNo() + "||" + getNoteNo());
                break;
            }
            case GetTime: {
                cmd = new Sh470GasGetTimeCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            }
            case TransparentCmd: {
                cmd = new Sh470GasTransCmd(this.getDeviceNo(), this.getNoteNo());
                // TransparentCmd, GatherPriceCmd and ChangePrice log under the
                // SH470GasMeter_ControlValve tag, so entries under that tag cover four command
                // types.
                Log.i("SH470GasMeter_ControlValve", getDeviceNo() + "||" + getNoteNo());
                break;
            }
            case GatherPriceCmd:
                cmd = new Sh470GasGatherPriceCmd(this.getDeviceNo(), this.getNoteNo());
                Log.i("SH470GasMeter_ControlValve", getDeviceNo() + "||" + getNoteNo());
                break;
            case ChangePrice:
                cmd = new Sh470GasChangePriceCmd(this.getDeviceNo(), this.getNoteNo());
                Log.i("SH470GasMeter_ControlValve", getDeviceNo() + "||" + getNoteNo());
                break;
            default:
                break;
        }
        return cmd;
    }

    public float getMeterStatTotalUseValue() {
        return meterStatTotalUseValue;
    }

    public void setMeterStatTotalUseValue(float meterStatTotalUseValue) {
        this.meterStatTotalUseValue = meterStatTotalUseValue;
    }

}
