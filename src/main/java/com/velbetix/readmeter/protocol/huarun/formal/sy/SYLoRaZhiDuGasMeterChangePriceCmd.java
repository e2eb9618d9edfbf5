/*
 * Builds the 0xA020 change-price request and reads the meter's reply into an SY LoRa meter's
 * parameters. loadPara fills the request fields from a Map, one key at a time, and also computes
 * the price-table checksum. coding then writes the current BCD clock followed by those fields into
 * a 34-byte payload and frames it with the shared package tool. decoding checks the meter type,
 * unframes the reply and stores the meter time. It also stores settlement and start dates, the
 * current and previous ladder price tables, and a usage statistic. The reply layout differs from
 * the request layout.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.SYLoRaZhiDuGasMeter;
import com.velbetix.comm.tools.ByteArrayTools;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.ECommandType;
import com.velbetix.readmeter.protocol.basecommad.ChangePriceCmd;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;
import com.velbetix.readmeter.protocol.ts.zhidunew.tools.TSZhiDuNewPackageTool;

import java.util.Map;

public class SYLoRaZhiDuGasMeterChangePriceCmd extends ChangePriceCmd {
    /**
     * Frames and unframes with command code 0xA020, which the constructor sets on it.
     */
    private TSZhiDuNewPackageTool packageTool;
    /**
     * byte2PriceSheet is static, so calls through this field resolve by type and do not use the
     * field's value.
     */
    private SYLoRaZhiDuGasMeterCmdTool cmdTool;

    private byte clearFlag = 0x00;//表内金额清零标识位
    private byte useTypeFlag = 0x00;//流量显示类型设置标志位
    private byte useType = 0x00; //流量显示类型
    private byte[] startDate = new byte[3];//用气起始时间
    private byte blanceMode = 0x00;//表结算方式
    private byte[] blanceDate = new byte[2];//表结算日
    private byte[] priceSheet = new byte[18];  //阶梯价格表
    private byte priceCheck = 0x00; //价格表校验和

    public SYLoRaZhiDuGasMeterChangePriceCmd(TSZhiDuNewPackageTool packageTool) {
        packageTool.setCmdCode(0xA020);
        this.packageTool = packageTool;
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    /**
     * 报文：时间(6) 金额清零标识 流量显示类型设置标志 流量显示类型 用气起始时间(3)
     * 结算方式 结算日(2) 价格表(18) 价格表校验和
     */
    @Override
    public byte[] coding() throws SceException {

        // Offsets: 0–5 clock, 6 clear flag, 7 display-type flag, 8 display type, 9–11 start date,
        // 12 settlement mode, 13–14 settlement day, 15–32 price table, 33 checksum.
        byte[] result = new byte[34];

        SYLoRaZhiDuGasMeterCmdTool.setDateTimeCommand(result, 0);//当前时间
        result[6] = clearFlag;//金额清零标识
        result[7] = useTypeFlag;//流量显示类型设置标志
        result[8] = useType;//流量显示类型

        result[9] = startDate[0];
        result[10] = startDate[1];
        result[11] = startDate[2];
        result[12] = blanceMode;
        result[13] = blanceDate[0];
        result[14] = blanceDate[1];
        //价格表18字节
        for (int i = 0; i < priceSheet.length; i++) {
            result[15+i] = priceSheet[i];
        }

        result[33] = priceCheck;
        return packageTool.packing(result);
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) throws SceException {
        // A wrong meter type is reported as an SceException before any bytes are parsed.
        if (!(meter instanceof SYLoRaZhiDuGasMeter)) {
            SceException sce = new SceException(this);
            sce.setExMsg("表具对象不匹配");
            throw sce;
        }

        SYLoRaZhiDuGasMeter syMeter = (SYLoRaZhiDuGasMeter)meter;

        // Unlike the commands in the formal package, a framing error here propagates to the
        // caller.
        readData = this.packageTool.unPacking(readData);

        // The six BCD clock bytes at offset 2 read as twelve digits, which matches the
        // yyyyMMddHHmm pattern that is reformatted to yyyy-MM-dd HH:mm.
        String sMeterTime = Conversion.HexByteToString(readData, 2, 6, "");
        sMeterTime = Conversion.FormatTime(sMeterTime, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
        syMeter.setMeterTime(sMeterTime);
        syMeter.addParameters("MeterTime", sMeterTime);
        syMeter.addParameters("UseType", readData[8] & 0xFF);//流量显示类型
        syMeter.addParameters("BlanceDate", Conversion.HexByteToString(readData, 9, 2, ""));
        syMeter.addParameters("StartDate", Conversion.HexByteToString(readData, 11, 3, ""));

        // The two 18-byte price tables sit back to back at offsets 14 and 32; each is split into
        // five prices and four intervals by byte2PriceSheet.
        syMeter.addParameters("PirceSheet", this.cmdTool.byte2PriceSheet(ByteArrayTools.subBytes(readData, 14, 18)));//最新的价格表
        syMeter.addParameters("PriceSheetPre", this.cmdTool.byte2PriceSheet(ByteArrayTools.subBytes(readData, 32, 18)));//上一个阶梯价格表
        // The statistic is read from two bytes at offset 51, and the change flag is stored as the
        // raw signed byte at offset 53.
        syMeter.addParameters("StatisUsedValue", Conversion.HexByteToIntReverse(readData, 51, 2));
        syMeter.addParameters("ChangePriceFlag", readData[53]);
    }

    /**
     * @param para 参数Map，按key=Value设置各项，非Map参数不处理
     */
    @Override
    public void loadPara(Object para) {
        // Non-Map input is ignored. Each key changes its field only when present with the exact
        // expected type, so absent keys keep earlier values and repeated calls accumulate.
        if (para instanceof Map) {//需要是一个Map类型，按照key=Value来设置，用在某一项有变化的时候
            Map<String, Object> map =(Map<String,Object>)para;

            if (map.get("ClearFlag") != null && map.get("ClearFlag") instanceof Byte) {
                this.clearFlag = (byte)map.get("ClearFlag");
            }

            if (map.get("UseTypeFlag") != null && map.get("UseTypeFlag") instanceof Byte) {
                this.useTypeFlag = (byte)map.get("UseTypeFlag");
            }

            if (map.get("UseType") != null && map.get("UseType") instanceof Byte) {
                this.useType = (byte)map.get("UseType");
            }

            if (map.get("StartDate") != null && map.get("StartDate") instanceof byte[]) {
                byte[] temp = (byte[])map.get("StartDate");
                // Copies up to the field's length; a shorter array overwrites only the leading
                // bytes and leaves the rest as they were.
                for (int i = 0; i < Math.min(this.startDate.length, temp.length); i++) {
                    this.startDate[i] = temp[i];
                }
            }

            if (map.get("BlanceMode") != null && map.get("BlanceMode") instanceof Byte) {
                this.blanceMode = (byte)map.get("BlanceMode");
            }

            if (map.get("BlanceDate") != null && map.get("BlanceDate") instanceof byte[]) {
                byte[] temp = (byte[])map.get("BlanceDate");
                for (int i = 0; i < Math.min(this.blanceDate.length, temp.length); i++) {
                    this.blanceDate[i] = temp[i];
                }
            }

            if (map.get("PriceSheet") != null && map.get("PriceSheet") instanceof LadderPrice) {
                LadderPrice lPrice = (LadderPrice)map.get("PriceSheet");
                // The encoded table must be at least 18 bytes long, or addPricInfo throws
                // ArrayIndexOutOfBoundsException.
                byte[] temp = lPrice.coding(new byte[]{});
                addPricInfo(this.priceSheet, temp, 0);

                // The sum replaces the previous priceCheck; byte addition wraps modulo 256,
                // e.g. 0xF0 + 0x20 gives 0x10.
                this.priceCheck = 0x00;
                // The checksum runs over every byte of the encoded table, not just the 18 copied
                // into priceSheet.
                for (int i = 0; i < temp.length; i++) {
                    this.priceCheck += temp[i];
                }

                this.priceCheck &= 0xFF;
            }
        }

    }
    /**
     * Copies exactly 18 bytes from the source into the target starting at index, overwriting what
     * was there.
     */
    private void addPricInfo(byte[] returnDate, byte[] returnPriceDate, int index) {
        for (int i = 0; i < 18; i++) {
            returnDate[index + i] = returnPriceDate[i];
        }
    }

    @Override
    public ECommandType getCmdType() {
        return ECommandType.ChangePrice;
    }


}
