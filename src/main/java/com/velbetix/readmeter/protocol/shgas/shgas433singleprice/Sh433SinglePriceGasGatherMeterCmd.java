/*
 * Builds the 32-byte read request for a single-price gas meter, which also carries the current
 * clock and a unit price, and parses the 0xC4 reply into an SH433GasMeter. coding fills a header,
 * a header checksum, the device number, a six-byte time, the price in hundredths, a mode byte
 * chosen by isSettingPrice and a word checksum. reCoding calls coding again, so a resent frame
 * gets a fresh time. decoding reads the valve bit, an hour-precision meter time, the price,
 * totals, a statistics date and a balance, all money and volume values scaled by 100. Set price
 * and the setting flag before coding.
 */
package com.velbetix.readmeter.protocol.shgas.shgas433singleprice;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.EValveStatus;
import com.velbetix.comm.meter.SH433GasMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;

import java.math.BigDecimal;
import java.util.Calendar;

public class Sh433SinglePriceGasGatherMeterCmd extends GatherMeterCmd {

    //设定的表内价格（单价）
    private float price;
    //是否仅设定气价
    private boolean isSettingPrice = false;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isSettingPrice() {
        return isSettingPrice;
    }

    public void setSettingPrice(boolean settingPrice) {
        isSettingPrice = settingPrice;
    }

    public Sh433SinglePriceGasGatherMeterCmd(String deviceNo, String noteNo) throws SceException {
        super(deviceNo, noteNo);
    }

    @Override
    public byte[] reCoding() throws SceException {
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {
        // Bytes 24 to 31 are never written, so they stay zero.
        byte[] result = Conversion.CreateByteArray(32, (byte) 0);
        result[0] = 0x44;
        result[1] = 0x11;
        result[2] = this.getDeviceNoByte()[0];
        result[3] = this.getDeviceNoByte()[1];
        result[4] = this.getNoteNoByte()[0];
        result[5] = this.getNoteNoByte()[1];
        result[6] = 0x11;
        // The header checksum must come after bytes 0 to 6 are filled, because it is computed from
        // them.
        result[7] = getFlaseAddChecksum(result);
        result[8] = this.getDeviceNoByte()[0];
        result[9] = this.getDeviceNoByte()[1];
        get6ByteDateTime(result, 10);
        // Going through Float.toString and BigDecimal keeps binary float error out of the scaling:
        // 2.5 becomes 250 hundredths, and intValue drops any fraction below one hundredth.
        int itmp = new BigDecimal(Float.toString(this.price)).multiply(new BigDecimal(100)).intValue();
        Log.d("Sh433SinglePriceGasGatherMeterCmd_price",String.valueOf(itmp));
        // The two word bytes are written in the reverse order of the returned array.
        byte[] word = Conversion.intToWord(itmp);
        result[16] = word[1];
        result[17] = word[0];
        if (isSettingPrice){
            result[18] = (byte) 0xC7;
        }else {
            result[18] = (byte)0xC8;
        }
        result[19] = (byte) 0x00;
        // This word checksum has to run after the time, price and mode bytes are set; its high
        // byte goes to 20 and its low byte to 21.
        int sum = getFlaseAddWordChecksum(result, 0x08, 0x0C);
        result[20] = (byte) (sum >> 8);
        result[21] = (byte) (sum & 0x00FF);
        result[22] = 0x00;
        result[23] = 0x00;
        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        if (null == meter)
            return;
        // Only replies whose first byte is 0xC4 are parsed; any other reply leaves the meter
        // untouched.
        if (readData[0] != (byte) 0xC4) {
            Log.i("Sh433GasGatherMeterCmd_decoding", "返回头错误"+String.valueOf(readData[0]));
            return;
        }
        if (!(meter instanceof SH433GasMeter))
        {
            Log.i("Sh433GasGatherMeterCmd_decoding", "NOTSH433M");
            return;
        }

        SH433GasMeter shMeter = (SH433GasMeter)meter;
        shMeter.setMeterType(readData[14]);
        //阀门状态
        byte bTemp = (byte) (readData[15] & 0x20);
        if (bTemp == (byte) 0x20)
            shMeter.setValve(EValveStatus.on);
        else
            shMeter.setValve(EValveStatus.off);
        //表内数据
        StringBuffer sb = new StringBuffer("20");
        Calendar calendar = Calendar.getInstance();
        // The year digits come from the high nibble of byte 17, plus 16 once the device clock is
        // past 2015: a nibble of 3 gives 19, so the string starts "2019".
        if (calendar.get(Calendar.YEAR)>2015) {
            sb.append(String.valueOf((byte) ((readData[17] >> 4) & (byte) 0x0F) + (byte) 0x10));
        }
        else {
            sb.append(String.valueOf((byte) ((readData[17] >> 4) & (byte) 0x0F)));
        }
        sb.append("-");
        // Month is the low nibble of byte 17, day is byte 19 and hour is byte 18, none
        // zero-padded, so a result looks like "2019-3-5 8:00:00".
        sb.append(String.valueOf((byte)(readData[17] & 0x0F)));
        sb.append("-");
        sb.append(String.valueOf(readData[19]));
        sb.append(" ");
        sb.append(String.valueOf(readData[18]));
        shMeter.setNonceDateTime(sb.toString() + ":00:00");
        Log.i("Sh433GasGatherMeterCmd_表内校时后时间", shMeter.getNonceDateTime());

        // Multi-byte fields are reversed into bTemp2 before conversion, and every value is divided
        // by 100.
        byte[] bTemp2 = new byte[2];
        bTemp2[0] = readData[21];
        bTemp2[1] = readData[20];
        shMeter.setPrice(Conversion.HexByteToInt(bTemp2) / 100.0f);//原单位：分/立方米
        bTemp2 = new byte[3];
        bTemp2[0] = readData[24];
        bTemp2[1] = readData[23];
        bTemp2[2] = readData[22];
        shMeter.setTotalUsedValue(Conversion.HexByteToInt(bTemp2) / 100.0f);
        // bTemp2 is reused for each three-byte field, and every byte is overwritten before each
        // use.
        bTemp2[0] = readData[27];
        bTemp2[1] = readData[26];
        bTemp2[2] = readData[25];
        shMeter.setTotalUsedMoney(Conversion.HexByteToInt(bTemp2) / 100.0f);
        // A byte of 0xFF reads as -1 and is shown as 0 in the statistics date, which is written as
        // byte 28, a dash, then byte 16.
        if (readData[16] == -1){
            readData[16] = 0;
        }
        if (readData[28] == -1){
            readData[28] = 0;
        }
        shMeter.setStatDate(readData[28] + "-" + readData[16]);
        bTemp2[0]= readData[31];
        bTemp2[1] = readData[30];
        bTemp2[2] = readData[29];
        shMeter.setSpare(Conversion.HexByteToInt(bTemp2) / 100.0f);
        Log.i("Sh433GasGatherMeterCmd_deCoding_spare",String.valueOf(shMeter.getSpare()));

    }
}
