/*
 * builder() creates the view tree: hidden title and message views, a divider line, and an empty
 * horizontal row for buttons, all on a rounded white background. It puts them in a Dialog sized to
 * 0.8 of the width Dimensions.getWidth returns. builder must be called first, since every other
 * method uses the fields it sets. setTitle and setMsg show their view only for non-empty text. The
 * button setters create or reuse a TextView but do not place it; show lays out the buttons, with
 * the negative one on the left and the positive one on the right.
 */
package com.lanbelio.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.util.Dimensions;

/**
 * The app's confirm dialog: new AlertDialog(ctx).builder().setTitle().setMsg()
 * .setNegativeButton(text, l).setPositiveButton(text, l).show(). A button closes the dialog, then
 * runs its listener; with no button set, an "确定" closes it.
 */
public class AlertDialog {
    /**
     * All view fields below are set by builder, except negBtn and posBtn, which stay null until
     * their setter is called and are then kept across show calls.
     */
    private final Context context;
    private Dialog dialog;
    private TextView titleTV;
    private TextView msgTV;
    private LinearLayout buttons;
    private TextView negBtn;
    private TextView posBtn;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        int pad = Dimensions.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Dimensions.dip2px(context, 8));
        root.setBackgroundDrawable(bg);

        titleTV = new TextView(context);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTV.setTextColor(Color.BLACK);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setPadding(pad, pad, pad, 0);
        // The title and message start hidden, so one that is never set takes no space.
        titleTV.setVisibility(View.GONE);
        root.addView(titleTV);

        msgTV = new TextView(context);
        msgTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msgTV.setTextColor(Color.parseColor("#333333"));
        msgTV.setGravity(Gravity.CENTER);
        msgTV.setPadding(pad, pad, pad, pad);
        msgTV.setVisibility(View.GONE);
        root.addView(msgTV);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dip2px(context, 46)));

        dialog = new Dialog(context, R.style.TransDialogStyle);
        // Example: if Dimensions.getWidth returns 1080, the content is (int) 864.0 = 864 px wide.
        dialog.setContentView(root, new ViewGroup.LayoutParams((int) (Dimensions.getWidth(context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleTV.setText(title);
        // Null or empty text hides the view, but the text is still set.
        titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgTV.setText(msg);
        msgTV.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        posBtn = button(posBtn, text, "#037BFF", listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        negBtn = button(negBtn, text, "#666666", listener);
        return this;
    }

    private TextView button(TextView old, String text, String color, final View.OnClickListener listener) {
        // Calling a setter again reuses the same TextView and replaces its text, colour and click
        // listener, so only the last listener runs.
        TextView btn = old != null ? old : new TextView(context);
        // Null or empty text falls back to "确定".
        btn.setText(TextUtils.isEmpty(text) ? "确定" : text);
        btn.setTextColor(Color.parseColor(color));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the caller's listener runs; the listener receives the
                // button view.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return btn;
    }

    public void show() {
        // With no button set, a positive "确定" button that only closes the dialog is added.
        if (posBtn == null && negBtn == null) {
            setPositiveButton("确定", null);
        }
        // Clearing first lets show be called again: re-adding views that still had a parent would
        // throw.
        buttons.removeAllViews();
        // Each button gets width 0 and weight 1, so two buttons split the row in half and a single
        // button fills it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        if (negBtn != null) {
            buttons.addView(negBtn, lp);
        }
        if (posBtn != null) {
            buttons.addView(posBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
