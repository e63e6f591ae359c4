/*
 * A horizontal bottom tab bar with one equally weighted tab_item per label from a string array.
 * Icons, labels, badge counters, red dots and tab roots are kept in parallel lists indexed by tab
 * position, and the public setters update those entries by index. A tap is reported to
 * OnTabSelectedListener, with a quick repeat on the same tab also reported as a double tap, and
 * every tab is then restyled through setTabBarDisplay. Both init and setTabBarDisplay index
 * mDrawableIds, so the label array must have exactly four entries.
 */
package com.lanbelio.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.util.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页菜单框架
 *
 */

public class TabWidget extends LinearLayout {

	private static final String tag = "MyTabWidget";
	private static final int MAX_COUNT = 99;
    /**
     * Holds one icon per tab position; its length also bounds the loop in setTabBarDisplay.
     */
    private int[] mDrawableIds = {
    		   R.drawable.main_tab_official,R.drawable.main_tab_home,
    		   R.drawable.main_tab_found,R.drawable.main_tab_user
    };
    
    private List<CheckedTextView> mCheckedTVs = new ArrayList<CheckedTextView>();
    private List<CheckBox> mCheckBoxes = new ArrayList<CheckBox>();
    private List<View> mTabViews = new ArrayList<View>();
    private List<TextView> mTextViews = new ArrayList<TextView>();
    private List<ImageView> mPointViews = new ArrayList<ImageView>();
    private CharSequence[] mLabels; 
	public TabWidget(Context context) {
		super(context);
		init(context);
	}

	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * The tab of the previous tap, starting at 0. Together with the two tap times, it detects
	 * double taps.
	 */
	private int mCurIndex;
	private long mCurTime;
	private long mLastTime;
	private OnTabSelectedListener mTabListener;
	/**
	 * 初始化菜单
	 * 
	 * @param context
	 */
	private void init(final Context context) {
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.common_btn_selector);
		mLabels = this.getResources().getStringArray(R.array.main_tab_name);
		// Label 1 is overwritten, so the array needs at least two entries. A non-empty
		// GlobalConstants.chatName takes precedence over the string resource.
		if(TextUtils.isEmpty(GlobalConstants.chatName)) {
			mLabels[1] = this.getResources().getString(R.string.tab_conversition);
		}else {
			mLabels[1] = GlobalConstants.chatName;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		for (int i = 0, size = mLabels.length; i < size; i++) {
			View view = inflater.inflate(R.layout.tab_item, null);
			// 显示图标
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.tab_item_img);
			checkBox.setBackgroundResource(mDrawableIds[i]);
			// 显示 标题
			CheckedTextView textView = (CheckedTextView)view.findViewById(R.id.item_name);
			textView.setText(mLabels[i]);
			
			TextView textView_num = (TextView)view.findViewById(R.id.message_item_new_cnt);
			textView_num.setText("");
			
			ImageView ivPointView = (ImageView) view.findViewById(R.id.tab_item_point);
			mPointViews.add(ivPointView);
			addView(view, params);
			
			// 保存以下数据
			mCheckedTVs.add(textView);
			mCheckBoxes.add(checkBox);
			mTabViews.add(view);
			mTextViews.add(textView_num);
			// Copied to a final local so each click handler keeps its own tab position.
			final int index = i;
			// 设置点击事件
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// mCurTime starts at 0, so the first tap never counts as a double. For
					// example, tapping tab 2 at 1000 ms and again at 1300 ms gives 300 < 500,
					// which fires onDoubleSelected and then onTabSelected. A tab 1 tap followed
					// quickly by a tab 2 tap is not a double, because mCurIndex differs.
					mLastTime = mCurTime;
					mCurTime = System.currentTimeMillis();
					if (mCurIndex == index && (mCurTime - mLastTime) < 500 && mTabListener != null) {
						mTabListener.onDoubleSelected(index);
					}
					if(mTabListener != null) {
						mTabListener.onTabSelected(index);
					}
					mCurIndex = index;
					setTabBarDisplay(context, index);
				}
			});
		}
	}
	public void setIndicateDisplay(Context context, int index, boolean display, long tips) {
		int count = mTextViews.size();

		// Indexes past the last tab are ignored.
		if (count > index) {
			TextView indicate = mTextViews.get(index);
			// Counts above MAX_COUNT show as "99+" on point2, counts from 10 to 99 show the number
			// on point2, and lower counts use point1. For example, 150 gives "99+", 42 gives "42"
			// and 3 gives "3".
			if (tips > MAX_COUNT) {
				indicate.setText(MAX_COUNT + "+");
				indicate.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.point2));
			} else if (tips > 9) {
				indicate.setText(tips + "");
				indicate.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.point2));
			} else {
				indicate.setText(tips + "");
				indicate.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.point1));
			}
			indicate.setVisibility(display ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setIndicateDisplay(Context context, int index, boolean display) {
		int count = mTextViews.size();

		if (count > index) {
			TextView indicate = mTextViews.get(index);
			// Without a count, the badge is shown empty on the point1 background.
			indicate.setText("");
			indicate.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.point1));
			indicate.setVisibility(display ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Controls the separate tab_item_point image, independently of the counter badge; out-of-range
	 * indexes are ignored.
	 */
	public void setRedPonitDisplay(int index, boolean display) {
		int pointCount = mPointViews.size();
		if (pointCount > index) {
			ImageView ivPointView = mPointViews.get(index);
			ivPointView.setVisibility(display?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * 显示
	 * 
	 * @param context
	 * @param index
	 */
	public void setTabBarDisplay(Context context, int index) {
		// 更新各tab的选中状态
		for (int i = 0, size = mDrawableIds.length; i < size; i++) {
			// Every tab is restyled, so exactly one ends up checked. An index outside 0 to 3
			// unchecks all of them.
			if (i == index) {
				mCheckBoxes.get(i).setChecked(true);
				mCheckedTVs.get(i).setChecked(true);
				mCheckedTVs.get(i).setTextColor(Color.rgb(50, 190, 120));
			} else {
				mCheckBoxes.get(i).setChecked(false);
				mCheckedTVs.get(i).setChecked(false);
				mCheckedTVs.get(i).setTextColor(Color.rgb(128, 128, 128));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		// A spec size counts only in EXACTLY mode; otherwise it becomes 0 so the max below falls
		// back to super's measured width and the background's intrinsic height, ignoring the
		// children's heights. For example, wrap_content with a 120px background gives a height of
		// 120, while an exact 150px gives 150.
		if (widthMode != View.MeasureSpec.EXACTLY) {
			widthSize = 0;
		}
		if (heightMode != View.MeasureSpec.EXACTLY) {
			heightSize = 0;
		}
		int width = Math.max(getMeasuredWidth(), widthSize);
		int height = Math.max(getBackground().getIntrinsicHeight(), heightSize);
		setMeasuredDimension(width, height);
	}
	
	
	public void setOnTabSelectedListener(OnTabSelectedListener l) {
		mTabListener = l;
	}
	
	public interface OnTabSelectedListener {
		void onTabSelected(int tabIndex);
		void onDoubleSelected(int tabIndex);
	}
}
