/*
 * Reads the current and preset tiered price tables from a LoRa tiered-price meter. reCoding sends
 * the default 9-byte command built by LoRaCmdDataTool. decoding unpacks the reply, checks it,
 * fills the common fields and decodes two 18-byte tables with LadderPrice. Each table's five
 * prices and four interval bounds are stored on the meter and in its first parameter map, followed
 * by the BCD start date of the prices.
 */
package com.velbetix.readmeter.protocol.loranew;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

import java.util.Map;

public class LoRaGatherPriceCmd extends LoRaBaseGatherMeterCmd {

    public LoRaGatherPriceCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    @Override
    public byte[] reCoding() throws SceException {
        // createDefaultCmd builds the payload from the cmdLen and cmdCode set in initCmd.
        byte[] resultData = cmdDataTool.createDefaultCmd(cmdLen, cmdCode);
        resultData =  packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        readData = packageTool.unpacking(readData);
        if (!cmdDataTool.readyDecoding(readData, meter, this)) { return; }
        // The meter must be a LoRaTieredPriceMeter, or the cast throws ClassCastException.
        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter)meter;
        lMeter.setCmdType("GatherPriceCmd");
        cmdDataTool.decodingCommon(readData,lMeter);
        // Bytes 11-28 hold the current price table, copied out so LadderPrice.decoding sees it
        // from index 0.
        byte[] priceTable = new byte[18];
        for(int i = 0; i < 18; ++i){
            priceTable[i] = readData[11+i];
        }
        LadderPrice ladderPrice = new LadderPrice();
        ladderPrice.decoding(priceTable);
        // The map keys below need at least five prices and four intervals from LadderPrice; fewer
        // would make get throw IndexOutOfBoundsException.
        lMeter.setLadderPrice(ladderPrice);
        String currLadderPrice = ladderPrice.getPrice() + "" + ladderPrice.getInterval();
        ((Map) lMeter.getParameters().get(0)).put("Price1",ladderPrice.getPrice().get(0));
        ((Map) lMeter.getParameters().get(0)).put("Price2",ladderPrice.getPrice().get(1));
        ((Map) lMeter.getParameters().get(0)).put("Price3",ladderPrice.getPrice().get(2));
        ((Map) lMeter.getParameters().get(0)).put("Price4",ladderPrice.getPrice().get(3));
        ((Map) lMeter.getParameters().get(0)).put("Price5",ladderPrice.getPrice().get(4));
        ((Map) lMeter.getParameters().get(0)).put("Interval1",ladderPrice.getInterval().get(0));
        ((Map) lMeter.getParameters().get(0)).put("Interval2",ladderPrice.getInterval().get(1));
        ((Map) lMeter.getParameters().get(0)).put("Interval3",ladderPrice.getInterval().get(2));
        ((Map) lMeter.getParameters().get(0)).put("Interval4",ladderPrice.getInterval().get(3));

        // The preset table is decoded into a new LadderPrice instead of the instance already
        // passed to setLadderPrice.
        ladderPrice = new LadderPrice();
        // Bytes 29-46 hold the preset table, copied into the same 18-byte buffer.
        for(int i = 0; i < 18; ++i){
            priceTable[i] = readData[29+i];
        }
        ladderPrice.decoding(priceTable);
        lMeter.setPresetLadderPrice(ladderPrice);
        String presetLadderPrice = ladderPrice.getPrice() + "" + ladderPrice.getInterval();
        ((Map) lMeter.getParameters().get(0)).put("PrePrice1",ladderPrice.getPrice().get(0));
        ((Map) lMeter.getParameters().get(0)).put("PrePrice2",ladderPrice.getPrice().get(1));
        ((Map) lMeter.getParameters().get(0)).put("PrePrice3",ladderPrice.getPrice().get(2));
        ((Map) lMeter.getParameters().get(0)).put("PrePrice4",ladderPrice.getPrice().get(3));
        ((Map) lMeter.getParameters().get(0)).put("PrePrice5",ladderPrice.getPrice().get(4));
        ((Map) lMeter.getParameters().get(0)).put("PreInterval1",ladderPrice.getInterval().get(0));
        ((Map) lMeter.getParameters().get(0)).put("PreInterval2",ladderPrice.getInterval().get(1));
        ((Map) lMeter.getParameters().get(0)).put("PreInterval3",ladderPrice.getInterval().get(2));
        ((Map) lMeter.getParameters().get(0)).put("PreInterval4",ladderPrice.getInterval().get(3));

        // Bytes 47-49 hold the start date as BCD text, so the reply must have at least 50 payload
        // bytes.
        lMeter.setPriceStartDate(Conversion.BCDToString(readData,47,3));
        ((Map) lMeter.getParameters().get(0)).put("StartDate", lMeter.getPriceStartDate());
    }

    @Override
    public void initCmd() {
        // These are the request payload length and command code used by createDefaultCmd, and
        // control code 0x01 is set on the package tool used for packing.
        cmdLen = 9;
        cmdCode = 0x8102;
        packageTool.setControlCode((byte) 0x01);
    }
}
