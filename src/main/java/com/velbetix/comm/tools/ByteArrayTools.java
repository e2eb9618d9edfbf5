package com.velbetix.comm.tools;

/**
 * @Description: 提供数组截取方法
 */
public class ByteArrayTools
{
    /**
     * 数组截取方法
     * 功能描述:
     *
     * @param data
     * @param start  待截取数组起始位
     * @param length 待截取数组长度
     * @return
     */
    public static byte[] subBytes(byte[] data, int start, int length)
    {
        // Returns a new array and leaves data as it is. A range past the end throws, and length 0
        // gives an empty array.
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
        {
            b[i] = data[start + i];
        }
        return b;
    }

    /**
     * 功能描述: 替换数据
     *
     * @param insertData 被插入的数据
     * @param src         源数据
     * @param insertPos 被插入的数据的位置
     * @return 替换后的数据
     */
    public static byte[] insertBytes(byte[] insertData, byte[] src, int insertPos)
    {
        // Overwrites src in place and returns the same array, so its length never changes.
        for (int i = 0; i < insertData.length; i++)
        {
            src[insertPos + i] = insertData[i];
        }
        return src;
    }

    /**
     * 功能描述: 在指定位置插入数据，返回新数组
     *
     * @param addData  被插入的数据
     * @param src         源数据
     * @param addPos 被插入的数据的位置
     * @return 插入后的数据
     */
    public static byte[] addBytes(byte[] addData, byte[] src, final int addPos)
    {
        byte[] b = new byte[addData.length + src.length];
        int pos = 0;
        // The loop runs to src.length inclusive so that addPos == src.length appends at the end.
        // The break keeps that extra pass from reading src[src.length]. addData {9}, src {1, 2}
        // and addPos 1 give {1, 9, 2}.
        for (int i = 0; i <= src.length; i++)
        {
            if (i == addPos)
            {
                for (int j = 0; j < addData.length; j++)
                {
                    b[i + j] = addData[j];
                    pos++;
                }
            }
            if (i + pos >= b.length)
            {
                break;
            }
            b[i + pos] = src[i];
        }
        return b;
    }

    /**
     * 将源数组的一段复制到目标数组，越界时不做任何处理
     *
     * @param sourceData 源数据
     * @param sStart     源数据起始位
     * @param desData    目标数据
     * @param dStart     将要插入的起始位
     * @param length     长度
     */
    public static void insertSubArray(byte[] sourceData, int sStart, byte[] desData, int dStart, int length)
    {
        // Returns silently when either range is too long; then nothing is copied.
        if (sStart + length > sourceData.length || dStart + length > desData.length)
        {
            return;
        }
        for (int i = 0; i < length; i++)
        {
            desData[dStart + i] = sourceData[sStart + i];
        }
    }
}
