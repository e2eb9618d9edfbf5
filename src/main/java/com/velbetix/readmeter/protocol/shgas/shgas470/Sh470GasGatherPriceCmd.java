/*
 * Builds the 32-byte request (head 0x54) that reads the meter's price settings and decodes the
 * 0xD4 reply. decoding() stores the gas type from byte 31 and replaces the meter's parameter list
 * with a fresh map. It builds a LadderPrice from the 18-byte table at bytes 12 to 29, with the
 * start day and month from bytes 10 and 11, only when the meter has no ladder price yet.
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

/**
 *读取表内价格命令
 */

public class Sh470GasGatherPriceCmd extends ChangePriceCmd {

    public Sh470GasGatherPriceCmd(String deviceNo, String noteNo) throws SceException {
        super(deviceNo, noteNo);
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Only the header, bytes 0 to 9, is filled; the rest stays zero.
        byte[] result = Conversion.CreateByteArray(32,0);
        result[0] = 0x54;
        result[1] = 0x11;
        result[2] = getDeviceNoByte()[0];
        result[3] = getDeviceNoByte()[1];
        result[4] = getNoteNoByte()[0];
        result[5] = getNoteNoByte()[1];
        result[6] = 0x11;
        result[7] = this.getFlaseAddChecksum(result);
        result[8] = getDeviceNoByte()[0];
        result[9] = getDeviceNoByte()[1];
        return result;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // A null meter, a head other than 0xD4, or a meter of another type leaves the meter
        // unchanged.
        if (null == meter) {
            return;
        }
        if (readData[0] != (byte)0xD4) {
            Log.i("Sh470GasGatherPriceCmd_decoding", "返回头错误"+String.valueOf((int)readData[0]));
            return;
        }
        if (!(meter instanceof SH470GasMeter))
            return;

        byte[] priceTable = new byte[18];
        // Copies bytes 12 to 29 into the table that LadderPrice.decoding reads.
        for (int i = 0; i < 18; i++)
            priceTable[i] = readData[12 + i];
        SH470GasMeter shMeter = (SH470GasMeter)meter;
        shMeter.setUseGasType( readData[31]);/*%F01=用气类型*/

        Map<String, Object>param= new HashMap<String, Object>();
        List<Map<String, Object>>parameters= new ArrayList<Map<String, Object>>();
        parameters.add(param);
        shMeter.setParameters(parameters);
        shMeter.parameters.get(0).put("GasType",shMeter.getUseGasType());

        // When the meter already has a ladder price, it is kept as it is, and the new map then
        // holds only GasType.
        if (null == shMeter.getLadderPrice()) {
            LadderPrice ladderPrice = new LadderPrice();
            ladderPrice.decoding(priceTable);/*%F02~%F12=阶梯气价和起始量*/
            ladderPrice.setStartDay(readData[10]);/*%F13=起始日*/
            ladderPrice.setStartMonth(readData[11]);/*%F14=起始月*/
            ladderPrice.setUseGasType(readData[31]);/*%F01=用气类型*/
            shMeter.setLadderPrice(ladderPrice);
            // StartDate is month then day, each zero-padded to two digits: month 3 and day 15 give
            // "0315".
            shMeter.setPriceStartDate(String.format("%02d", ladderPrice.getStartMonth()) + String.format("%02d", ladderPrice.getStartDay()));
            shMeter.parameters.get(0).put("StartDate",shMeter.getPriceStartDate());

            // The price and interval texts are joined with no separator between them.
            shMeter.parameters.get(0).put("PricePlan",shMeter.getLadderPrice().getPrice().toString()+
                    shMeter.getLadderPrice().getInterval().toString());/*%F02~%F12=阶梯气价和起始量*/
        }
    }

}
