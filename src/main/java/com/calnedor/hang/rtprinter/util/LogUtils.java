/*
 * Routes verbose, debug and info output through android.util.Log only while the static switch
 * isDebug is on; logi is just another name for i.
 */
package com.calnedor.hang.rtprinter.util;

import android.util.Log;

/**
 * Log output that can be switched off in one place.
 */
public class LogUtils {

    /**
     * Public and mutable, so setting it false at run time silences every later call.
     */
    public static boolean isDebug = true;

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    public static void logi(String tag, String msg) {
        i(tag, msg);
    }
}
