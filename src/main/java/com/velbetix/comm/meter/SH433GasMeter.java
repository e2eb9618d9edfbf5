/*
 * Specializes the tiered-price meter so that it reads the production number out of fixed bar-code
 * positions, picks the first data link whose key version contains 433, and reports total used as
 * the inherited used-money value. getCommand maps command types to the Sh433Gas command classes,
 * each built from the device and note numbers.
 */
package com.velbetix.comm.meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.barcode.BarCode;
import com.velbetix.readmeter.datalink.IDataLink;
import com.velbetix.readmeter.protocol.BaseCommand;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.shgas.shgase433.Sh433GasChangePriceCmd;
import com.velbetix.readmeter.protocol.shgas.shgase433.Sh433GasControlValveCmd;
import com.velbetix.readmeter.protocol.shgas.shgase433.Sh433GasGatherMeterCmd;
import com.velbetix.readmeter.protocol.shgas.shgase433.Sh433GasGatherPriceCmd;
import com.velbetix.readmeter.protocol.shgas.shgase433.Sh433GasGetTimeCmd;
import com.velbetix.readmeter.protocol.shgas.shgase433.Sh433GasTransCmd;

import java.util.List;

public class SH433GasMeter extends SCTieredPrice {
    private static final long serialVersionUID = 9124859673142978896L;
    private int useGasType;

    @Override
    public String getProductionNo() {
        // The production number sits at a fixed position that depends on the bar code length
        if (getBarCode().getCode().length() == 24) {
            // A 24-character code yields the eight characters at indices 15 through 22.
            return getBarCode().getCode().substring(15, 23);
        } else if (getBarCode().getCode().length() == 12) {
            // A 12-character code yields the four characters at indices 3 through 6.
            return getBarCode().getCode().substring(3, 7);
        }
        // Any other length falls back to the fixed string 000000 instead of throwing.
        return "000000";
    }

    @Override
    public IDataLink chooseDataLink(List<IDataLink> dataLinks) {
        for (IDataLink link : dataLinks) {
            // Only the key version decides: the first link containing 433 wins, and null is
            // returned if none does.
            if (link.getKeyVer().contains("433")) {
                return link;
            }
        }
        return null;
    }

    public SH433GasMeter(BarCode barcod) {
        super(barcod);
    }

    public SH433GasMeter() {
    }

    @Override
    public float getTotalUsed() {
        // Total used and total used money share one stored value for this meter, so setTotalUsed
        // also changes what getTotalUsedMoney returns.
        return getTotalUsedMoney();
    }

    @Override
    public void setTotalUsed(float totalUsed) {
        setTotalUsedMoney(totalUsed);
    }

    @Override
    public BaseCommand getCommand(ECommandType ecommandType)
            throws SceException {
        BaseCommand cmd = null;
        switch (ecommandType) {
            // SetStaticDate and ClearStaticTotalValue fall through to GatherMeter and get the same
            // gather-meter command.
            case SetStaticDate:
            case ClearStaticTotalValue:
            case GatherMeter: {
                cmd = new Sh433GasGatherMeterCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            }
            case GetTime: {
                cmd = new Sh433GasGetTimeCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            }
            case TransparentCmd:
                cmd = new Sh433GasTransCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            case GatherPriceCmd:
                cmd = new Sh433GasGatherPriceCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            case ChangePrice:
                cmd = new Sh433GasChangePriceCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            case ControlValve: {
                cmd = new Sh433GasControlValveCmd(this.getDeviceNo(), this.getNoteNo());
                break;
            }
            // Any other command type leaves cmd null, so callers must check the result.
            default:
                break;
        }
        return cmd;
    }

    public int getUseGasType() {
        return useGasType;
    }

    public void setUseGasType(int useGasType) {
        this.useGasType = useGasType;
    }

    @Override
    public byte getCommandCode() {
        // Returns 0 here; SH470GasMeter overrides it with 71.
        return (byte) 0;
    }
}
