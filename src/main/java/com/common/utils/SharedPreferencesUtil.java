/*
 * Lazily created singleton over one private preferences file named common_sp, opened through the
 * application instance, offering string get and put.
 */
package com.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.base.BaseApplication;

public class SharedPreferencesUtil {

    private static final String NAME = "common_sp";
    private static SharedPreferencesUtil instance;
    private final SharedPreferences preferences;

    private SharedPreferencesUtil() {
        // Needs BaseApplication.onCreate to have run; before that, getInstance there returns null
        // and this throws.
        preferences = BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key returns this default, never null.
        return preferences.getString(key, "");
    }

    public void putStringValue(String key, String value) {
        // apply writes to disk in the background; getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
