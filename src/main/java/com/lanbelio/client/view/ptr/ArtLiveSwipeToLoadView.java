package com.lanbelio.client.view.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * The app's pull-to-refresh and load-more list frame (layouts name it); all behaviour is
 * SwipeToLoadLayout's.
 */
public class ArtLiveSwipeToLoadView extends SwipeToLoadLayout {

    public ArtLiveSwipeToLoadView(Context context) {
        super(context);
    }

    public ArtLiveSwipeToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtLiveSwipeToLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
