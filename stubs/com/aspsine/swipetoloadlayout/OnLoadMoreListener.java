// Stand-in for the aspsine pull-to-refresh library's load-more callback (see SwipeToLoadLayout).
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
