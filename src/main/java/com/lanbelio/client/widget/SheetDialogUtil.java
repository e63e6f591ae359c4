package com.lanbelio.client.widget;

import android.content.Context;

/**
 * Shows a bottom sheet of the given choices; the listener gets the chosen one's number from 1.
 */
public class SheetDialogUtil {

    public static void showActionSheetDialog(Context context, String[] items, ActionSheetDialog.OnSheetItemClickListener listener) {
        ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        for (String item : items) {
            dialog.addSheetItem(item, ActionSheetDialog.SheetItemColor.Blue, listener);
        }
        dialog.show();
    }
}
