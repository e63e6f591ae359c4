/*
 * Lays out every row of a LinearLayoutListAdapter inside a vertical LinearLayout, building each
 * row once with no view reuse. setAdapter clears the old rows and adds a one-pixel divider before
 * every row but the first, so n rows get n minus one dividers. The divider margins are read at
 * that time, so setMargins must come before setAdapter to take effect.
 */
package com.lanbelio.client.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanbelio.client.ui.adapter.LinearLayoutListAdapter;

/**
 * A vertical list that lays out every row of its LinearLayoutListAdapter at once (it sits inside a
 * scroll view), with a divider between rows inset by setMargins; a row tap goes to the adapter's
 * OnItemClickListener.
 */
public class LinearLayoutForListView extends LinearLayout {

    private int left, top, right, bottom;

    public LinearLayoutForListView(Context context) {
        this(context, null);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setAdapter(final LinearLayoutListAdapter adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                params.setMargins(left, top, right, bottom);
                addView(line, params);
            }
            final int position = i;
            // A null convertView makes the adapter build a fresh row every time.
            final View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is a final copy of the loop index, so each click passes its own
                    // row's index to onRowClick.
                    adapter.onRowClick(LinearLayoutForListView.this, row, position);
                }
            });
            addView(row);
        }
    }
}
