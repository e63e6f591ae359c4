package com.lanbelio.client.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Small Android helpers.
 */
public class Androids {

    /** Puts the text on the clipboard and toasts the given hint. */
    public static void copyToClipBoard(Context context, String text, String toast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ShowUtils.toast(toast);
    }
}
