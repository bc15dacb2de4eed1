/*
 * Static bridge to the native fvcore library: it loads the library by name and exposes its build
 * version and logger (print level, write, flush).
 */
package com.garralia.android.fvcore;

public abstract class FVCore
{
    /** True once libfvcore is loaded; set by the application. */
    public static boolean nativeLoaded;

    public static void loadNativeLibrary() {
        System.loadLibrary("fvcore");
    }

    public static native String BuildVersion();
    public static native void LoggerSetPrintLevelNative(int level);
    public static native void LoggerWrite(int logLevelInt, String tag, String message);
    public static native void LoggerFlush();
}
