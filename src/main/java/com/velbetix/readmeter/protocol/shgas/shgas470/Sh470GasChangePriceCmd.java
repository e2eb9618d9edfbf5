/*
 * Writes a ladder gas-price plan to a meter and records the plan the meter reports back. reCoding
 * builds a 32-byte 0x34 frame from the LadderPrice: start day and month, an 18-byte encoded price
 * table masked with the device-number bytes, a checksum of the unmasked table, and the gas type.
 * decoding accepts a 0xB4 reply from an SH470GasMeter. It stores the gas type in a new single-map
 * parameter list and builds a LadderPrice from the reply only when the meter has none. A ladder
 * price must be set before coding, since every field is read from it.
 */
package com.velbetix.readmeter.protocol.shgas.shgas470;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SH470GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sh470GasChangePriceCmd extends ChangePriceCmd {

    public Sh470GasChangePriceCmd(String deviceNo, String noteNo) throws SceException {
        super(deviceNo, noteNo);
    }

    @Override
    public byte[] reCoding() throws SceException {
        byte[] result = Conversion.CreateByteArray(32, (byte) 0);
        result[0] = 0x34;
        result[1] = 0x55;
        result[2] = this.getDeviceNoByte()[0];
        result[3] = this.getDeviceNoByte()[1];
        result[4] = this.getNoteNoByte()[0];
        result[5] = this.getNoteNoByte()[1];
        result[6] = 0x11;
        result[7] = getFlaseAddChecksum(result);
        result[8] = this.getDeviceNoByte()[0];
        result[9] = this.getDeviceNoByte()[1];
        result[10] = (byte) getLadderPrice().getStartDay();
        result[11] = (byte) getLadderPrice().getStartMonth();
        byte[] PriceCode = getLadderPrice().coding(getDeviceNoByte());
        // Each table byte is XORed with device-number byte i % 2, so even positions use byte 0 and
        // odd positions use byte 1.
        for (int i = 0; i < 18; i++)
            result[12 + i] = (byte) (PriceCode[i] ^ getDeviceNoByte()[i % 2]);
        // The checksum covers the unmasked table, not the masked bytes placed in the frame, and
        // only its low byte is kept.
        int sum = getFlaseAddByteCheckSum(PriceCode, 0, 18);
        result[30] = (byte) (sum & 0x00FF);
        result[31] = (byte)getLadderPrice().getUseGasType();
        return result;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (null == meter)
            return;
        if (readData[0] != (byte) 0xB4) {
            Log.i("Sh470GasChangePriceCmd_decoding", "返回头错误" + String.valueOf(readData[0]));
            return;
        }
        if (!(meter instanceof SH470GasMeter)) {
            return;
        }
        // The reply table is copied as received; no XOR mask is undone before LadderPrice.decoding
        // gets it.
        byte[] priceTable = new byte[18];
        for (int i = 0; i < 18; i++) {
            priceTable[i] = readData[12 + i];
        }

        SH470GasMeter shMeter = (SH470GasMeter)meter;
        shMeter.setUseGasType(readData[31]);
        // Each decode installs a fresh one-map list, so parameters from an earlier reply are not
        // carried over.
        List<Map<String,Object>> parameters = new ArrayList<Map<String, Object>>();
        Map<String,Object> param =  new HashMap<String, Object>();
        parameters.add(param);
        shMeter.setParameters(parameters);
        shMeter.parameters.get(0).put("GasType", shMeter.getUseGasType());
        // When the meter already holds a ladder price it is kept, and only GasType is recorded;
        // StartDate and PricePlan are added only when a new plan is built.
        if (null == shMeter.getLadderPrice()) {
            LadderPrice ladderPrice = new LadderPrice();
            ladderPrice.decoding(priceTable);
            ladderPrice.setStartDay(readData[10]);
            ladderPrice.setStartMonth(readData[11]);
            ladderPrice.setUseGasType(readData[31]);
            shMeter.setLadderPrice(ladderPrice);
            // The start date is month then day, each zero-padded: month 3 and day 1 give "0301".
            shMeter.setPriceStartDate(String.format("%02d", ladderPrice.getStartMonth())+String.format("%02d", ladderPrice.getStartDay()));
            shMeter.parameters.get(0).put("StartDate", shMeter.getPriceStartDate());
            shMeter.parameters.get(0).put("PricePlan", shMeter.getLadderPrice().getPrice().toString() + shMeter.getLadderPrice().getInterval().toString());
        }
    }

}
