/*
 * Fetches the colleges once in onCreate from Api.getAcademy with an empty argument and lists them
 * by name with a plain ArrayAdapter. The schools field keeps the parsed entries in the same order
 * as the adapter's names, so the click listener maps a row position straight to its school and
 * opens that school's url with its name as the title. An error, a non-zero status or an empty list
 * leaves the empty view visible.
 */
package com.lanbelio.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.AcademyResult;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.ShowUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The colleges of the found tab (api/yuan/list); a college opens its page in WebActivity.
 */
public class SchoolsActivity extends BaseActivity {

    @Bind(R.id.schools_list)
    ListView listView;
    @Bind(R.id.schools_empty)
    TextView emptyView;

    /**
     * Index-aligned with the names handed to the adapter, which is what lets a clicked position be
     * used as an index here.
     */
    private final List<AcademyResult.School> schools = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, SchoolsActivity.class));
    }

    @Override
    protected int provideLayout() {
        return R.layout.schools_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("发现", null, "院校", null, null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after onNext has set the adapter, and by then schools holds the
                // same entries in the same order.
                AcademyResult.School school = schools.get(position);
                WebActivity.start(SchoolsActivity.this, school.url, school.name);
            }
        });
        addSubscription(Api.getInstance().getAcademy("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AcademyResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No adapter is set on error, so the list stays blank behind the empty
                        // view.
                        emptyView.setVisibility(View.VISIBLE);
                        ShowUtils.toast("获取失败请重试");
                    }

                    @Override
                    public void onNext(AcademyResult result) {
                        // Cleared first so the list always matches the adapter built below,
                        // including when the result is a failure.
                        schools.clear();
                        // A non-zero status or a null list leaves schools empty, showing the
                        // server's msg if there is one.
                        if (result.status == 0 && result.list != null) {
                            schools.addAll(result.list);
                        } else if (!TextUtils.isEmpty(result.msg)) {
                            ShowUtils.toast(result.msg);
                        }
                        List<String> names = new ArrayList<>();
                        for (AcademyResult.School school : schools) {
                            names.add(school.name);
                        }
                        // A fresh adapter from the names gathered above; an empty list gives an
                        // empty adapter.
                        listView.setAdapter(new ArrayAdapter<>(SchoolsActivity.this, android.R.layout.simple_list_item_1, names));
                        // The empty view is shown exactly when no school was loaded.
                        emptyView.setVisibility(schools.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
    }
}
