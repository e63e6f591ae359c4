/*
 * Holds a static helper that hides the soft keyboard for the window of a given view.
 */
package com.lanbelio.client.contacts.adapters.items;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view helpers of the contact and chat screens.
 */
public class Utils {

    public static void hideSoftInputFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the view is null or no input manager is available.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
