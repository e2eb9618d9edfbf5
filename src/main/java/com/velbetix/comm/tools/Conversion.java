package com.velbetix.comm.tools;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数据转换类,所有方法都为公共方法
 */
public class Conversion {

    /**
     * 描述：获取16进制字符Char
     *
     * @param nibble 4位数值(0-15)
     * @return 16进制字符
     */
    private static String getHex(final int nibble) {
        // Values outside 0-15 give an empty string.
        String nibChar = "";

        switch (nibble) {
            case 0: case 1: case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:    nibChar = String.valueOf(nibble);    break;
            case 10: nibChar = "A";    break;
            case 11: nibChar = "B";    break;
            case 12: nibChar = "C";    break;
            case 13: nibChar = "D";    break;
            case 14: nibChar = "E";    break;
            case 15: nibChar = "F";    break;
            default:    nibChar = "";    break;
        }

        return nibChar;
    }

    /**
     * 描述：转换输入参数为16进制字符
     *
     * @param b To convert Int
     * @return 16进制字符
     */
    public static String convertByteToHex(int b) {
        String result = "";
        int higher = 0;    // hight 4 bits
        int lower = 0;     // low 4 bits

        // The mask maps a negative byte to 0-255, so -1 gives "FF". Both nibbles stay within 0-15,
        // so the output is always two uppercase characters.
        b = b & 0x00FF;    // byte 0-255

        higher = b / 16; // get step
        lower = b % 16;  // remainder

        result = getHex(higher) + getHex(lower);

        return result;
    }

