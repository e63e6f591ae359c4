/*
 * builder() builds the sheet from plain views: a vertical column of items above a separate cancel
 * row, inside a Dialog whose window sits at the bottom left. builder must run before any other
 * method, because it creates dialog and items, which the setters, addSheetItem, show and dismiss
 * all use. Each addSheetItem call appends a row whose click closes the dialog and then passes the
 * row's number to its listener. setTitle puts a grey row at the top of the column. The row helper
 * gives every row a white background and centred text.
 */
package com.lanbelio.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.util.Dimensions;

/**
 * A sheet of choices at the bottom of the screen with a cancel row. Items are numbered from 1 in
 * the order they are added: new ActionSheetDialog(ctx).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * Each constant holds a hex colour string, which row parses.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    private final Context context;
    /**
     * Stays null until builder runs, as does items.
     */
    private Dialog dialog;
    private LinearLayout items;
    /**
     * The number of rows added on this instance; after the increment in addSheetItem, it is the
     * number the new row reports.
     */
    private int count;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This background shows through the 1 px margins between item rows and the 8 dp margin
        // above cancel, and that is what draws the gaps between the white rows.
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        root.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = row("取消", SheetItemColor.Blue);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel row only closes the sheet; no listener is called.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dip2px(context, 48));
        lp.topMargin = Dimensions.dip2px(context, 8);
        root.addView(cancel, lp);

        dialog = new Dialog(context, R.style.TransDialogStyle);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom-left gravity with x and y of 0 pins the sheet to the bottom edge, as wide as
            // Dimensions.getWidth returns. If the window is null, this placement is skipped.
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = Dimensions.getWidth(context);
            window.setAttributes(params);
        }
        return this;
    }

    private TextView row(String text, SheetItemColor color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // A null colour falls back to Blue.
        tv.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).getColor()));
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    public ActionSheetDialog setTitle(String title) {
        TextView tv = row(title, SheetItemColor.Blue);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Index 0 puts the title above any rows already added, and it is not counted in count, so
        // item numbers do not change. If items were added first, the first item keeps its 0 margin
        // and no gap shows under the title.
        items.addView(tv, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dip2px(context, 44)));
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds a row; its listener gets the row's number, counted from 1. */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment: the first row reports 1 and the second reports 2. Neither the title nor
        // the cancel row is counted.
        final int which = ++count;
        TextView tv = row(text, color);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs; with a null listener, the click only
                // closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dip2px(context, 48));
        // The first child of the column gets no top margin; each later row gets 1 px, through
        // which the root background shows as a divider.
        lp.topMargin = items.getChildCount() > 0 ? 1 : 0;
        items.addView(tv, lp);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
