/*
 * The constructor builds a horizontal row of three equal-width text buttons, with one ActionItem
 * per title in mActionItems and one TextView at the same index in itemViews. Callers change an
 * item's mTitle through getmActionItems, then call update to copy the titles into the views.
 * showPopupWindow toggles: it closes a bar that is showing, and otherwise places the bar so its
 * right edge meets the anchor's left edge, centred vertically on the anchor. A tap closes the bar
 * before passing the item and its index to the listener.
 */
package com.lanbelio.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.ActionItem;
import com.lanbelio.client.util.Dimensions;

import java.util.ArrayList;

/**
 * The action bar of a circle post, shown left of its button: 赞 (or 取消), 转发, 评论, in that
 * order; a tap reports the item and its index and closes the bar.
 */
public class SnsPopupWindow extends PopupWindow {

    /**
     * Index i here matches index i in itemViews and the position reported on a tap; update relies
     * on both lists having the same length.
     */
    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private final ArrayList<TextView> itemViews = new ArrayList<>();
    /**
     * While null, a tap only closes the bar.
     */
    private OnItemClickListener mItemClickListener;
    private final int[] mLocation = new int[2];

    public SnsPopupWindow(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.parseColor("#4C5154"));
        String[] titles = {"赞", "转发", "评论"};
        for (int i = 0; i < titles.length; i++) {
            mActionItems.add(new ActionItem(titles[i]));
            // A final copy of i for the click handler; for example, a tap on 转发 reports 1.
            final int position = i;
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setText(titles[i]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(mActionItems.get(position), position);
                    }
                }
            });
            // Width 0 with weight 1 splits the 180 dp bar into three equal parts.
            layout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            itemViews.add(textView);
        }
        setContentView(layout);
        setWidth(Dimensions.dip2px(context, 180));
        setHeight(Dimensions.dip2px(context, 39));
        // Focusable and outside-touchable let a touch outside the bar close it. The transparent
        // ColorDrawable gives the window the background that PopupWindow uses to handle those
        // touches.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.social_pop_anim);
    }

    public ArrayList<ActionItem> getmActionItems() {
        return mActionItems;
    }

    public void setmItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Shows the items' current titles (the first one changes between 赞 and 取消).
     */
    @Override
    public void update() {
        // mTitle is read at the time of the call, so title changes made through getmActionItems
        // only show after update.
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setText(mActionItems.get(i).mTitle);
        }
        super.update();
    }

    public void showPopupWindow(View parent) {
        // A second tap on the anchor while the bar is up closes it rather than showing it again.
        if (isShowing()) {
            dismiss();
            return;
        }
        parent.getLocationOnScreen(mLocation);
        // Example at density 2: the bar is 360 x 78 px. For an anchor at (600, 1000) that is 30 px
        // tall, x = 600 − 360 = 240 and y = 1000 − (78 − 30) / 2 = 976, using integer division.
        showAtLocation(parent, Gravity.NO_GRAVITY, mLocation[0] - getWidth(), mLocation[1] - (getHeight() - parent.getHeight()) / 2);
    }

    public interface OnItemClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
