/*
 * Tagged debug logging that writes nothing unless the library's BuildConfig.DEBUG is true.
 */
package com.common.utils.log;

import android.util.Log;

import com.common.BuildConfig;

/**
 * Debug log of the socket and settings code, debug builds only.
 */
public class DBLogUtil {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, msg);
    }
}
