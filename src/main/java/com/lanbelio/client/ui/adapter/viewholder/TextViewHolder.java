package com.lanbelio.client.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.lanbelio.client.ui.adapter.CircleViewHolder;

/**
 * A text-only circle post: the shared row with no media area.
 */
public class TextViewHolder extends CircleViewHolder {

    public TextViewHolder(View itemView, CommentChange commentChange, boolean isMy) {
        super(itemView, TYPE_TEXT, commentChange, isMy);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
    }
}
