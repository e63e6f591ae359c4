/*
 * Shows one class's courseware as a paged list fetched through ClassCoursewareService, and lets
 * teachers pick images or videos to upload. onCreate reads the class id, counts the uploads
 * waiting in the local database, builds the title bar and popup menu, then requests page 1.
 * Swipe-refresh clears the list and starts again at page 1, and load-more requests the next page.
 * Picked media are saved to the database one item at a time. Once every item has reported back,
 * the batch goes to ossUpload and the upload list screen is opened for a result. The pending count
 * uploadNumber drives the title-bar badge and is kept current by picker results, upload-list
 * results and UpLoadCompleteEvent.
 */
package com.lanbelio.client.courseware.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.lanbelio.client.R;
import com.lanbelio.client.api.result.CoursewareNewResourceResult;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.contacts.bean.MenuTag;
import com.lanbelio.client.courseware.adapter.ClassCoursewareNewAdapter;
import com.lanbelio.client.courseware.service.ClassCoursewareService;
import com.lanbelio.client.db.ClassCoursewareDB;
import com.lanbelio.client.event.UpLoadCompleteEvent;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.Dimensions;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.view.ptr.ArtLiveSwipeToLoadView;
import com.lanbelio.client.widget.CustomPopupWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.bean.ImageResult;
import me.nereo.multi_video_selector.MultiVideoSelector;
import me.nereo.multi_video_selector.bean.Video;

import rx.Subscriber;

/**
 * 班级课件
 */
public class ClassCoursewareNewActivity extends BaseActivity {

    private static final String TAG = ClassCoursewareNewActivity.class.getSimpleName();

    /**
     * Request codes tell onActivityResult which screen returned: the video picker, the image
     * picker or the upload list.
     */
    public final static int VIDEO_ACTIVITY_REQUEST_CODE = 1092;
    public final static int IMAGE_ACTIVITY_REQUEST_CODE = 1091;
    /**
     * Caps how many items either picker lets the user select at once.
     */
    public final static int MULTI_MAX = 9;
    public static final int CLASSCOURSE_UPLOAD_REQUEST = 129;
    /**
     * Page size sent with every request; a page shorter than this ends paging.
     */
    private static final int SIZE = 20;

    /**
     * Launches without expecting a result; the class id travels as the "classid" extra that
     * onCreate reads.
     */
    public static void start(Context context, String classid) {
        Intent starter = new Intent(context, ClassCoursewareNewActivity.class);
        starter.putExtra("classid", classid);
        context.startActivity(starter);
    }

    private ClassCoursewareNewAdapter adapter;

    private TextView date;
    private View titleProgress;
    private View llNodata;
    private ArtLiveSwipeToLoadView swipeToLoadView;
    private ListView listView;
    private CustomPopupWindow popupWindow;

    private String classid;
    /**
     * Next 1-based page to request; getList sends page++, so after page 1 is requested this holds
     * 2.
     */
    private int page = 1;

