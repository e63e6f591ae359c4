/*
 * A small popup holding one tappable row that toggles whether an item is pinned. The caller sets
 * the pinned state with setTop, which relabels the row, and registers a listener. showPopupWindow
 * shows the popup beside an anchor view, or hides it if it is already open. Tapping the row closes
 * the popup and reports the current pinned state.
 */
package com.lanbelio.client.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.util.Dimensions;

public class TopPopupWindow extends PopupWindow implements View.OnClickListener {

	private Context context;
	private LinearLayout topPopL;
	private TextView topPopText;
	private boolean isTop;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private OnTopItemClickListener mItemClickListener;

	public TopPopupWindow(Context context) {
		this.context = context;

		View mView = LayoutInflater.from(context).inflate(
				R.layout.top_sns_popupwindow, null);
		topPopL = (LinearLayout) mView.findViewById(R.id.topPopL);
		topPopText = (TextView) mView.findViewById(R.id.topPopText);
		topPopL.setOnClickListener(this);

		setContentView(mView);
		// The size is fixed in dp and converted to pixels through Dimensions.dip2px.
		setWidth(Dimensions.dip2px(context, 150));
		setHeight(Dimensions.dip2px(context, 39));
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		ColorDrawable dw = new ColorDrawable(0000000000);
		setBackgroundDrawable(dw);

		// 动画效果
		setAnimationStyle(R.style.social_pop_anim);
	}

	/**
	 * 菜单item监听事件
	 * 
	 * @param listener
	 */
	public void setmItemClickListener(OnTopItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
		if (topPopText != null) {
			if (!isTop)
				topPopText.setText("置顶此条朋友圈");
			else
				topPopText.setText("取消置顶此条朋友圈");
		}

	}

	public void showPopupWindow(View view) {
		view.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
				mLocation[1] + view.getHeight());

		// Works as a toggle, so a call while the popup is open dismisses it. The left edge is
		// placed the anchor's width plus 30dp to the left of the anchor, level with its bottom.
		// For example, anchor x=600, width 100 and 90px for the 30dp give x = 600 - 190 = 410.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAtLocation(view, Gravity.NO_GRAVITY, mLocation[0]-(view.getWidth()+Dimensions.dip2px(context, 30)), mLocation[1]
					+ view.getHeight());
		} else {
			this.dismiss();
		}
	}

	public static interface OnTopItemClickListener {
		public void onItemClick(boolean isTop);
	}

	@Override
	public void onClick(View view) {
		dismiss();
		switch (view.getId()) {
		// The popup is dismissed before the listener is notified. The listener must already be
		// set, and it receives the state as stored, not flipped.
		case R.id.topPopL:
			mItemClickListener.onItemClick(isTop());
			break;
		}

	}
}
