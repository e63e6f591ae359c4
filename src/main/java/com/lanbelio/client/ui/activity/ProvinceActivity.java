/*
 * Shows the province list fetched from the server so the user can pick one, then hands the chosen
 * province to the city screen. onCreate sets up the list and starts the first fetch. The refresh
 * layout replaces the list whenever a fetch fails or returns no list, and tapping that layout
 * fetches again. Between onCreate and onDestroy the activity listens on the default EventBus, and
 * any ProvinceEvent closes it.
 */
package com.lanbelio.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.ProvinceCityResult;
import com.lanbelio.client.event.ProvinceEvent;
import com.lanbelio.client.ui.adapter.ProvinceCityAdapter;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.ShowUtils;

import de.greenrobot.event.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProvinceActivity extends BaseActivity implements ProvinceCityAdapter.ItemClick {
    @Bind(R.id.list)
    RecyclerView list;
    @Bind(R.id.refresh)
    LinearLayout refresh;
    /**
     * Recreated on every successful fetch and set on the list, so a refresh replaces the rows
     * rather than appending to them.
     */
    ProvinceCityAdapter provinceCityAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ProvinceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.province_layout;
    }

    @OnClick({R.id.refresh})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                getProvince();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first fetch and unregistered in onDestroy, so ProvinceEvent
        // delivery stops once the screen is destroyed.
        EventBus.getDefault().register(this);
        setTabBar("个人信息", null, "选择省份", "", null);
        list.setLayoutManager(new LinearLayoutManager(this));
        getProvince();

    }

    private void getProvince() {
        // The request runs on the io scheduler and its results arrive on the main thread, because
        // the callbacks change view visibility. The subscription is handed to the base class
        // through addSubscription.
        Subscription subscribe = Api.getInstance().getProvinceCity("getProvince")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProvinceCityResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ShowUtils.toast("获取失败请重试");
                        refresh.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ProvinceCityResult provinceCityResult) {
                        // A result without a list is handled like an error: the list hides and the
                        // refresh layout shows, so the user can retry.
                        if (provinceCityResult.list != null) {
                            refresh.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            provinceCityAdapter = new ProvinceCityAdapter(ProvinceActivity.this, provinceCityResult.list, 0, ProvinceActivity.this);
                            list.setAdapter(provinceCityAdapter);
                        } else {
                            refresh.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                    }
                });
        addSubscription(subscribe);
    }

    @Override
    public void itemClick(int type, String id, String name) {
        // The type argument is ignored; only the id and name are passed on to the city screen.
        CityActivity.start(ProvinceActivity.this, id, name);
    }

    /**
     * Runs on the main thread and takes this screen off the stack whenever a ProvinceEvent is
     * posted.
     */
    public void onEventMainThread(ProvinceEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
