/*
 * Reads and writes single long values in a private SharedPreferences file chosen per call;
 * writeLong saves with apply, so the disk write happens later while a following readLong already
 * sees the new value.
 */
package com.lanbelio.client.upgrade;

import android.content.Context;

/**
 * Values kept in a named preference file.
 */
public class PreferenceHelper {

    public static long readLong(Context context, String fileName, String key, long defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void writeLong(Context context, String fileName, String key, long value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
