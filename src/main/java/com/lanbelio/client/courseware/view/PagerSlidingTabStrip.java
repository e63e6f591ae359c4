/*
 * Lays out text tabs in a LinearLayout inside a horizontal scroll view and draws the strip's lines
 * itself. setTabs rebuilds the tabs and selects the first one; a tap records that tab as selected,
 * restyles every tab and then calls the listener. updateTabStyles applies size, colours and
 * background to all tabs and invalidates. onDraw paints the underline across the row, a divider at
 * the right edge of each tab but the last, and the indicator under the selected tab. Each setter
 * changes one style value and redraws.
 */
package com.lanbelio.client.courseware.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of text tabs; a tap selects the tab and reports it. The selected tab gets the
 * selected text colour and the indicator under it, the row an underline, the tabs dividers.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void OnTabClick(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into tabsContainer's children; onDraw skips the indicator when there is no child at
     * this index.
     */
    private int selected;
    private int indicatorColor = 0xff32be78;
    private int underlineColor = 0x1a000000;
    private int dividerColor = 0x1a000000;
    private int indicatorHeight = 4;
    private int underlineHeight = 2;
    /**
     * Kept in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a second time.
     */
    private int textSize;
    private int textColor = 0xff666666;
    private int selectedTextColor = 0xff32be78;
    private int tabBackground = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        // Needed for onDraw to run, since a ViewGroup skips its own drawing by default.
        setWillNotDraw(false);
        // The default of 14sp is converted to pixels with the screen's metrics.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabs(String[] titles, final OnTabClickListener listener) {
        tabsContainer.removeAllViews();
        selected = 0;
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The styles are updated before the listener runs, so the tapped tab is
                    // already highlighted when the listener is called.
                    selected = position;
                    updateTabStyles();
                    if (listener != null) {
                        listener.OnTabClick(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selected ? selectedTextColor : textColor);
            tab.setBackgroundColor(tabBackground);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the tab row's width, which can be wider than the view when the tabs
        // scroll.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            // Each divider is 1px wide and covers the middle half of the height; e.g. at height 40
            // it runs from y 10 to 30.
            canvas.drawRect(tab.getRight() - 1, height / 4, tab.getRight(), height * 3 / 4, paint);
        }
        // getChildAt returns null for an index with no child, e.g. after setTabs with no titles.
        View current = tabsContainer.getChildAt(selected);
        if (current != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(current.getLeft(), height - indicatorHeight, current.getRight(), height, paint);
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Heights are in pixels and measured up from the bottom edge.
     */
    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /**
     * Takes pixels, not sp.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTabBackground(int tabBackground) {
        this.tabBackground = tabBackground;
        updateTabStyles();
    }
}
