// Stand-in for the aspsine pull-to-refresh library's refresh callback (see SwipeToLoadLayout).
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
