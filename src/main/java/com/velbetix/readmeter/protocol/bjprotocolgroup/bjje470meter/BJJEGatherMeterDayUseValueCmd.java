/*
 * Builds the requests for and decodes the replies to a meter's day-usage read, which uses function
 * code 0x20 and spans 11 packages. Each call to coding() advances the inherited packageNo and
 * sends a 41-byte frame whose only non-zero byte is that package number. decoding() dispatches on
 * the package number in the reply's byte 0. Package 1 creates a new TotalUsedValueInfo, and
 * packages 2 to 11 extend the record already stored on the meter. A day value can straddle two
 * packages: its three high bytes end one package and its low byte opens the next, so replies must
 * be decoded in package order.
 */
package com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.meter.BaseMeter;
import com.velbetix.comm.meter.BjMoney470CpuMeter;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.readmeter.protocol.basecommad.GatherMeterCmd;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.BJJECmdTools;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.DayUsedValue;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.cmdtools.TotalUsedValueInfo;
import com.velbetix.readmeter.protocol.bjprotocolgroup.bjje470meter.lorapackage.BJJELoRaCmdPackage;

public class BJJEGatherMeterDayUseValueCmd extends GatherMeterCmd {

    /**
     * Shared packing tool; the constructor writes function code 0x20 into it, so a tool handed to
     * several commands carries the code of whichever was constructed last.
     */
    private BJJELoRaCmdPackage packageTool;
    /**
     * Holds the values decoded from the current package; it is rebuilt on every decoding call and
     * read only within that call.
     */
    private float[] temp;

    public BJJEGatherMeterDayUseValueCmd(BJJELoRaCmdPackage packageTool) {
        this.packageTool = packageTool;
        this.packageTool.setFunctionCode((byte) 0x20);
        // Starting at 0 makes the first coding() call request package 1, and a count of 11 matches
        // the 0x01 to 0x0B cases handled in decoding.
        packageNo = 0;
        packageCount = 11;
    }

    @Override
    public byte[] reCoding() throws SceException {
        // Delegates to coding(), which advances the package number again, so a resend requests the
        // next package rather than repeating the last one.
        return coding();
    }

    @Override
    public byte[] coding() throws SceException {

        // Java zero-fills the array, so every byte except byte 0 goes out as zero.
        byte[] result = new byte[41];

        // Package number cycles through 1..packageCount; later packages wait a second
        packageNo = packageNo % packageCount + 1;

        // After package 11, 11 % 11 + 1 wraps back to 1. Packages 2 to 11 block the calling thread
        // for one second before the frame is built.
        if (packageNo > 1) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interruption cuts the pause short; the interrupt flag is restored
                // and the frame is still built.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        result[0] = (byte) (packageNo & 0xFF);

        // Wraps the payload in the LoRa frame that carries the function code set in the
        // constructor.
        result = packageTool.packing(result);

        return result;
    }

    @Override
    public void decoding(byte[] readData, BaseMeter meter) {
        // Replies are ignored until the meter is ready for unpacking; past this point the meter
        // must be a BjMoney470CpuMeter or the cast fails.
        if (!BJJECmdTools.isReadyUnpacking(meter)) {
            return;
        }
        BjMoney470CpuMeter bjMeter = (BjMoney470CpuMeter) meter;
        TotalUsedValueInfo dayUsedValue = null;

        readData = packageTool.unpacking(readData);
        // A null or short unpacked frame returns before anything on the meter is touched.
        if (null == readData || readData.length < 36) {
            return;
        }

        String tempStartTime;
        DayUsedValue day;

        switch (readData[0]) {
            case 0x01:
                // Bytes 2 to 5 become the hex-string start date, and byte 1 goes to the
                // TotalUsedValueInfo constructor as an integer.
                tempStartTime = Conversion.HexByteToString(readData, 2, 4, "");
                dayUsedValue = new TotalUsedValueInfo(Conversion.HexByteToInt(new byte[]{readData[1]}), tempStartTime);

                dayUsedValue.setStatisticalDate(tempStartTime);

                // In package 1 the four-byte values start at offset 6, after the header fields.
                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 6, 35));

