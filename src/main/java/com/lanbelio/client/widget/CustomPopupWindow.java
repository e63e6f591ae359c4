package com.lanbelio.client.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup menu that drops down from the view it is made for.
 */
public class CustomPopupWindow extends PopupWindow {
    private final View anchor;

    public CustomPopupWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows the content below the anchor view, moved by the offsets. */
    public void showDropDown(int xoff, int yoff) {
        if (isShowing()) {
            dismiss();
            return;
        }
        showAsDropDown(anchor, xoff, yoff);
    }
}
