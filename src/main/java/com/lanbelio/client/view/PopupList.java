/*
 * Shows a row of operation buttons for a long-pressed chat message. init hooks the ListView's
 * long-press listener. show picks the operations for the message type, builds a dark rounded row
 * of labels with an optional indicator under it, measures it and opens it in a PopupWindow over
 * the list. The position comes from the press point given to setXy, which is used once and then
 * reset, or else from the pressed row. A label tap closes the popup and passes the view, message,
 * operation and position to the listener. init must run before dp2px, sp2px,
 * getDefaultIndicatorView and show, which use its context.
 */
package com.lanbelio.client.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanbelio.client.contacts.adapters.items.Utils;
import com.lanbelio.client.im.model.message.CustomMessage;
import com.lanbelio.client.im.model.message.GroupSystemMessage;
import com.lanbelio.client.im.model.message.GroupTipMessage;
import com.lanbelio.client.im.model.message.Message;
import com.lanbelio.client.im.model.message.TextMessage;
import com.lanbelio.client.im.model.message.VoiceMessage;
import com.lanbelio.client.im.ui.ChatInput;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations of a long-pressed chat message (copy, delete, collect, forward) in a small dark
 * popup above the press point (or the row).
 */
public class PopupList {

    public static final int OPERATION_COPY = 0;
    public static final int OPERATION_DEL = 1;
    public static final int OPERATION_COLLECTION = 2;
    public static final int OPERATION_FORWARD = 3;
    public static final int OPERATION_CORRECTION = 4;

    private Context context;
    private ListView listView;
    private OnPopupListClickListener listener;
    private PopupWindow popupWindow;
    private ChatInput chatInput;
    private float textSize;
    /**
     * Left, top, right and bottom padding of each label, in pixels.
     */
    private int[] textPadding = {30, 20, 30, 20};
    private View indicatorView;
    /**
     * -1 means no press point is known, and show then positions the popup by the row.
     */
    private float rawX = -1, rawY = -1;

    public interface OnPopupListClickListener {
        void onPopupListClick(View contextView, Message message, int operation, int position);
    }

    public void init(Context context, ListView listView, OnPopupListClickListener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        // 14sp turned into pixels for the current display; setTextSize replaces it with a pixel
        // value.
        textSize = sp2px(14);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Message) {
                    // Only Message items get a popup. Returning show's result consumes the press
                    // when a popup opened and lets it through otherwise.
                    return show(view, (Message) item, position);
                }
                return false;
            }
        });
    }

    public void setChatInput(ChatInput chatInput) {
        this.chatInput = chatInput;
    }

    /** Where the finger was pressed (screen coordinates), for the next popup. */
    public void setXy(float rawX, float rawY) {
        this.rawX = rawX;
        this.rawY = rawY;
    }

    public void setTextSize(int px) {
        textSize = px;
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        textPadding = new int[]{left, top, right, bottom};
    }

    public void setIndicatorView(View view) {
        indicatorView = view;
    }

    /** A small block under the popup pointing at the pressed message. */
    public View getDefaultIndicatorView(int width, int height, int color) {
        View view = new View(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        view.setBackground(drawable);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

    private List<Integer> operationsOf(Message message) {
        List<Integer> ops = new ArrayList<>();
        // Group tip and system messages get no operations, so show returns false for them.
        if (message instanceof GroupTipMessage || message instanceof GroupSystemMessage) {
            return ops;
        }
        // The resulting lists: a text message gets copy, delete, collect and forward; a voice
        // message gets delete only; any other message gets delete, collect and forward.
        if (message instanceof TextMessage) {
            ops.add(OPERATION_COPY);
        }
        ops.add(OPERATION_DEL);
        if (!(message instanceof VoiceMessage)) {
            ops.add(OPERATION_COLLECTION);
            ops.add(OPERATION_FORWARD);
        }
        return ops;
    }

    private static String nameOf(int operation) {
        switch (operation) {
            case OPERATION_COPY:
                return "复制";
            case OPERATION_DEL:
                return "删除";
            case OPERATION_COLLECTION:
                return "收藏";
            case OPERATION_FORWARD:
                return "转发";
            default:
                return "批改";
        }
    }

    private boolean show(final View contextView, final Message message, final int position) {
        List<Integer> ops = operationsOf(message);
        // A CustomMessage without a customBean also opens nothing.
        if (ops.isEmpty() || (message instanceof CustomMessage && ((CustomMessage) message).customBean == null)) {
            return false;
        }
        // Any popup still open is closed first, so only one shows at a time.
        hidePopupListWindow();
        if (chatInput != null) {
            Utils.hideSoftInputFrom(context, chatInput);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xff444444);
        bg.setCornerRadius(dp2px(4));
        row.setBackground(bg);
        for (final int op : ops) {
            TextView tv = new TextView(context);
            tv.setText(nameOf(op));
            tv.setTextColor(0xffffffff);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setPadding(textPadding[0], textPadding[1], textPadding[2], textPadding[3]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupListWindow();
                    if (listener != null) {
                        listener.onPopupListClick(contextView, message, op, position);
                    }
                }
            });
            row.addView(tv);
        }
        root.addView(row);
        if (indicatorView != null) {
            // A View can have only one parent, so the indicator is detached from the previous
            // popup's layout before it is added again.
            if (indicatorView.getParent() != null) {
                ((ViewGroup) indicatorView.getParent()).removeView(indicatorView);
            }
            root.addView(indicatorView);
        }
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, so only the dark rounded row and the indicator are visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // Measured at its natural size before showing, because the offsets below need its width
        // and height.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x, y;
        if (rawX >= 0 && rawY >= 0) {
            // Centred on the finger with its bottom edge at the finger. A press at 500,800 with a
            // 300 by 120 popup gives x 350 and y 680.
            x = (int) rawX - root.getMeasuredWidth() / 2;
            y = (int) rawY - root.getMeasuredHeight();
        } else {
            int[] location = new int[2];
            contextView.getLocationOnScreen(location);
            // Without a press point, the popup is centred over the row and sits just above the
            // row's top edge.
            x = location[0] + (contextView.getWidth() - root.getMeasuredWidth()) / 2;
            y = location[1] - root.getMeasuredHeight();
        }
        // Negative offsets are clamped to 0, so a press near the left or top edge keeps the popup
        // on screen on that side.
        popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, Math.max(x, 0), Math.max(y, 0));
        // The press point is used once; a later long press without a new setXy falls back to the
        // row position.
        rawX = rawY = -1;
        return true;
    }

    public void hidePopupListWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the popup was already dismissed, so later calls see no popup.
        popupWindow = null;
    }

    public int dp2px(int dp) {
        // The result is truncated toward zero; 3dp at a density of 2.75 gives 8.25, returned as 8
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
