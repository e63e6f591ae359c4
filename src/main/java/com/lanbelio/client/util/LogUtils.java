/*
 * Lazily created singleton, built on first use through the holder class, that writes info-level
 * messages under one fixed log tag.
 */
package com.lanbelio.client.util;

import android.util.Log;

public class LogUtils {
    public static final String LOG_TAG = "FANGKAIJIN";

    private LogUtils() {

    }

    public final static LogUtils getInstance() {
        return Holder.instance;
    }

    private final static class Holder {
        private final static LogUtils instance = new LogUtils();
    }

    public void logInfo(String msg) {
        Log.i(LOG_TAG, msg);
    }
}