                // Bytes 38 to 40 are appended unscaled as the last element; they are the high part
                // of a value that the next package completes.
                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                // Stores this package's values on the new record, beginning at its start date.
                dayUsedValue.setUsedValue100(temp, tempStartTime);
                break;
            case 0x02:
                dayUsedValue = bjMeter.getDayUsedValue();

                // Byte 1 is the low byte of the entry at the record's temp end date, whose three
                // high bytes ended the previous package; joined, the value is in hundredths.
                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                // For example, if the entry holds 258 and byte 1 is 0x2C (44), the result is (258
                // * 256 + 44) / 100 = 66092 / 100 = 660.92.
                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                // In packages 2 to 10 the values start right after the carried low byte, at offset
                // 2.
                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                // The values are stored from the date returned by dateExcursion(1) on the record,
                // not from a date carried in the frame.
                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            // Cases 0x03 to 0x0A repeat the 0x02 steps unchanged.
            case 0x03:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x04:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x05:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x06:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x07:
                dayUsedValue = bjMeter.getDayUsedValue();


                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x08:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x09:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x0A:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 36));

                temp = addFloat(Conversion.HexByteToInt(new byte[]{readData[38], readData[39], readData[40]}), temp);

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            case 0x0B:
                dayUsedValue = bjMeter.getDayUsedValue();

                day = dayUsedValue.getDayValueByDate(dayUsedValue.getTempEndDate());

                day.setUsedValue((day.getUsedValue() * 256 + Conversion.HexByteToInt(readData, 1, 1)) / 100f);

                dayUsedValue.setDayValueByDate(day);

                // The last package completes the carried value and adds only the values from
                // offset 2, with no trailing high bytes because nothing follows it.
                temp = conversionFloatValue(BJJECmdTools.subBytes(readData, 2, 4));

                dayUsedValue.setUsedValue100(temp, dayUsedValue.dateExcursion(1));
                break;
            // An unrecognised package number leaves dayUsedValue null, and that null is then
            // written to the meter.
            default:
                break;
        }

        // Package 1 stores a freshly built record, and the later packages write back the same
        // record they fetched.
        bjMeter.setDayUsedValue(dayUsedValue);
    }

    // Each value is a 4-byte integer in hundredths
    private float[] conversionFloatValue(byte[] value) {
        // Integer division drops any trailing bytes that do not fill a full value; for example, 10
        // bytes yield 2 values.
        float[] result = new float[(value.length / 4)];

        for (int i = 0; i < result.length; i++) {
            // An integer of 4000 read from the four bytes gives 40.0.
            result[i] = Conversion.HexByteToInt(value, i * 4, 4) / 100f;
        }

        return result;
    }

    /**
     * Returns a new array one longer than dates, with date placed in the final slot; the input
     * array is left unchanged.
     */
    private float[] addFloat(float date, float[] dates) {
        float[] result = new float[dates.length + 1];
        for (int i = 0; i < dates.length; i++) {
            result[i] = dates[i];
        }
        result[result.length - 1] = date;
        return result;
    }

    /**
     * Overwrites src in place from insertPos onward and returns the same array; it throws if
     * insertData runs past the end of src.
     */
    private float[] insertBytes(float[] insertData, float[] src, int insertPos) {
        for (int i = 0; i < insertData.length; i++) {
            src[insertPos + i] = insertData[i];
        }
        return src;
    }

    /**
     * Shifts hight left by scale bytes and adds low in hundredths; hight 2, low 150 and scale 1
     * give 512 + 1.5 = 513.5.
     */
    private float joinTogetherValue(int hight, int low, int scale) {
        return (hight << (scale * 8)) + (low / 100f);
    }
}
