/*
 * Loads one page of up to 20 articles for GlobalConstants.studio when the view is created and
 * shows them as plain text rows. load runs the request on the io scheduler and passes the result
 * to show on the main thread. show clears, fills and sorts the list, then turns it into rows. The
 * articles field holds the entries in display order, so the click listener can index it by list
 * position.
 */
package com.lanbelio.client.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.HomeIndexResult;
import com.lanbelio.client.ui.activity.WebActivity;
import com.lanbelio.client.util.GlobalConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home tab: the articles of the user's studio (api/home/index), newest first; a tap opens one.
 */
public class MainHomeTabFragment extends BaseFragment {
    private static final String PAGE_SIZE = "20";
    /** articletype 0 asks for every kind of article. */
    private static final int ALL_ARTICLES = 0;
    @Bind(R.id.home_list)
    ListView homeList;
    @Bind(R.id.home_empty)
    TextView homeEmpty;
    private final List<HomeIndexResult.Article> articles = new ArrayList<>();

    @Override
    protected int provideLayout() {
        return R.layout.fragment_main_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position matches the index in articles, because show builds the rows from that
                // list in the same order.
                HomeIndexResult.Article article = articles.get(position);
                if (!TextUtils.isEmpty(article.url)) {
                    WebActivity.start(getActivity(), article.url, article.title);
                }
            }
        });
        load();
    }

    private void load() {
        addSubscription(Api.getInstance().getHomeIndex("1", PAGE_SIZE, ALL_ARTICLES, GlobalConstants.studio)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeIndexResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the empty state rather than keeping old rows.
                        show(null);
                    }

                    @Override
                    public void onNext(HomeIndexResult result) {
                        // Only status 0 fills the list; any other status is shown as empty.
                        show(result.status == 0 ? result.list : null);
                    }
                }));
    }

    private void show(List<HomeIndexResult.Article> list) {
        // Guards against a result arriving while the views are not bound.
        if (homeList == null) {
            return;
        }
        articles.clear();
        if (list != null) {
            articles.addAll(list);
        }
        Collections.sort(articles, new Comparator<HomeIndexResult.Article>() {
            @Override
            public int compare(HomeIndexResult.Article a, HomeIndexResult.Article b) {
                // Sorts by create_at, newest first. With a at 200 and b at 100 this returns
                // Long.compare(100, 200) = -1, so a comes first.
                return Long.compare(b.create_at, a.create_at);
            }
        });
        List<String> rows = new ArrayList<>();
        for (HomeIndexResult.Article article : articles) {
            // A row is the title alone, or the title and description on two lines when there is a
            // description.
            rows.add(TextUtils.isEmpty(article.desc) ? article.title : article.title + "\n" + article.desc);
        }
        homeList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        homeEmpty.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
