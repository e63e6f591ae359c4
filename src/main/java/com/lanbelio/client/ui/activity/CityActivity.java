/*
 * start passes the province id and name. onCreate shows the name as the title, and getCity fetches
 * the cities; the refresh row repeats the same call after a failure. An error, or an answer
 * without a list, hides the list and shows the refresh row. A list fills a ProvinceCityAdapter
 * given 1 as its type argument, and the adapter calls itemClick back. itemClick sends the province
 * name and city name to updateInfo. On status 0 the user is updated locally, ProvinceEvent is
 * posted and the screen closes.
 */
package com.lanbelio.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.InfoUpdateResult;
import com.lanbelio.client.api.result.ProvinceCityResult;
import com.lanbelio.client.event.ProvinceEvent;
import com.lanbelio.client.ui.adapter.ProvinceCityAdapter;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.util.SpUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The cities of the province chosen on ProvinceActivity. Choosing one saves the user's province and
 * city on the server and in GlobalConstants, then posts ProvinceEvent, which closes both pickers.
 */
public class CityActivity extends BaseActivity implements ProvinceCityAdapter.ItemClick {
    private static final String EXTRA_ID = "provinceId";
    private static final String EXTRA_NAME = "provinceName";
    @Bind(R.id.list)
    RecyclerView list;
    @Bind(R.id.refresh)
    LinearLayout refresh;
    /**
     * Both come from the intent and stay fixed for the screen's life. The province name, not the
     * id, is what itemClick saves.
     */
    private String provinceId;
    private String provinceName;

    public static void start(Activity context, String provinceId, String name) {
        Intent intent = new Intent(context, CityActivity.class);
        intent.putExtra(EXTRA_ID, provinceId);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.province_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provinceId = getIntent().getStringExtra(EXTRA_ID);
        provinceName = getIntent().getStringExtra(EXTRA_NAME);
        setTabBar("选择省份", null, provinceName, "", null);
        list.setLayoutManager(new LinearLayoutManager(this));
        getCity();
    }

    /**
     * The refresh row is visible only after a failed fetch, and tapping it retries the same
     * request.
     */
    @OnClick(R.id.refresh)
    public void click(View v) {
        getCity();
    }

    private void getCity() {
        addSubscription(Api.getInstance().getProvinceCity("getCity", provinceId)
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
                    public void onNext(ProvinceCityResult result) {
                        // A null list is treated like a network error, but without a toast. An
                        // empty list still shows the empty list.
                        if (result.list != null) {
                            refresh.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            // This activity is passed twice: as the context and as the ItemClick
                            // that receives the chosen city.
                            list.setAdapter(new ProvinceCityAdapter(CityActivity.this, result.list, 1, CityActivity.this));
                        } else {
                            refresh.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    @Override
    public void itemClick(int type, String id, final String name) {
        Map<String, String> params = new HashMap<>();
        params.put("province", provinceName);
        params.put("city", name);
        // The dialog stays open until onNext or onError dismisses it.
        showLoadingDialog("保存中...");
        addSubscription(Api.getInstance().updateInfo(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InfoUpdateResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                        ShowUtils.toast("保存失败请重试");
                    }

                    @Override
                    public void onNext(InfoUpdateResult result) {
                        dismissLoadingDialog();
                        // On a nonzero status nothing local changes and the screen stays open, so
                        // the user can pick again.
                        if (result.status != 0) {
                            ShowUtils.toast(TextUtils.isEmpty(result.msg) ? "保存失败请重试" : result.msg);
                            return;
                        }
                        // When the server returns datas, the whole user is rebuilt through
                        // initUser. Otherwise only province and city are set, both in
                        // GlobalConstants and through SpUtils.
                        if (result.datas != null) {
                            GlobalConstants.initUser(result.datas);
                        } else {
                            GlobalConstants.province = provinceName;
                            GlobalConstants.city = name;
                            SpUtils.putString(GlobalConstants.SHARED_PREF_RUNTIME_PROVINCE, provinceName);
                            SpUtils.putString(GlobalConstants.SHARED_PREF_RUNTIME_CITY, name);
                        }
                        // Posted only after the values are stored, so any subscriber reads the new
                        // province and city.
                        EventBus.getDefault().post(new ProvinceEvent());
                        finish();
                    }
                }));
    }
}
