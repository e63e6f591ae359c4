/*
 * Tracks a single ProgressDialog in a static field. Each show first dismisses the previous dialog,
 * and dismiss clears the field, so at most one loading dialog is held at a time.
 */
package com.lanbelio.client.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog shown over a screen while work runs.
 */
public class DialogHelper {
    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog(Activity activity) {
        showLoadingDialog(activity, "加载中...", true);
    }

    public static void showLoadingDialog(Activity activity, String msg, boolean cancelable) {
        dismissLoadingDialog();
        // A null or finishing activity cannot host a window, so only the dismissal above takes
        // effect.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        // cancelable governs the back key only; a touch outside the dialog never closes it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (RuntimeException e) {
                // the window is already gone with its activity
            }
            loadingDialog = null;
        }
    }
}
