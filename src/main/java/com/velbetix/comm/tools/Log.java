/*
 * Prints a log line to standard output made of a level letter (I, D or W), a slash, the tag, a
 * colon and the message.
 */
package com.velbetix.comm.tools;

/**
 * @Description: 日志输出,打印标签和内容
 */
public class Log
{
    /**
     * 信息日志,内容可以是任意对象(字符串、数值等)
     */
    public static void i(String tag, Object msg)
    {
        // The message is joined by string concatenation, so a null msg prints as "null".
        System.out.println("I/" + tag + ": " + msg);
    }

    /**
     * 调试日志
     */
    public static void d(String tag, String msg)
    {
        System.out.println("D/" + tag + ": " + msg);
    }

    /**
     * 警告日志
     */
    public static void w(String tag, String msg)
    {
        System.out.println("W/" + tag + ": " + msg);
    }
}
