/*
 * String helpers: lenient int parsing in decimal and hex with a fallback default, formatting of
 * resource strings, capture of a stack trace as text, and truncation of text to its first N lines.
 */
package com.game.guess.chat;

import android.content.Context;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 字符串工具类
 */
public class StringUtils {
    /**
     * 转换为int
     */
    public static int toInt(String s, int defaultValue) {
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed before parsing, so " 42 " yields 42. Overflow or
            // stray characters land in the catch and return the default.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            AppLogger.info("StringUtils(toInt) : \n" + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 16进制字符串转换为int
     */
    public static int toHexInt(String s, int defaultValue) {
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            // Radix 16 accepts a sign but no "0x" prefix: "ff" gives 255, while "0xff" gives the
            // default.
            return Integer.parseInt(s.trim(), 16);
        } catch (NumberFormatException e) {
            AppLogger.info("StringUtils(toInt) : \n" + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 通过id获取字符串
     */
    public static String getResString(Context c, int resId, Object... args) {
        // Args fill the format placeholders of the resource string; with no args, the string comes
        // back as stored.
        return c.getString(resId, args);
    }

    /**
     * 得到完整的堆栈信息
     *
     * @param t 异常对象
     */
    public static String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * 提取头几行
     */
    public static String firstLines(String content, int lines) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        String[] split = content.split("\n");
        // Text with no more lines than requested is returned untouched. A trailing newline does
        // not count as a line, because split drops trailing empty strings.
        if (split.length <= lines) {
            return content;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines - 1; ++i) {
            sb.append(split[i]).append('\n');
        }
        // A zero or negative count yields an empty string rather than an index error.
        if (lines > 0) {
            sb.append(split[lines - 1]);
        }
        return sb.toString();
    }
}
