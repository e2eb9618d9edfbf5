/*
 * Shared helpers for the SY LoRa commands. setDateTimeCommand writes the current clock as six BCD
 * bytes into outgoing payloads. byte2PriceSheet turns an 18-byte ladder price block from a reply
 * into a LadderPrice holding five prices and four intervals.
 */
package com.velbetix.readmeter.protocol.huarun.formal.sy;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.LadderPrice;

import java.util.Calendar;

public class SYLoRaZhiDuGasMeterCmdTool {
    public static void setDateTimeCommand(byte[] data, int startIndex) {
        // The clock uses the JVM's default time zone. The target array needs room from startIndex
        // through startIndex+5.
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;  //值要+1的原因是因为返回值和月份之间是差1的
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The year is split into century and two-digit parts, each one BCD byte; for example
        // minute 45 is written as 0x45.
        data[startIndex] = (byte)Conversion.intDecToBCD(year / 100);
        data[startIndex + 1] = (byte)Conversion.intDecToBCD(year % 100);
        data[startIndex + 2] = (byte)Conversion.intDecToBCD(month);
        data[startIndex + 3] = (byte)Conversion.intDecToBCD(day);
        data[startIndex + 4] = (byte)Conversion.intDecToBCD(hour);
        data[startIndex + 5] = (byte)Conversion.intDecToBCD(minute);
    }

    /**
     * The input must hold at least 18 bytes: five 2-byte prices at offsets 0–8, then four 2-byte
     * intervals at offsets 10–16.
     */
    public static LadderPrice byte2PriceSheet(byte[] data) throws SceException {
        LadderPrice priceSheet = new LadderPrice();
        // Prices are stored in hundredths, so a raw value of 325 becomes 3.25. Intervals below are
        // kept as raw integers.
        priceSheet.addPrice(Conversion.HexByteToIntReverse(data, 0, 2) / 100.0);
        priceSheet.addPrice(Conversion.HexByteToIntReverse(data, 2, 2) / 100.0);
        priceSheet.addPrice(Conversion.HexByteToIntReverse(data, 4, 2) / 100.0);
        priceSheet.addPrice(Conversion.HexByteToIntReverse(data, 6, 2) / 100.0);
        priceSheet.addPrice(Conversion.HexByteToIntReverse(data, 8, 2) / 100.0);

        priceSheet.addInterval(Conversion.HexByteToIntReverse(data, 10, 2));
        priceSheet.addInterval(Conversion.HexByteToIntReverse(data, 12, 2));
        priceSheet.addInterval(Conversion.HexByteToIntReverse(data, 14, 2));
        priceSheet.addInterval(Conversion.HexByteToIntReverse(data, 16, 2));

        return priceSheet;
    }
}