    /**
     * 用于判断字符串是否不为空
     * 功能描述:
     *
     * @param str 待判断的字符串
     * @return 字符串不为空是返回TRUE,空时返回FALSE
     */
    public static boolean isNotNullString(final String str) {
        boolean res = false;
        if (null == str || "".equals(str)) {
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /**
     * 描述：三字节将int 拆分成byte[]{高字节，中字节，低字节}
     *
     * @param input int整型数据
     * @return 拆分后的byte[]
     */
    public static byte[] intToThreeByte(final int input) {
        byte[] result = new byte[3];
        // Bits above 24 are dropped: 0x123456 gives {0x12, 0x34, 0x56}.
        result[0] = (byte) ((input & 0xFFFFFF) >> 16);
        result[1] = (byte) ((input & 0xFFFF) >> 8);
        result[2] = (byte) (input & 0xFF);
        return result;
    }

    /**
     * 描述：两字节将int 拆分成byte[]{高字节，地字节
     *
     * @param input int整型数据
     * @return 拆分后的byte[]
     */
    public static byte[] intToWord(final int input) {
        byte[] result = new byte[2];
        result[0] = (byte) ((input & 0xFFFF) >> 8);
        result[1] = (byte) (input & 0xFF);
        return result;
    }

    /**
     * 描述：16进制的字符串转成8位的字节码
     *
     * @param HexString 16进制的字符串,(如: 4E 4F 52 4D 49 4E），可用空格隔开
     * @return 字节截取数组
     */
    public static byte[] HexStringToByte(final String HexString) {
        String[] writeHexData = null;
        // Any space switches to splitting on single spaces. Every token must be exactly two
        // characters, or the whole result is an empty array, so a double space also gives {}.
        // Odd-length input without spaces gets a leading "0": "ABC" becomes {0x0A, 0xBC}. Non-hex
        // characters throw NumberFormatException.
        if (HexString.indexOf(" ") >= 0) {
            writeHexData = HexString.split(" ");
        } else {
            float ftmp = HexString.length() % 2;
            String strHexString = null;
            if (ftmp == 1) {
                StringBuffer sb = new StringBuffer("0");
                sb.append(HexString);
                strHexString = sb.toString();
            } else {
                strHexString = HexString;
            }
            int itmp = strHexString.length() / 2;
            writeHexData = new String[itmp];
            for (int i = 0; i < itmp; i++) {
                writeHexData[i] = strHexString.substring(i * 2, i * 2 + 2);
            }
        }
        byte[] OutData = new byte[writeHexData.length];
        for (int i = 0; i < writeHexData.length; i++) {
            if (writeHexData[i].length() != 2) {
                return new byte[0];
            }
            OutData[i] = (byte) Integer.parseInt(writeHexData[i], 16);
        }
        return OutData;
    }

    /**
     * 将从startPlace开始，长度为length的byte转换为String  如：byte[]{0x45, 0x46,0x47}-->"454647"
     *
     * @param hex        A hex byte
     * @param startPlace 开始处，0为起始
     * @param length     The hex string length
     * @param space      连接符
     * @return A string
     */
    public static String HexByteToString(final byte[] hex, int startPlace, final int length,
                                         final String space) {
        String result = "";

        // Only a start past the end returns ""; a length that runs past the end throws. The
        // separator follows every byte, so {0x45, 0x46} with " " gives "45 46 ".
        if(startPlace >= hex.length) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        for (int i = startPlace; i < (startPlace + length); i++) {
            final byte ch = hex[i];
            final int byteLow = ch & 0xFF;
            sb.append(convertByteToHex(byteLow));
            sb.append(space);
        }
        result = sb.toString();

        return result;
    }

    /**
     * 描述：整形转成16进制字符串
     *
     * @param hex A hex char
     * @param length The hex string length
     * @param space 连接符
     * @return A string
     */
    public static String HexByteToString(final char[] hex, final int length, final String space) {
        String result = "";

        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < length; i++) {
            final char ch = hex[i];
            // Only the low 8 bits of each char are used.
            final int byteLow = ch & 0xFF;
            sb.append(convertByteToHex(byteLow));
            sb.append(space);
        }
        result = sb.toString();
        return result;
    }

    /**
     * 描述：整形转成16进制字符串
     *
     * @param hex The hex byte
     * @param length The hex string length
     * @param space 连接符
     * @return A string
     */
    public static String HexByteToString(final byte[] hex, final int length, final String space) {
        return HexByteToString(hex, 0, length, space);
    }

    /**
     * 根据传入的长度及初始化值创建一个byte数组
     *
     * @param length     长度
     * @param defaultValue 初始化值
     * @return byte数组
     */
    public static byte[] CreateByteArray(final int length, final int defaultValue) {
        byte[] result = new byte[length];
        final byte value = (byte) (defaultValue & 0xFF);
        for (int i = 0; i < length; i++) {
            result[i] = value;
        }
        return result;
    }

    /**
     * 描述 bcd码转字符串，高位在前
     *
     * @param bcdCode BCD码字节
     * @return 字符串
     */
    public static String BCDToString(final byte bcdCode) {
        int tmp1 = bcdCode & 0x0F;
        // A shift of a negative byte copies the sign bit in, so the & 0x0F below is what keeps the
        // high digit at 0-15; 0x98 gives "98". A nibble above 9 prints as two digits, so 0x1A
        // gives "110".
        int tmp2 = bcdCode >> 4;
        final StringBuffer sb = new StringBuffer(String.valueOf(tmp2 & 0x0F));
        sb.append(String.valueOf(tmp1));

        return sb.toString();
    }

    /**
     * 将bcd码字节转换成字符串，低位在前
     *
     * @param bcdCode BCD码字节
     * @return 字符串
     */
    public static String BCDToStringDesc(final byte bcdCode) {
        // The low nibble comes first: 0x12 gives "21".
        int tmp = bcdCode & 0x0F;
        StringBuffer sb = new StringBuffer(String.valueOf(tmp));
        tmp = (bcdCode >> 4) & 0x0F;
        sb.append(String.valueOf(tmp));
        return sb.toString();
    }

    /**
     * 描述：BCD码转为字符
     *
     * @param bcdCode BCD码
     * @param start  开始处
     * @param length BCD码长度
     * @return 字符串
     */
    public static String BCDToString(final byte[] bcdCode, final int start, final int length) {
        if (null == bcdCode) {
            return "";
        }
        // Null input or a range past the end returns "".
        if ((start + length) > bcdCode.length) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = start; i < (start + length); i++) {
            sb.append(BCDToString(bcdCode[i]));
        }
        return sb.toString();
    }

