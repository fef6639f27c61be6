/*
 * Logging wrappers switched at runtime by a static flag rather than by the build type; output
 * stays on until initParam(true) is called.
 */
package com.jalnedex.vmossocket.util;

import android.util.Log;

/**
 * 日志输出，initParam(true) 关闭日志
 */
public class LogUtils {
    private static final String TAG = "vmossocket";
    private static boolean isShowLog = true;

    public static void initParam(boolean isClose) {
        isShowLog = !isClose;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * Only d takes a caller's tag; e and v always log under the fixed tag.
     */
    public static void d(String tag, String msg) {
        if (isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isShowLog) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isShowLog) {
            Log.v(TAG, msg);
        }
    }
}
