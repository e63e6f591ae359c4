// Stand-in for the aspsine pull-to-refresh layout (not served): a ViewGroup around one target view
// (its only child, or its middle child when a header and a footer view are given too).
// setRefreshing(true), or pulling down while the target is at its top, fires onRefresh;
// setLoadingMore(true), pulling up at the bottom, or a scroll of the target that stops at its end
// fires onLoadMore, unless load-more is disabled. setRefreshing(false) / setLoadingMore(false) end
// the states; neither fires while the other is running.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class SwipeToLoadLayout extends ViewGroup {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private final float trigger;
    private float downY;
    /** +1 pulling down at the top, -1 pulling up at the bottom, 0 none. */
    private int pull;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        loadMoreListener = l;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** true starts a refresh (fires onRefresh once), false ends it. */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            this.refreshing = false;
            return;
        }
        if (this.refreshing || loadingMore || !refreshEnabled) return;
        this.refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh();
    }

    /** true starts loading more (fires onLoadMore once) unless load-more is off; false ends it. */
    public void setLoadingMore(boolean loadingMore) {
        if (!loadingMore) {
            this.loadingMore = false;
            return;
        }
        if (this.loadingMore || refreshing || !loadMoreEnabled) return;
        this.loadingMore = true;
        if (loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    /**
     * This stub picks the target by child position (the middle of three, else the first). The
     * library's layout instead finds its header, target and footer by the ids
     * swipe_refresh_header, swipe_target and swipe_load_more_footer.
     */
    public View getTargetView() {
        int n = getChildCount();
        return n == 0 ? null : getChildAt(n >= 3 ? 1 : 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View t = getTargetView();
        // the lists to watch: the target, or the lists directly inside a target layout
        java.util.List<View> lists = new java.util.ArrayList<>();
        // This stub hooks the lists' scroll listeners itself, so that a scroll stopping at the end
        // starts loading more; the library leaves that to the app. For an AbsListView,
        // setOnScrollListener replaces any listener it already had.
        if (t instanceof ViewGroup && !(t instanceof RecyclerView) && !(t instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) t).getChildCount(); i++) lists.add(((ViewGroup) t).getChildAt(i));
        } else {
            lists.add(t);
        }
        for (View l : lists) {
            if (l instanceof RecyclerView) {
                ((RecyclerView) l).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int state) {
                        if (state == RecyclerView.SCROLL_STATE_IDLE) reachedEnd(rv);
                    }
                });
            } else if (l instanceof AbsListView) {
                ((AbsListView) l).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int state) {
                        if (state == SCROLL_STATE_IDLE) reachedEnd(view);
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                    }
                });
            }
        }
    }

    private void reachedEnd(View list) {
        if (list.canScrollVertically(-1) && !list.canScrollVertically(1)) setLoadingMore(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c == getTargetView()) {
                c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            } else {
                measureChild(c, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        View target = getTargetView();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c == target) {
                c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
            } else if (i == 0) { // header: above the top, shown as the target moves down
                c.layout(left, top - c.getMeasuredHeight(), left + c.getMeasuredWidth(), top);
            } else { // footer: below the bottom
                int bottom = b - t - getPaddingBottom();
                c.layout(left, bottom, left + c.getMeasuredWidth(), bottom + c.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View t = getTargetView();
        if (t == null || refreshing || loadingMore) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshEnabled && !t.canScrollVertically(-1)) pull = 1;
                else if (dy < -touchSlop && loadMoreEnabled && !t.canScrollVertically(1)) pull = -1;
                return pull != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View t = getTargetView();
        if (t == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (pull == 0) {
                    if (dy > touchSlop && refreshEnabled && !t.canScrollVertically(-1)) pull = 1;
                    else if (dy < -touchSlop && loadMoreEnabled && !t.canScrollVertically(1)) pull = -1;
                }
                if (pull != 0) move(pull > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float dy = ev.getY() - downY;
                int p = pull;
                pull = 0;
                move(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (p > 0 && dy / 2 >= trigger) setRefreshing(true);
                    else if (p < 0 && -dy / 2 >= trigger) setLoadingMore(true);
                }
                return true;
            }
            default:
                return true;
        }
    }

    /** Shifts every child by the pull distance (header and footer slide in with the target). */
    private void move(float y) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(y);
    }
}
