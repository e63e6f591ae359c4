/*
 * Shows short toasts on the application context. It does nothing for an empty message or while no
 * application instance exists, and the resource overload resolves the string and passes it to the
 * text overload.
 */
package com.lanbelio.client.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.lanbelio.client.MainApplication;

/**
 * Short toasts on the application context.
 */
public class ShowUtils {

    public static void toast(String msg) {
        if (TextUtils.isEmpty(msg) || MainApplication.getInstance() == null) {
            return;
        }
        Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        if (MainApplication.getInstance() == null) {
            return;
        }
        toast(MainApplication.getInstance().getString(resId));
    }
}
