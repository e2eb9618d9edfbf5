/*
 * Tiered gas tariff of up to five unit prices and up to four metering interval bounds, with start
 * and statistics dates and a gas-use type. coding() packs both lists into an 18-byte block of
 * two-byte words, with prices scaled by 100. decoding() reads that layout back through addPrice
 * and addInterval, whose size limits match it.
 */
package com.velbetix.readmeter.protocol.basecommad;

import com.velbetix.comm.Exception.SceException;
import com.velbetix.comm.tools.Conversion;
import com.velbetix.comm.tools.Log;
import com.velbetix.readmeter.protocol.ILadderPrice;

import java.util.ArrayList;
import java.util.List;

/**
 * 阶梯费率
 *
 */
public class LadderPrice implements ILadderPrice {


    @Override
    public int getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    @Override
    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int stratDay) {
        this.startDay = stratDay;
    }

    public int getStatisticsMonth() {
        return statisticsMonth;
    }

    public void setStatisticsMonth(int statisticsMonth) {
        this.statisticsMonth = statisticsMonth;
    }

    public int getStatisticsDay() {
        return statisticsDay;
    }

    public void setStatisticsDay(int statisticsDay) {
        this.statisticsDay = statisticsDay;
    }

    private List<Double> price;

    private List<Double> interval;

    private int startMonth;
    private int startDay;

    private int statisticsMonth;
    private int statisticsDay;

    private int useGasType;

    /**
     * Writes each value as a two-byte word at index, word[1] first, and returns the next free
     * index so the following list continues from there; a price of 3.25 times 100 rounds to 325.
     */
    private int codingData(byte[] result, List<Double> data, int index, int multiplicationNumber) {
        for (Double ftmp : data) {
            Log.d("LadderPrice_codingData_ftmp",String.valueOf(ftmp));
            int itmp = (int)Math.round(ftmp * multiplicationNumber);
            Log.d("LadderPrice_codingData_itmp",String.valueOf(itmp));

            byte[] word = Conversion.intToWord(itmp);
            result[index] = word[1];
            result[index+1] = word[0];

            index = index + 2;
        }
        return index;
    }
    @Override
    public  byte[] coding(byte[] deviceNo){

        // Five price words and four interval words fill 10 + 8 = 18 bytes; the interval words
        // begin wherever the price words end, and both lists must be non-null.
        byte[] result = new byte[18];

        int index = 0;
        index = codingData(result, getPrice(), index, 100);
        index = codingData(result,getInterval(),index,1);

        return result;
    }

    /**
     * 单价
     */
    public List<Double> getPrice() {
        return price;
    }

    private void setPrice(List<Double> price) {
        this.price = price;
    }

    /**
     * 计量区间
     */
    public List<Double> getInterval() {
        return interval;
    }

    private void setInterval(List<Double> interval) {
        this.interval = interval;
    }

    @Override
    public void decoding(byte[] code) {
        // Existing lists are emptied rather than replaced, so the size limits in addPrice and
        // addInterval start from zero for each block.
        if(null == price)  price = new ArrayList<>();
        else price.clear();
        if(null == interval)  interval = new ArrayList<>();
        else interval.clear();

        // Words 0 to 4 (bytes 0 to 9) are prices, read with reversed byte order to match coding()
        // and divided by 100, so a stored 325 becomes 3.25.
        for(int i=0;i<5;i++) {
            int word = Conversion.HexByteToIntReverse(code, i*2, 2);
            try {
                addPrice((double)word/100);
            } catch (SceException e) {
                e.printStackTrace();
            }
            Log.i("LaderPrice_decoding", String.valueOf(word));
        }
        // Words 5 to 8 (bytes 10 to 17) are interval bounds taken unscaled, so code must hold at
        // least 18 bytes.
        for(int i=5;i<9;i++) {
                int word = Conversion.HexByteToIntReverse(code, i * 2, 2);
                try {
                    addInterval((double)word/1);
                } catch (SceException e) {
                    e.printStackTrace();
                }
            Log.i("LaderPrice_decoding", String.valueOf(word));
        }
    }

    @Override
    public int getUseGasType() {
        return useGasType;
    }

    public void setUseGasType(int useGasType) {
        this.useGasType = useGasType;
    }

    /**
     * Creates the list on first use and throws SceException once five prices are held, the number
     * that fits the coded block.
     */
    public void addPrice(double price) throws SceException {
        if(null  == getPrice()) setPrice(new ArrayList<Double>());
        else if(getPrice().size() == 5) {
            SceException scEx = new SceException(this);
            scEx.setExMsg("单价点已经达到5个");
            throw scEx;
        }
        getPrice().add(price);
    }

    public void addInterval(double interval) throws SceException {
        if(null  == getInterval()) setInterval(new ArrayList<Double>());
        else if(getInterval().size() == 4) {
            SceException scEx = new SceException(this);
            scEx.setExMsg("计量区间已经达到4个");
            throw scEx;
        }
        getInterval().add(interval);
    }
}