    /**
     * 将BCD码转换为字符，每个字节低位在前
     *
     * @param bcdCode BCD码
     * @param start  开始处
     * @param length BCD码长度
     * @return 一个字符串
     */
    public static String BCDToStringDesc(final byte[] bcdCode, final int start, final int length) {
        if (null == bcdCode) {
            return "";
        }
        if ((start + length) > bcdCode.length) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = start; i < (start + length); i++) {
            sb.append(BCDToStringDesc(bcdCode[i]));
        }
        return sb.toString();
    }

    /**
     * 描述：十进制转BCD码
     *
     * @param dec 十进制
     * @return bcd码字节
     */
    public static byte intDecToBCD(int dec) {
        // Only the last two decimal digits are kept, so 1234 becomes 0x34.
        final int itmp = dec % 100;// 取最后两位
        int bit = itmp / 10;
        byte result = (byte) (bit << 4);
        bit = itmp % 10;
        result += bit;
        return result;
    }

    /**
     * 描述：转化33H为33（十进制）
     *
     * @param bcd BCD码
     * @return 转换后的bcd码
     */
    public static int BCDToIntDec(byte bcd) {
        // 取高位四位
        int shiwei = (bcd >> 4) & 0xF;
        int gewei = bcd & 0xF;
        // 0x33 gives 33. Nibbles above 9 are still combined, so 0x1A gives 20.
        int result = shiwei * 10 + gewei;
        return result;
    }

    /**
     * 描述：转化33 33或33 34 33...为33（十进制）
     *
     * @param data 起始源字符串
     * @param start 开始处
     * @param len 源字符串长度
     * @return 转换后的int 型数据
     */
    public static int BCDToIntDec(final byte[] data, final int start, final int len) {
        // 转换每一个字符到10进制,保存为int数，只需要将int全部相加就是BCDToIntDec的返回值
        final int[] temp = new int[len];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = BCDToIntDec(data[start + i]);
        }
        int result = 0;
        for (int i = 0; i < temp.length; i++) {
            // Each byte holds two decimal digits, most significant first: {0x12, 0x34} gives 12 *
            // 100 + 34 = 1234. Math.pow makes the sum a double that += narrows back to int, so
            // totals beyond the int range do not round-trip. len 0 returns 0.
            result += temp[i] * Math.pow(100, (temp.length - i - 1)); // 逐个累加每个字节转化成DEC
        }
        return result;
    }

    /**
     * 描述：整型转成bcd码
     *
     * @param dec 整型
     * @param byteBcd 字节数组
     * @param start 开始处
     * @param length BCD码长度
     */
    public static void intDecToBCD(final int dec, final byte[] byteBcd, final int start, final int length) {
        int itmp = dec;
        // Fills from the last byte backward, two decimal digits per byte, and drops digits that do
        // not fit: 1234 with length 3 gives {0x00, 0x12, 0x34}.
        for (int i = length - 1; i >= 0; i--) {
            final int oneByte = itmp % 100;
            itmp = itmp / 100;
            byteBcd[start + i] = Conversion.intDecToBCD(oneByte);
        }
    }

    /**
     * 描述：将String 转成BCD码
     *
     * @param source 源字符串
     * @param byteBcd BCD码
     * @param start 开始处
     * @param length BCD码长度
     */
    public static void stringToBCD(final String source, final byte[] byteBcd, final int start, final int length) {
        final int dec = Integer.parseInt(source);
        intDecToBCD(dec, byteBcd, start, length);
    }


    /**
     * 将16进制的字节反码转换成整形
     *
     * @param hexByte 16进制的字节数组
     * @param start 起始处
     * @param length 16进制的字节数组长度
     * @return 转换后的int型数据
     */
    public static int HexByteReverseToInt(final byte[] hexByte, final int start, final int length) {
        final byte[] reverseByte = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is complemented before the big-endian combine: {0xFF, 0xFE} becomes {0x00,
            // 0x01} and gives 1.
            reverseByte[i] = (byte) (~hexByte[i + start]);
        }
        return HexByteToInt(reverseByte, 0, length);
    }

    /**
     * 将16进制的字节数组转换成整形 如 byte[4]{0x00,0x11,0x22,0x33} =1122867, \
     *  byte[4]{0x33,0x22,0x11,0x00} =857870592
     *
     * @param hexByte 16进制的字节数组
     * @param start 开始处
     * @param length 16进制的字节数组长度
     * @return 转换后的int型数据
     */
    public static int HexByteToInt(final byte[] hexByte, final int start, final int length) {
        if (null == hexByte) {
            return 0;
        }
        // Bytes are combined big-endian. Null input or a range past the end returns 0, the same as
        // a real zero. The int product wraps, so only the last four bytes count, and {0xFF, 0xFF,
        // 0xFF, 0xFF} gives -1.
        if ((start + length) > hexByte.length) {
            return 0;
        }
        int result = hexByte[start] & 0xFF;
        for (int i = start + 1; i < (start + length); i++) {
            result = result * 256 + (hexByte[i] & 0xFF);
        }
        return result;
    }

    /**
     * 功能描述：将16进制的字节数组按低字节在前转换成整形 如 byte[4]{0x33,0x22,0x11,0x00} =1122867,
     * byte[4]{0x00,0x11,0x22,0x33} =857870592
     *
     * @param hexByte 16进制的字节数组
     * @param start 开始处
     * @param length 16进制的字节数组长度
     * @return 转换后的int型数据
     */
    public static int HexByteToIntReverse(final byte[] hexByte, final int start, final int length) {
        if (null == hexByte) {
            return 0;
        }
        if ((start + length) > hexByte.length) {
            return 0;
        }
        // Combines from the last byte backward, so the low byte comes first: {0x01, 0x02} gives
        // 0x0201 = 513.
        int result = hexByte[start + length - 1] & 0xFF;
        for (int i = start + length - 2; i >= start; i--) {
            result = result * 256 + (hexByte[i] & 0xFF);
        }
        return result;
    }

    /**
     * 将16进制的字节数组转换成整形 如 byte[4]{0x00,0x11,0x22,0x33} =1122867, \
     *   byte[4]{0x33,0x22,0x11,0x00} =857870592
     *
     * @param hexByte 16进制的字节数组
     * @return 转换后的int型数据
     */
    public static int HexByteToInt(final byte[] hexByte) {
        if (null == hexByte) {
            return 0;
        }
        // Has no range check, so an empty array throws.
        int result = hexByte[0] & 0xFF;
        for (int i = 1; i < hexByte.length; i++) {
            result = result * 256 + (hexByte[i] & 0xFF);
        }
        return result;
    }

    /**
     * 描述：浮点型保留两位小数点
     *
     * @param number 字浮点数据
     * @param format 格式化样式(未使用，固定为"#0.00")
     * @return 一个字符串
     */
    public static String DecimalFormatString(final float number, final String format) {
        // The format argument is not used. 3.14159 gives "3.14" and 0.5 gives "0.50", with the
        // decimal separator of the default locale.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(number).toString();
    }

    /**
     * 将日期转换成带格式的字符串
     *
     * @param dateTime 时间
     * @param format  格式化字符串如:"yyyy-MM-dd HH:mm:ss"
     * @return 带格式的字符串
     */
    public static String DateTimeFormatString(final Date dateTime, final String format) {
        if (null == dateTime) {
            return "";
        }
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(dateTime);
    }

    /**
     * 截取数组字节数据并反序
     *
     * @param bt   数据
     * @param start  开始处
     * @param length 长度
     * @return 反序后的字节数组
     */
    public static byte[] CutOutByteAndRev(final byte[] bt, final int start, final int length) {
        byte[] reasult = new byte[length];
        // Copies the range in reverse order: bt {1, 2, 3, 4} with start 1 and length 2 gives {3,
        // 2}.
        for (int i = start + length - 1; i >= start; i--) {
            reasult[start + length - 1 - i] = bt[i];
        }
        return reasult;
    }

    /**
     * 描述：将日期转成yyyy-MM-dd HH:mm:ss字符串
     *
     * @param dateTime 时间
     * @return A String
     */
    public static String DateTimeFormatString(final Date dateTime) {
        return DateTimeFormatString(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /** ***************************时间转换******************* */
    /**
     * 描述：6个字节转成时间字符串 第1字节：秒  第2字节：分  第3字节：时  第4字节：日  第5字节低4位：月 第6,5字节：年
     *
     * @param args 数组
     * @param pos 开始处
     * @param len 长度
     * @return A String
     */
    public static String Hex6bytesToInsideTime(final byte[] args, final int pos, final int len) {
        String time = null;
        if ((args.length - pos) >= len) {
            // The year is 12 bits: the sixth byte times 16 plus the high nibble of the fifth.
            // Bytes 0x7E and 0x3C give 126 * 16 + 3 = 2019 and month 12. Bytes are signed, so
            // values of 0x80 and up give negative fields. Fields are not zero-padded ("2019-12-5
            // 8:3:0"), and the result is null when the check fails.
            int y = (args[pos + 5] << 4) + ((args[pos + 4] >> 4) & 0x0F);// 转换年份
            int M = args[pos + 4] & 0x0F;// 转换月份
            int d = args[pos + 3];// 转换日
            int h = args[pos + 2];// 转换小时
            int m = args[pos + 1];// 转换分钟
            int s = args[pos]; //  转换秒
            time = y + "-" + M + "-" + d + " " + h + ":" + m + ":" + s;
        }
        return time;
    }

    /**
     * 描述：5个字节转成DataTime 第1字节：分  第二字节：时  第3字节：日  第4字节：月 第5,4字节：年
     *
     * @param args 数组
     * @param pos 开始处
     * @param len 长度
     * @return A String
     */
    public static String Hex5bytesToInsideTime(final byte[] args, final int pos, final int len) {
        String time = null;
        if ((args.length - pos) >= len) {
            // Same packing as the six-byte form with no seconds byte: the fifth byte times 16 plus
            // the high nibble of the fourth is the year, and the low nibble is the month.
            int y = (args[pos + 4] << 4) + ((args[pos + 3] >> 4) & 0x0F);// 转换年份
            int M = args[pos + 3] & 0x0F;// 转换月份
            int d = args[pos + 2];// 转换日
            int h = args[pos + 1];// 转换小时
            int m = args[pos];// 转换分钟
            time = y + "-" + M + "-" + d + " " + h + ":" + m;
        }
        return time;
    }

    /** 转DOUBLE */
    public static Double StringTODouble(final String text) {
        Double d = Double.valueOf(text);
        return d;
    }

    /**
     * 描述：字节转二进制
     *
     * @param b 字节数据
     * @return 一个字符串
     */
    public static String byteToBit(final byte b) {
        // Most significant bit first: 0x05 gives "00000101".
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }

    /**
     * 描述：二进制字符转字节（长度4 或8）
     *
     * @param byteStr 二进制字符
     * @return 一个字节
     */
    public static byte decodeBinaryString(final String byteStr) {
        if (null == byteStr) {
            return 0;
        }
        final int len = byteStr.length();
        if ((len != 4) && (len != 8)) {
            return 0;
        }
        int re = 0;
        // For eight characters with a leading 1, subtracting 256 gives the signed value, so
        // "10000000" becomes -128. Four characters give 0-15. Null or any other length returns 0.
        // A character other than 0 or 1 throws NumberFormatException.
        if (len == 8) {
            if (byteStr.charAt(0) == '0') {
                re = Integer.parseInt(byteStr, 2);
            } else {
                re = Integer.parseInt(byteStr, 2) - 256;
            }
        } else {
            re = Integer.parseInt(byteStr, 2);
        }
        return (byte) re;
    }

    /**
     * 描述：把16进制字串转换为byte数组，每两个字符一个字节，如"1A2B"转为{0x1A,0x2B}
     *
     * @param hexString 字符串
     * @return A byte[]
     */
    public static byte[] toByte(String hexString) {
        int length = hexString.length();
        if ((length % 2) != 0) {
            Log.w("Conversion_toByte", "传入的字符串[" + hexString + "] 不能被2整除");
            return null;
        }
        byte[] b = new byte[hexString.length() / 2];
        int index = 0;
        for (int i = 0; i < length; i++) {
            // The second increment means each pass reads the pair at i - 1 and i, two characters
            // per byte. Odd length is logged and returns null rather than throwing.
            i++;
            String tmp = hexString.substring(i - 1, i + 1);
            b[index++] = new Integer(Integer.parseInt(tmp, 16)).byteValue();
        }
        return b;
    }

    /**
     * 描述：把十进制数字串每两位转换为一个字节，如"13579513"转为{13,57,95,13}
     *
     * @param string 字符串
     * @return A byte[]
     */
    public static byte[] StringToByte(final String string) {
        int length = string.length();
        if ((length % 2) != 0) {
            System.out.println("传入的字符串[" + string + "] 不能被2整除");
            return null;
        }
        byte[] b = new byte[string.length() / 2];
        int index = 0;
        for (int i = 0; i < length; i++) {
            i++;
            String tmp = string.substring(i - 1, i + 1);
            // Each decimal pair from 00 to 99 fits in a positive byte: "1357" gives {13, 57}.
            final int defaultValue = Integer.parseInt(tmp);
            b[index++] = (byte) (defaultValue & 0xFF);
        }
        return b;
    }

    /**
     * 描述：转换String传输数字字节为int
     *
     * @param str 字符串
     * @return 转换后的int数据
     */
    public static int[] StringToInt(String str) {
        int[] result = new int[str.length()];
        for (int i = 0; i < result.length; i++) {
            // Each character must be a decimal digit or NumberFormatException is thrown: "123"
            // gives {1, 2, 3}.
            result[i] = Integer.valueOf(str.substring(i, i + 1));
        }
        return result;
    }

    /**
     * 描述：转换string 各字节为 ASCII码对应的字节
     *
     * @param str 字符串
     * @return byte截取数组
     */
    public static byte[] StringToASCII(String str) {
        byte[] result = new byte[str.length()];
        for (int i = 0; i < str.length(); i++) {
            // The cast keeps only the low 8 bits of each char.
            result[i] = (byte) str.charAt(i);
        }
        return result;
    }

    /**
     * 描述：转换字节ASCII为字节 数组字符
     *
     * @param data  字节数组
     * @param start 开始处
     * @param len  转换长度
     * @param split 连接符
     * @return 一个字符串
     */
    public static String ASCIIToString(byte[] data, int start, int len, String split) {
        StringBuffer result = new StringBuffer();
        for (int i = start; i < start + len; i++) {
            // A byte of 0x80 or above sign-extends to a char above 0xFF00. The separator follows
            // every character.
            result.append((char) data[i]);
            result.append(split);
        }
        return result.toString();
    }

    /**
     * 判断是否16进制的字符串:只能有0-9，A-F(不区分大小写)
     *
     * @param str 字符串
     * @return true为是，false为否
     */
    public static boolean isHexData(final String str) {
        for (int i = 0; i < str.length(); i++) {
            final int value = str.charAt(i);
            // Accepts 0-9, A-F and a-f. An empty string returns true.
            if (((value < 48) || (value > 57)) && ((value < 65) || (value > 70)) && ((value < 97) || (value > 102))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 描述：将int转换成字节数组，高位在前 intToHex(0x1122,2)--> 11 22 
     * intToHex(0x00000011,4)--->00 00 00 11
     *
     * @param data    int数据
     * @param dataLen 字节数据中存放int类型数据的字节数，如需将数据用2个字节表示，写成2
     * @return A byte[]
     */
    public static byte[] intToHex(final int data, final int dataLen) {
        byte[] result = new byte[dataLen];
        for (int i = dataLen - 1; i >= 0; i--) {
            // High byte first: 0x1122 with dataLen 2 gives {0x11, 0x22}. A smaller dataLen drops
            // the high bytes.
            result[dataLen - 1 - i] = (byte) ((data >> (i * 8)) & 0xFF);
        }
        return result;
    }

    /**
     * 描述：String中每两位十进制数字转成一个字节，如"1122"转为{0x0B,0x16}
     *
     * @param data 字符串
     * @return 字节数组.
     */
    public static byte[] StringToHex(final String data) {
        if ((data.length() % 2) != 0) {
            return null;
        }
        final byte[] result = new byte[data.length() / 2];
        for (int i = 0; i < result.length; i++) {
            final String str = data.substring(i * 2, i * 2 + 2);
            // Each pair is read as decimal and stored as that value. "11" goes through toHexString
            // to "b", which HexStringToByte pads to "0b" and turns into 0x0B. Odd length returns
            // null.
            int j = Integer.valueOf(str);
            final String s = Integer.toHexString(j);
            result[i] = HexStringToByte(s)[0];
        }
        return result;
    }

    /**
     * 将时间转换成另一种格式
     *
     * @param time     需要转换的时间
     * @param format1 需要转换的时间样式
     * @param format2 转换的样式
     * @return A String
     */
    public static String FormatTime(String time, String format1, String format2) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format1);
        final SimpleDateFormat sdf1 = new SimpleDateFormat(format2);
        Date d = null;
        try {
            // On ParseException the input string is returned unchanged.
            d = sdf.parse(time);
            time = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 将字节数组反序后转化成string,字节数组中的各个字节转化成16进制表示<br />
     * <例>data[]={ 0x11, 0x22, 0x33, 0x44}转化成"44332211"
     *
     * @param data 字节数组
     * @return 和数组各个字节对应字符组成的字符串(转大写)
     */
    public static String HexByteToStringReverse(byte[] data) {
        byte[] temp = new byte[data.length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = data[data.length - i - 1];
        }
        // Output is uppercase with no separator: {0x11, 0x22} gives "2211".
        return Conversion.HexByteToString(temp, 0, temp.length, "");
    }

    /**
     * 功能描述：计算校验和
     *
     * @param data 所有数据
     * @return 校验和
     */
    public static byte getCheckNum(final byte[] data) {
        byte checkNum = 0;
        // The byte sum wraps modulo 256, and the last byte is left out. For {0x01, 0x02, 0xFF, x},
        // 1 + 2 + 255 = 258 gives 0x02. With zero or one byte the result is 0.
        for (int i = 0; i < data.length - 1; i++) {//校验和不加最后一个字节
            checkNum += data[i];
        }
        return (byte) (checkNum & 0xFF);
    }

    /**
     * 功能描述：计算校验和
     * @param data 所有数据
     * @param start 起始处
     * @param length 计算长度
     * @return 校验和
     */
    public static byte getCheckNum(final byte[] data, final int start, final int length) {
        byte checkNum = 0;
        // Sums data[start] through data[start + length - 2]; with start 2 and length 6 it adds
        // data[2] to data[6].
        for (int i = start; i < start + length - 1; i++){//校验和不加最后一个字节
            checkNum += data[i];
        }
        return (byte) (checkNum & 0xFF);
    }
}
