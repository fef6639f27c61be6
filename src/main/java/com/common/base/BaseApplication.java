/*
 * Keeps the running Application in a static field so static helpers can reach a context, and
 * initialises the utilcode library with it.
 */
package com.common.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * The application of every app built on this library: it keeps the instance that the helpers
 * (ApiManager, DeviceUtil, SharedPreferencesUtil) reach the context through.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getInstance returns null until the platform has created the
        // application.
        instance = this;
        Utils.init(this);
    }
}
