/*
 * Formats log messages, forwards them to FVCore's native logger and, once AppConfig.ready is set,
 * keeps a timestamped copy of the latest 100 lines. The logging methods all call write, which
 * filters by level, formats through formatMessage, then records and forwards. setPrintLevel keeps
 * the level threshold in step on the Java and native sides.
 */
package app.util;

import android.text.format.DateFormat;

import app.config.AppConfig;

import com.garralia.android.fvcore.FVCore;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 日志输出，写入 FVCore。AppConfig.ready 为真时，同时在内存中保留最近的 100 条日志。
 */
public abstract class Logger {
    /**
     * Formatted lines, oldest first; synchronized on itself because any thread may log.
     */
    private static final List recentLogs = new LinkedList();
    /**
     * Compared with android.util.Log levels; at the default INFO, debug and log calls are dropped
     * unless forcedTag is set.
     */
    public static int printLevel = android.util.Log.INFO;
    private static String forcedTag = null;
    private static String defaultTag = "FVApp";

    private static void write(int level, String tag, String fmt, Object... args) {
        boolean isValidLevel = level >= printLevel;

        if (!isValidLevel && forcedTag == null) {
            return;
        }

        // With no arguments the text is used verbatim, so log(int, String, String) keeps any '%'
        // as written.
        if (args != null && (args.length > 0)) {
            fmt = formatMessage(fmt, args);
        }

        if (AppConfig.ready) {
            String line = "[" + DateFormat.format("MM-dd HH:mm:ssz", new Date()) + "]" + "[" + level + "][" +
                    tag + "] " + fmt;
            synchronized (recentLogs) {
                recentLogs.add(line);

                // Drops the oldest entries so that at most 100 remain.
                while (recentLogs.size() > 100) {
                    recentLogs.remove(0);
                }
            }
        }

        FVCore.LoggerWrite(level, tag, fmt);
    }

    /**
     * 打印 DEBUG 级别的日志。
     *
     * @param fmt  日志格式化字符串
     * @param args 格式化参数
     */
    public static void debug(String fmt, Object... args) {
        write(android.util.Log.DEBUG, defaultTag, fmt, args);
    }

    /**
     * 打印 ERROR 级别的日志。
     *
     * @param fmt  日志格式化字符串
     * @param args 格式化参数
     */
    public static void error(String fmt, Object... args) {
        write(android.util.Log.ERROR, defaultTag, fmt, args);
    }

    /**
     * A trailing Throwable is left out of the argument count and its stack trace is appended after
     * a newline. Example: error("Failed %s", "x", e) gives "Failed x" plus the trace, while
     * error("Failed", e) leaves argLen 0, so the text is not formatted and only the trace is
     * added.
     */
    private static String formatMessage(String fmt, Object... args) {
        int argLen = 0;
        Throwable t = null;
        String fmts;

        if (args != null && args.length > 0) {
            argLen = args.length;
            Object lastArg = args[args.length - 1];

            if (lastArg instanceof Throwable) {
                t = (Throwable) lastArg;
                argLen--;
            }
        }


        fmts = fmt;
        if (argLen > 0) {
            try {
                // The Throwable stays in the array; String.format ignores arguments the format
                // does not use.
                fmts = String.format(fmt, args);
            } catch (Throwable ignored) {
                // A format that throws keeps the raw text behind a marker rather than losing the
                // message.
                fmts = "[BADFMT] " + fmt;
            }
        }

        return (t != null) ? (fmts + "\n" + android.util.Log.getStackTraceString(t)) : fmts;
    }

    /**
     * 打印 INFO 级别的日志。
     *
     * @param fmt  日志格式化字符串
     * @param args 格式化参数
     */
    public static void info(String fmt, Object... args) {
        write(android.util.Log.INFO, defaultTag, fmt, args);
    }

    /**
     * 设置允许输出的日志级别。
     *
     * @param level 允许输出的日志级别
     */
    public static void setPrintLevel(int level) {
        printLevel = level;
        FVCore.LoggerSetPrintLevelNative(level);
    }

    /**
     * 使用指定标签打印 ERROR 级别的日志。
     *
     * @param tag  日志标签
     * @param fmt  日志格式化字符串
     * @param args 格式化参数
     */
    public static void errorWithTag(String tag, String fmt, Object... args) {
        write(android.util.Log.ERROR, tag, fmt, args);
    }

    /**
     * 使用指定标签打印 WARN 级别的日志。
     *
     * @param tag  日志标签
     * @param fmt  日志格式化字符串
     * @param args 格式化参数
     */
    public static void warnWithTag(String tag, String fmt, Object... args) {
        write(android.util.Log.WARN, tag, fmt, args);
    }

    /**
     * 使用指定标签打印 DEBUG 级别的日志。
     *
     * @param tag  日志标签
     * @param fmt  日志格式化字符串
     * @param args 格式化参数
     */
    public static void debugWithTag(String tag, String fmt, Object... args) {
        write(android.util.Log.DEBUG, tag, fmt, args);
    }

    public static void warn(String fmt, Object... args) {
        write(android.util.Log.WARN, defaultTag, fmt, args);
    }

    public static void log(String fmt, Object... args) {
        write(android.util.Log.DEBUG, defaultTag, fmt, args);
    }

    public static void log(int level, String tag, String message) {
        write(level, tag, message);
    }
}
