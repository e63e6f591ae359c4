/*
 * Reads the app's own package data from PackageManager; each getter falls back to a fixed value (0
 * or "") when the lookup fails, so none of them returns null.
 */
package com.lanbelio.client.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version and channel from the package info.
 */
public class AppUtils {

    /**
     * Null when PackageManager does not find the app's own package name; both version getters map
     * that to their defaults.
     */
    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The UMENG_CHANNEL meta-data of the manifest, "" when there is none. */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf keeps a non-text meta-data value usable, so a channel entered as
                // a number, e.g. 3, comes back as "3".
                return String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel
        }
        return "";
    }
}
