/*
 * Loads a paged list into the caller's datas list and adapter and keeps a swipe-to-load view in
 * step. init wires the view's refresh and load-more gestures to refresh and loadMore, so it must
 * run before startLoad. Both go through load, which cancels any request in flight, asks getApi for
 * one page and then, on the main thread, either replaces or extends datas depending on loadSort.
 * An empty page marks the end, and load more stays disabled after that until the next refresh.
 */
package com.lanbelio.client.courseware.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.lanbelio.client.view.ptr.ArtLiveSwipeToLoadView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pages a list from the server into datas: the first page on start and on refresh (loadSort 1),
 * the next one on load more (loadSort 2) until the last page, with the loading and empty views.
 * R is the answer of one page, T an item of the list.
 */
public abstract class PageLoader<R, T> {
    public static final int LOAD_REFRESH = 1;
    public static final int LOAD_MORE = 2;
    public static final int PAGE_SIZE = 20;

    /**
     * Tells onNext whether to clear datas first; it is set just before each load, so it matches
     * the latest request.
     */
    protected int loadSort = LOAD_REFRESH;
    private boolean lastPage;
    /**
     * Number of the first page the server expects; refresh restarts here.
     */
    private int firstPage = 1;
    /**
     * The last page that loaded; loadMore asks for the one after it.
     */
    private int page;
    private List<T> datas;
    private RecyclerView.Adapter adapter;
    private ArtLiveSwipeToLoadView swipeToLoadView;
    private View loadingView, noDataView;
    private Subscription subscription;

    public abstract Observable<R> getApi(int page, int count);

    /** The items of one answer; null or empty when it holds none. */
    public abstract List<T> getListDataFromResult(R result);

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void init(Activity activity, ArtLiveSwipeToLoadView swipeToLoadView, View loadingView, View noDataView,
                     int firstPage, List<T> datas, RecyclerView.Adapter adapter) {
        this.swipeToLoadView = swipeToLoadView;
        this.loadingView = loadingView;
        this.noDataView = noDataView;
        this.firstPage = firstPage;
        this.datas = datas;
        this.adapter = adapter;
        swipeToLoadView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeToLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /** The first page, with the loading view showing. */
    public void startLoad() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        refresh();
    }

    public void refresh() {
        loadSort = LOAD_REFRESH;
        // Clearing lastPage lets load more work again after the list was read to its end.
        setLastPage(false);
        load(firstPage);
    }

    public void loadMore() {
        // At the end only the spinner is stopped and load more is turned off; no request is made.
        if (lastPage) {
            swipeToLoadView.setLoadingMore(false);
            swipeToLoadView.setLoadMoreEnabled(false);
            return;
        }
        loadSort = LOAD_MORE;
        load(page + 1);
    }

    private void load(final int requestPage) {
        if (subscription != null) {
            // Dropping the old request keeps a slow earlier answer from landing after a newer one.
            subscription.unsubscribe();
        }
        subscription = getApi(requestPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<R>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        finish();
                    }

                    @Override
                    public void onNext(R result) {
                        List<T> list = result == null ? null : getListDataFromResult(result);
                        if (loadSort == LOAD_REFRESH) {
                            // Clearing happens only when the answer arrives, so the old items stay
                            // on screen while a refresh runs.
                            datas.clear();
                        }
                        if (list == null || list.isEmpty()) {
                            setLastPage(true);
                        } else {
                            datas.addAll(list);
                        }
                        // page changes only on success, so after a failed load more the next
                        // attempt repeats the same page; e.g. with page 1 loaded, an empty page 2
                        // sets page to 2 and lastPage to true.
                        page = requestPage;
                        finish();
                    }
                });
    }

    private void finish() {
        adapter.notifyDataSetChanged();
        swipeToLoadView.setRefreshing(false);
        swipeToLoadView.setLoadingMore(false);
        // Load more stays enabled until an empty page is seen, even if the page before it was
        // full.
        swipeToLoadView.setLoadMoreEnabled(!lastPage);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            // The empty view follows datas after every answer and every error.
            noDataView.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