    @Override
    protected int provideLayout() {
        return R.layout.courseware_activity_class;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        date = (TextView) findViewById(R.id.date);
        date.setVisibility(View.GONE);
        llNodata = findViewById(R.id.llNodata);
        titleProgress = findViewById(R.id.titleProgress);
        swipeToLoadView = (ArtLiveSwipeToLoadView) findViewById(R.id.swipeToLoadView);
        listView = (ListView) findViewById(R.id.listView);

        // The list field is initialised when the object is built, before onCreate runs, so the
        // adapter shares the same instance that getList and refreshList change, and
        // notifyDataSetChanged sees those changes.
        adapter = new ClassCoursewareNewAdapter(this, list);
        adapter.setViewCallback(new MyViewCallback());
        listView.setAdapter(adapter);

        // Must be read before initUploadData and getList, which both query by this id.
        classid = getIntent().getStringExtra("classid");

        TextView tvNodata = (TextView) findViewById(R.id.tvNodate);
        if (GlobalConstants.isTeacher()){
            tvNodata.setText("还没有课件？\n赶快上传第1个课件吧～");
        } else {
            tvNodata.setText("暂无课件数据噢~");
        }

        // initUploadData runs first because resetTitleBar decides from uploadNumber whether to
        // show the upload badge.
        initUploadData();
        resetTitleBar();
        initPopupWindow(rightIV2);
        setListener();

        getList();

        // Pairs with the unregister in onDestroy; from here on, onEventMainThread receives
        // UpLoadCompleteEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Number of this class's courseware records waiting in the local database; shown as the badge
     * text.
     */
    private int uploadNumber = 0;
    private ClassCoursewareService service = new ClassCoursewareService();
    /**
     * A null result from the database sets the count to zero and also clears the OSS cache. A
     * non-null empty list also gives zero but leaves the cache alone.
     */
    private void initUploadData(){

        ClassCoursewareDB db = new ClassCoursewareDB();
        List<ClassCourseware> uploadList = db.fetchArtPicByClass(classid);
        if (uploadList != null){
            uploadNumber = uploadList.size();
        } else {
            uploadNumber = 0;
            service.deleteOssCache();
        }
        Log.i(TAG, "initUploadData uploadNumber:" + uploadNumber);
    }

    private void setListener() {
        swipeToLoadView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        swipeToLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getList();
            }
        });
    }

    private List<CoursewareNewResourceResult.ResourceData> list = new ArrayList<>();
    /**
     * Turns load-more back on, since a short or empty page turns it off. It then empties the rows
     * and notifies the adapter so old rows vanish before page 1 is requested again.
     */
    private void refreshList() {
        swipeToLoadView.setLoadMoreEnabled(true);
        list.clear();
        page = 1;
        adapter.notifyDataSetChanged();
        getList();
    }

    /**
     * Teachers always get the add button, and also get an upload icon that opens the upload list
     * when uploadNumber > 0. Other users get only the title. This runs again whenever the pending
     * count or the list changes, so the badge follows uploadNumber.
     */
    private void resetTitleBar() {
        final View titleBar = findViewById(R.id.app_bar_layout);
        if (GlobalConstants.isTeacher()) {
            //设置右边图标宽高
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) rightIV2.getLayoutParams();
            params2.width = Dimensions.dip2px(this, 20);
            params2.height = Dimensions.dip2px(this, 20);

            if (uploadNumber > 0){
                tvNumber.setText(uploadNumber + "");
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rightIV1.getLayoutParams();
                params1.width = Dimensions.dip2px(this, 20);
                params1.height = Dimensions.dip2px(this, 20);
                setTabBar("返回", null, "班级课件", R.drawable.upload_show, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassCoursewareUploadActivity.start(ClassCoursewareNewActivity.this, classid, CLASSCOURSE_UPLOAD_REQUEST);
                    }
                }, R.drawable.icon_function_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Centres the popup against the button: for a 120 px bar and a 60 px icon,
                        // offsety = (120 - 60) / 2 = 30.
                        int offsety = (titleBar.getHeight() - rightIV2.getHeight()) / 2;
                        popupWindow.showDropDown(0, offsety);
                    }
                });
            } else {
                setTabBar("返回", null, "班级课件", R.drawable.icon_function_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int offsety = (titleBar.getHeight() - rightIV2.getHeight()) / 2;
                        popupWindow.showDropDown(0, offsety);
                    }
                });
            }


        } else {
            setTabBar("返回", null, "班级课件", null, null);
        }

    }

    /**
     * 初始化弹出菜单
     */
    private void initPopupWindow(View nearView) {

        List<MenuTag> list = new ArrayList<>();
        MenuTag picTag = new MenuTag(R.drawable.choose_img, "上传图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen paths come back through onActivityResult under
                // IMAGE_ACTIVITY_REQUEST_CODE.
                MultiImageSelector.create().setDefaultOri(0).
                        showCamera(false).
                        count(MULTI_MAX).
                        multi().
                        start(ClassCoursewareNewActivity.this, IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });
        list.add(picTag);
        MenuTag videoTag = new MenuTag(R.drawable.choose_video, "上传视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen videos come back through onActivityResult under
                // VIDEO_ACTIVITY_REQUEST_CODE.
                MultiVideoSelector.create().
                        count(MULTI_MAX).
                        multi().
                        start(ClassCoursewareNewActivity.this, VIDEO_ACTIVITY_REQUEST_CODE);
            }
        });
        list.add(videoTag);

        popupWindow = new CustomPopupWindow(nearView);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popu_window_screen_layout, null);
        LinearLayout content = (LinearLayout) contentView.findViewById(R.id.content);
        content.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final MenuTag tag = list.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.im_popu_item_layout, null, false);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView titleTV = (TextView) itemView.findViewById(R.id.title);
            icon.setImageResource(tag.res);
            titleTV.setText(tag.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.onClickListener.onClick(v);
                    if (ClassCoursewareNewActivity.this.popupWindow != null) {
                        ClassCoursewareNewActivity.this.popupWindow.dismiss();
                    }
                }
            });
            content.addView(itemView);
        }
        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);

        if (requestCode == VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //获取选择的视频
                    List<Video> list = (List<Video>) data.getSerializableExtra(MultiVideoSelector.EXTRA_RESULT);
                    afterSelectVideos(list);
                }
            }
        } else if (requestCode == IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //获取选择器返回的数据
                    List<ImageResult> list = (List<ImageResult>) data.getSerializableExtra(MultiImageSelector.EXTRA_RESULT);
                    afterSelectImages(list);
                }
            }
        } else if (requestCode == CLASSCOURSE_UPLOAD_REQUEST){
            if (resultCode == Activity.RESULT_OK) {
                // Returning from the upload list recounts pending rows from the database, rebuilds
                // the title bar and reloads from page 1.
                initUploadData();
                resetTitleBar();
                refreshList();
            }
        }
    }

    /**
     * Saves each picked image to the local database for this class, with the loading dialog
     * showing. temps gets one entry per callback, null for a failed save, so when its size reaches
     * list.size() every save has answered. Example: with 3 images and one failure, temps ends as
     * [a, null, b] in callback order. The third callback uploads the batch and opens the upload
     * list.
     */
    private void afterSelectImages(final List<ImageResult> list) {

        waitStartPage();

        final List<ClassCourseware> temps = new ArrayList<>();

        if (list != null && list.size() > 0) {
           for (ImageResult result : list){
               service.dbSaveImage(result.path, classid, new Subscriber<ClassCourseware>() {
                   @Override
                   public void onCompleted() {

                   }

                   @Override
                   public void onError(Throwable e) {
                       temps.add(null);
                       if (temps.size() == list.size()){
                           service.ossUpload(temps, ClassCourseware.TYPE_IMG);
                           startPage();
                       }
                   }

                   @Override
                   public void onNext(ClassCourseware classCourseware) {
                       temps.add(classCourseware);
                       if (temps.size() == list.size()){
                           service.ossUpload(temps, ClassCourseware.TYPE_IMG);
                           startPage();
                       }
                   }
               });
           }
            // The badge goes up by the number picked straight away, before the saves finish,
            // whether or not each save succeeds.
            uploadNumber = uploadNumber + list.size();
            resetTitleBar();

        }

    }

    /**
     * Same flow as afterSelectImages, for videos: each is saved with dbSaveVideoImage and the
     * batch is uploaded as TYPE_VIDEO.
     */
    private void afterSelectVideos(final List<Video> list) {
        Log.i(TAG, "afterSelectVideos list:" + list);

        waitStartPage();

        final List<ClassCourseware> temps = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (Video result : list){
                service.dbSaveVideoImage(result, classid, new Subscriber<ClassCourseware>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        temps.add(null);
                        if (temps.size() == list.size()){
                            service.ossUpload(temps, ClassCourseware.TYPE_VIDEO);
                            startPage();
                        }
                    }

                    @Override
                    public void onNext(ClassCourseware classCourseware) {
                        temps.add(classCourseware);
                        if (temps.size() == list.size()){
                            service.ossUpload(temps, ClassCourseware.TYPE_VIDEO);
                            startPage();
                        }
                    }
                });
            }

            // As with images, the count is raised by the full selection size before the saves
            // report back.
            uploadNumber = uploadNumber + list.size();
            resetTitleBar();
        }

    }

    private void waitStartPage() {
        showLoadingDialog("正在存储数据，请稍等");
    }

    /**
     * Closes the dialog that waitStartPage opened and opens the upload list for a result, so
     * onActivityResult can refresh this screen when it finishes.
     */
    private void startPage() {
        dismissLoadingDialog();
        ClassCoursewareUploadActivity.start(this, classid, CLASSCOURSE_UPLOAD_REQUEST);
    }

    /**
     * EventBus calls this on the main thread because of the method name, so the UI can be changed
     * here directly. Only state 3 lowers the pending count and rebuilds the badge; state 2 is only
     * logged.
     */
    public void onEventMainThread(UpLoadCompleteEvent event) {
        Log.i(TAG, "onEventMainThread complete id:" + event._id + ",state:" + event.state);
        if (event.state == 2){

            Log.i(TAG, "onEventMainThread state 2");

        } else if (event.state == 3){

            uploadNumber--;
            resetTitleBar();

        }
    }

    /**
     * Lets the adapter report its own requests: the title progress shows while a request runs, and
     * the empty view appears after a success that leaves no rows.
     */
    private class MyViewCallback implements ClassCoursewareNewAdapter.ViewCallback {
        @Override
        public void onStartRequest() {
            titleProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestFailed() {
            titleProgress.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess() {
            titleProgress.setVisibility(View.GONE);
            if (list.size() == 0) {
                llNodata.setVisibility(View.VISIBLE);
            }
            resetTitleBar();
        }
    }

    /**
     * Requests the current page and then advances the counter. If the load fails, page goes back,
     * so the next try asks for the same page. Example: page 2 is sent, page becomes 3, the request
     * fails, page is set to 2 again.
     */
    private void getList() {

        service.getClassCoursewareRequest(classid, page++, SIZE, new ClassCoursewareService.Callback<CoursewareNewResourceResult>() {
            @Override
            public void onError(Throwable throwable) {
                Log.i(TAG, "getList onError");
                page--;
                if (list.size() == 0) {
                    llNodata.setVisibility(View.VISIBLE);
                } else {
                    llNodata.setVisibility(View.GONE);
                }
                // Both indicators stop in either outcome, whichever gesture started the request.
                swipeToLoadView.setRefreshing(false);
                swipeToLoadView.setLoadingMore(false);
            }

            @Override
            public void onNext(CoursewareNewResourceResult result) {
                Log.i(TAG, "getList onNext");
                swipeToLoadView.setRefreshing(false);
                swipeToLoadView.setLoadingMore(false);
                if (result.list != null && result.list.size() > 0) {
                    list.addAll(result.list);
                    adapter.notifyDataSetChanged();
                    adapter.setImgs();
                    resetTitleBar();

                    // A short page is the last one. For example, 7 rows < 20 turns off load-more
                    // and moves page back to the page just loaded.
                    if (result.list.size() < SIZE){
                        swipeToLoadView.setLoadMoreEnabled(false);
                        page--;
                    }

                } else {
                    // An empty page also ends paging; refreshList is what turns load-more back on.
                    swipeToLoadView.setLoadMoreEnabled(false);
                }
                llNodata.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches this activity after it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
