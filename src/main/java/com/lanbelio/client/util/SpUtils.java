/*
 * Reads and writes one private SharedPreferences file, FILE_NAME, looked up through the
 * application instance on every call. Writes use apply, so the value is readable at once while the
 * disk write happens in the background. The put overloads only forward to putString and putLong.
 */
package com.lanbelio.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanbelio.client.MainApplication;

/**
 * The app's SharedPreferences (one file), read and written by key.
 */
public class SpUtils {
    public static final String FILE_NAME = "artstudio_prefs";

    private static SharedPreferences sp() {
        return MainApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    /** Removes every stored value (logout). */
    public static void clear(Activity activity) {
        // Opens the same FILE_NAME through the given activity, so it empties the file that the
        // getters and setters use.
        activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
