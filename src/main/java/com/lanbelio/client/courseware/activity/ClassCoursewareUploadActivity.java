/*
 * Lists the courseware records stored locally for one class that are waiting to upload, read from
 * ClassCoursewareDB. It is opened for a result, and the adapter's completion callback sets
 * RESULT_OK so the calling screen recounts and reloads when it returns. Upload progress and
 * completion events from EventBus are passed straight to the adapter. Pull-to-refresh reads the
 * database again, and load-more stays off because all rows come from one read.
 */
package com.lanbelio.client.courseware.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.lanbelio.client.R;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.courseware.adapter.ClassCoursewareUploadAdapter;
import com.lanbelio.client.courseware.service.ClassCoursewareExecutors;
import com.lanbelio.client.db.ClassCoursewareDB;
import com.lanbelio.client.event.AddCompleteEvent;
import com.lanbelio.client.event.UpdateProgressEvent;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.view.ptr.ArtLiveSwipeToLoadView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件上传列表
 */
public class ClassCoursewareUploadActivity extends BaseActivity {

    private static final String TAG = ClassCoursewareUploadActivity.class.getSimpleName();

    /**
     * Takes an Activity because startActivityForResult needs one; the request code comes back to
     * the caller's onActivityResult.
     */
    public static void start(Activity context, String classid, int requestCode) {
        Intent starter = new Intent(context, ClassCoursewareUploadActivity.class);
        starter.putExtra("classid", classid);
        context.startActivityForResult(starter, requestCode);
    }

    private ClassCoursewareUploadAdapter adapter;

    private TextView date;
    private View llNodata;
    private ArtLiveSwipeToLoadView swipeToLoadView;
    private ListView listView;

    private String classid;

    @Override
    protected int provideLayout() {
        return R.layout.courseware_activity_class_upload;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        date = (TextView) findViewById(R.id.date);
        date.setVisibility(View.GONE);
        llNodata = findViewById(R.id.llNodata);
        swipeToLoadView = (ArtLiveSwipeToLoadView) findViewById(R.id.swipeToLoadView);
        listView = (ListView) findViewById(R.id.listView);

        adapter = new ClassCoursewareUploadAdapter(this, list);
        adapter.setViewCallback(new MyViewCallback());
        listView.setAdapter(adapter);


        // Every row comes from one local read, so there is never another page to load.
        swipeToLoadView.setLoadMoreEnabled(false);
        swipeToLoadView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        resetTitleBar();
        initData();

        EventBus.getDefault().register(this);
    }

    private List<ClassCourseware> list = new ArrayList<>();

    /**
     * Row count from the last read that returned rows; an empty read leaves it unchanged.
     */
    private int originSize = 0;
    /**
     * Clears the rows and invalidates the adapter, then reads the class id from the extras and
     * fetches that class's records. With no class id, or no rows, the list stays empty and
     * llNodata keeps whatever visibility it had.
     */
    private void initData() {
        swipeToLoadView.setRefreshing(true);
        list.clear();
        adapter.notifyDataSetInvalidated();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classid = bundle.getString("classid");
        }
        if (classid != null) {
            ClassCoursewareDB db = new ClassCoursewareDB();
            List<ClassCourseware> temps = db.fetchArtPicByClass(classid);
            if (temps != null && temps.size() > 0) {
                llNodata.setVisibility(View.GONE);
                list.addAll(temps);
                adapter.notifyDataSetChanged();
                originSize = list.size();
            }
        }
        swipeToLoadView.setRefreshing(false);
    }

    private void resetTitleBar() {
        setTabBar("返回", null, "上传列表", null, null);
    }

    /**
     * Progress events are handled by the adapter, which owns the row views.
     */
    public void onEventMainThread(UpdateProgressEvent event) {
        adapter.onEventMainThread(event);
    }

    public void onEventMainThread(AddCompleteEvent event) {
        adapter.onEventMainThread(event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the pause list held by the ClassCoursewareExecutors singleton, which outlives
        // this activity.
        ClassCoursewareExecutors.getInstance().getPauseList().clear();
        super.onDestroy();
    }

    /**
     * Called by the adapter when an upload completes. If no rows remain it shows the empty view,
     * and it sets RESULT_OK. Without this call the caller gets RESULT_CANCELED and ignores the
     * return.
     */
    private class MyViewCallback implements ClassCoursewareUploadAdapter.ViewCallback {

        @Override
        public void onCommplete() {
            if (list.size() == 0) {
                llNodata.setVisibility(View.VISIBLE);
            }
            ClassCoursewareUploadActivity.this.setResult(Activity.RESULT_OK);
        }
    }
}
