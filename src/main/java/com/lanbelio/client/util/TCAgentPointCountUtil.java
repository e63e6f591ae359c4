package com.lanbelio.client.util;

import android.util.Log;

/**
 * Stand-in for the analytics service's event counter: it only logs the event name.
 */
public class TCAgentPointCountUtil {
    private static final String TAG = "TCAgent";

    public static void count(String event) {
        Log.i(TAG, "event " + event);
    }
}
