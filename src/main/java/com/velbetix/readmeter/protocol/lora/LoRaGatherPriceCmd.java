/*
 * Requests the meter's tiered-price tables and fills a tiered-price meter from the reply with the
 * current table, the preset table and the preset start date. The request is a default frame built
 * from cmdLen and cmdCode, then wrapped by the package tool. The reply is unwrapped by the same
 * tool and checked by readyDecoding before any field is read.
 */
package com.velbetix.readmeter.protocol.lora;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.lora.LoRaTieredPriceMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.lora.lorabasecmd.LoRaBaseGatherMeterCmd;
import com.velbetix.readmeter.protocol.lora.loracmddatatools.LoRaCmdDataTool;
import com.velbetix.readmeter.protocol.lora.lorapackage.LoRaSinglePackage;

/**
 * 采集阶梯价格
 */
public class LoRaGatherPriceCmd extends LoRaBaseGatherMeterCmd {

    public LoRaGatherPriceCmd(LoRaSinglePackage packageTool, LoRaCmdDataTool cmdDataTool) {
        super(packageTool, cmdDataTool);
    }

    @Override
    public byte[] reCoding() throws SceException {
        // The request has no payload beyond what createDefaultCmd builds from cmdLen and cmdCode,
        // so initCmd must have set both first.
        byte[] resultData = cmdDataTool.createDefaultCmd(cmdLen, cmdCode);
        // 组包
        resultData = packageTool.packing(resultData);
        return resultData;
    }

    @Override
    public byte[] coding() throws SceException {
        return reCoding();
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // 按单包解包
        readData = packageTool.unpacking(readData);
        if (!cmdDataTool.readyDecoding(readData, meter, this)) return;
        // The cast requires the caller to pass a LoRaTieredPriceMeter; any other meter type throws
        // ClassCastException here.
        LoRaTieredPriceMeter lMeter = (LoRaTieredPriceMeter) meter;
        lMeter.setCmdType("GatherPriceCmd");
        //设备公共部分
        cmdDataTool.decodingCommon(readData, lMeter);
        //解析当前阶梯价格
        byte[] priceTable = new byte[18];
        // The current table is the 18 bytes at offsets 11 to 28 of the unpacked reply. The preset
        // table follows at 29 to 46, and the start date is 3 BCD bytes at 47 to 49, so the reply
        // must hold at least 50 bytes.
        for(int i = 0; i < 18; i++){
            priceTable[i] = readData[11 + i];
        }
        LadderPrice ladderPrice = new LadderPrice();
        ladderPrice.decoding(priceTable);
        ((LoRaTieredPriceMeter) meter).setLadderPrice(ladderPrice);
        //解析预设阶梯价格
        ladderPrice = new LadderPrice();
        // The same 18-byte buffer is refilled with the preset table and decoded into a fresh
        // LadderPrice object.
        for(int i = 0; i < 18; i++){
            priceTable[i] = readData[29 + i];
        }
        ladderPrice.decoding(priceTable);
        ((LoRaTieredPriceMeter) meter).setPresetLadderPrice(ladderPrice);
        ((LoRaTieredPriceMeter) meter).setPriceStartDate(Conversion.BCDToString(readData, 47, 3));
    }

    @Override
    public void initCmd() {
        cmdLen = 0x09;      // 数据长度
        cmdCode = 0x8102;   // 命令编码
        packageTool.setControlCode((byte) 0x01);  // 控制码

    }
}
