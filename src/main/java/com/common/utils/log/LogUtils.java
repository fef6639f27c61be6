/*
 * Static wrappers over android.util.Log that write only when the library's BuildConfig.DEBUG is
 * true. d always uses the fixed tag, while e and i can take one.
 */
package com.common.utils.log;

import android.util.Log;

import com.common.BuildConfig;

/**
 * Log output, debug builds only.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        if (BuildConfig.DEBUG) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, msg);
    }
}
