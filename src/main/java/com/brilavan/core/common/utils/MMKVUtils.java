/*
 * Every call looks up the private preferences file named mmkv through the Application held by
 * CoreManager, so CoreManager.init must run before any read or write. Writes use apply, which
 * updates memory at once and saves to disk in the background. Reads return the given default when
 * a key is missing.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * The SDK's key-value store. Tencent MMKV is native-only and cannot load on the JVM, so the values
 * are kept in the application's SharedPreferences.
 */
public class MMKVUtils {

    private static SharedPreferences preferences() {
        return CoreManager.getInstance().getApplication().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
