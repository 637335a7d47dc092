/*
 * Thin wrappers over android.util.Log that log only when isLoggable allows it. Each level has a
 * plain overload and a Throwable overload.
 */
package com.brinoza.preciosclaros.common.util;

import android.util.Log;

import com.brinoza.preciosclaros.BuildConfig;

public class LogUtils {

    private static final boolean USE_IS_LOGGABLE = false;

    private LogUtils() { }

    /**
     * Ignores both tag and level: every call logs in debug builds and nothing logs in release
     * builds. Per-tag log levels set on the device therefore have no effect here.
     */
    public static boolean isLoggable(String tag, int level) {
        return BuildConfig.DEBUG;
    }

    /**
     * Every wrapper shares this one gate, so changing isLoggable changes the behaviour of all
     * levels at once.
     */
    public static void d(String tag, String msg) {
        if (LogUtils.isLoggable(tag, Log.DEBUG))
            Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LogUtils.isLoggable(tag, Log.DEBUG))
            Log.d(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        if (LogUtils.isLoggable(tag, Log.VERBOSE))
            Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (LogUtils.isLoggable(tag, Log.VERBOSE))
            Log.v(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (LogUtils.isLoggable(tag, Log.INFO))
            Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LogUtils.isLoggable(tag, Log.INFO))
            Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (LogUtils.isLoggable(tag, Log.WARN))
            Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LogUtils.isLoggable(tag, Log.WARN))
            Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (LogUtils.isLoggable(tag, Log.ERROR))
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LogUtils.isLoggable(tag, Log.ERROR))
            Log.e(tag, msg, tr);
    }

}
