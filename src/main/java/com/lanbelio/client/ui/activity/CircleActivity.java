/*
 * Shows a timeline of posts with pull-to-refresh and load-more, fetching pages by a time cursor
 * and caching them in ArtCircleDataDB, so that reopening within 180000 ms restores the cached
 * pages and the scroll position kept in GlobalConstants. The adapter reports taps through
 * commentChange, which records the target post and comment and opens the input bar; a layout
 * listener then measures the keyboard and scrolls that post above the input. The header sheet
 * gathers a photo, gallery images or a recorded video into images for PostActivity. EventBus
 * events add new posts, update the unread notice and toggle the post button.
 */
package com.lanbelio.client.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.CircleResult;
import com.lanbelio.client.api.result.PraiseCircleResult;
import com.lanbelio.client.api.result.TopResultBean;
import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.bean.CircleData;
import com.lanbelio.client.bean.Comment;
import com.lanbelio.client.contacts.adapters.items.Utils;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.db.ArtCircleCustomDB;
import com.lanbelio.client.db.ArtCircleDataDB;
import com.lanbelio.client.event.CirCleChangeEvent;
import com.lanbelio.client.event.PostSuccessEvent;
import com.lanbelio.client.event.PowerChangeEvent;
import com.lanbelio.client.im.VideoInputDialog;
import com.lanbelio.client.im.helper.UserCache;
import com.lanbelio.client.im.utils.FileUtil;
import com.lanbelio.client.oss.AliyunOSS;
import com.lanbelio.client.oss.ImageInfo;
import com.lanbelio.client.ui.adapter.CircleAdapter;
import com.lanbelio.client.ui.adapter.viewholder.CommentChange;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.Commons;
import com.lanbelio.client.util.DateUtils;
import com.lanbelio.client.util.DialogHelper;
import com.lanbelio.client.util.FileUtils;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImageUtils;
import com.lanbelio.client.util.LogUtils;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.util.SpUtils;
import com.lanbelio.client.util.TCAgentPointCountUtil;
import com.lanbelio.client.view.CircleCommentInput;
import com.lanbelio.client.view.CommentListView;
import com.lanbelio.client.view.HintDialog;
import com.lanbelio.client.view.ptr.ArtLiveSwipeToLoadView;
import com.lanbelio.client.widget.ActionSheetDialog;
import com.lanbelio.client.widget.AlertDialog;
import com.lanbelio.client.widget.SheetDialogUtil;

import de.greenrobot.event.EventBus;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.bean.ImageResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its adapter's CommentChange callback and as the video recorder's RecorderFinish
 * callback, so comment taps and finished recordings both come back into this activity.
 */
public class CircleActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, CommentChange, VideoInputDialog.RecorderFinish {
    /**
     * All cached posts from the local store; assigned only in onCreate's restore branch, which is
     * also the only place gettype becomes 1, so getCircleDB reads it only after it has been set.
     */
    public RealmResults<CircleData> circleDatas;
    CircleAdapter circleAdapter;
    @Bind(R.id.recyclerView)
    RecyclerView list;
    @Bind(R.id.webView)
    WebView webView;
    /**
     * Target of the comment being written (row position, comment index, post and replied-to user
     * id), all written by commentChange and read by sendComment and the keyboard listener.
     */
    private int circlePosition;
    int commentP;
    CircleData circleData;
    @Bind(R.id.input_view)
    CircleCommentInput input;
    String tuid;
    /**
     * Request codes: 101 for the camera and 102 for the gallery; onActivityResult sends every
     * other code to the cover update.
     */
    private int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    private int IMAGE_STORE=102;
    @Bind(R.id.bodyLayout)
    RelativeLayout bodyLayout;
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    /**
     * Keyboard geometry in pixels, cached by the layout listener and by
     * measureCircleItemHighAndCommentItemOffset and combined in getListviewOffset.
     */
    private int screenHeight;
    private int currentKeyboardH;
    private int editTextBodyHeight;
    private int selectCircleItemH;
    private int selectCommentItemOffset;
    /**
     * Media picked for a new post; cleared each time the sheet opens and passed whole to
     * PostActivity.
     */
    private ArrayList<ImageResult> images= new ArrayList<ImageResult>();
    ArtCircleDataDB artCircleDataDB = new ArtCircleDataDB();
    /**
     * Kept in a field so onDestroy can dismiss a hint that is still open.
     */
    private HintDialog hintDialog;
    @Bind(R.id.tab_bar)
    View tab_bar;
    /**
     * Any other value, including the initial 0, makes getCircle replace the list rather than
     * append to it.
     */
    int type;//1为加载更多  2为下拉刷新
    /**
     * Number of 20-item pages shown; in cache mode it is also the index of the next cached page to
     * read.
     */
    private int page = 0;
    String userid;
    /**
     * Cursor sent as the time parameter: 0 asks for the newest posts, and load-more sets it from
     * circleAdapter.getEnd().
     */
    long time;
    /**
     * 0 loads pages from the server; 1 serves load-more from the local cache until a cached page
     * comes back empty.
     */
    private int gettype = 0;
    /**
     * Destination of the camera capture, kept until onActivityResult reads it.
     */
    private File outFile;

    /**
     * Launches the feed; the id extra becomes userid and is passed to the adapter.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, CircleActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
    /**
     * One-shot flag read by refresh: every call that reads it sets it back to true, so a false
     * value hides the post button only once.
     */
    private boolean show;
    @Bind(R.id.swipeToLoadView)
    ArtLiveSwipeToLoadView swipeToLoadView;
    @Override
    protected int provideLayout() {
        return R.layout.circle_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers run
        // only while the activity exists.
        EventBus.getDefault().register(this);
        // The centre title is the app name with two substrings removed and a suffix appended.
        setTabBar("发现", null, getResources().getString(R.string.app_name).replace("教育", "").replace("云", "") + "朋友圈", R.drawable.send_circle, this);
        userid = getIntent().getStringExtra("id");
        swipeToLoadView.setOnRefreshListener(this);
        swipeToLoadView.setOnLoadMoreListener(this);
        list.setLayoutManager(linearLayoutManager);
        // Any touch on the list while the input bar is showing closes it through commentChange
        // type 1; returning false lets the list still scroll.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (input != null && input.getVisibility() == View.VISIBLE) {
                    commentChange(1, null, 0, "", 0);
                }
                return false;
            }
        });
        // usercover starts as the user's own cover; onResume copies it again.
        GlobalConstants.usercover = GlobalConstants.cover;
        circleAdapter = new CircleAdapter(this, userid, this);
        list.setAdapter(circleAdapter);
        // Pin toggle from a post: sends setTop with the post mid, type 0 when isTop is true and 1
        // otherwise, with a loading dialog shown until the request ends.
        circleAdapter.setMsgTopListener(new CircleAdapter.MsgTopListener() {
            @Override
            public void doTop(final CircleData circleData, final boolean isTop) {
                if (null != circleData) {
                    DialogHelper.showLoadingDialog(CircleActivity.this);
                    Map<String, Object> params = new HashMap<>();
                    params.put("act", "setTop");
                    params.put("tid", circleData.realmGet$topic().realmGet$mid());
                    params.put("type", isTop ? 0 : 1);

                    Subscription subscribe = Api.getInstance().doTop(params)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopResultBean>() {
                                @Override
                                public void onCompleted() {
                                    DialogHelper.dismissLoadingDialog();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    DialogHelper.dismissLoadingDialog();
                                    ShowUtils.toast(throwable.getMessage());
                                }

                                @Override
                                public void onNext(TopResultBean collectResult) {
                                    DialogHelper.dismissLoadingDialog();
                                    if (null == collectResult) {
                                        return;
                                    }
                                    // A status other than 0 toasts the server message; top_status
                                    // 1 shows the message in a one-button dialog, and 0 means the
                                    // change went through.
                                    if (collectResult.status != 0) {
                                        ShowUtils.toast(collectResult.msg);
                                        return;
                                    }
                                    if (1 == collectResult.top_status) {
                                        hintDialog = new HintDialog(CircleActivity.this);
                                        hintDialog.setTitle(collectResult.msg);
                                        hintDialog.setMessage("");

                                        hintDialog.setYesOnclickListener("确定", new HintDialog.OnYesOnclickListener() {
                                            @Override
                                            public void onYesClick() {
                                                hintDialog.dismiss();
                                            }
                                        });
                                        hintDialog.show();
                                    } else if (collectResult.top_status == 0) {// 设置置顶成功或取消置顶成功
                                        if (!isTop) {// 取消置顶成功 需要重置
                                            // Unpinning is applied locally by the adapter's
                                            // hanldeTop; pinning instead reloads the whole feed
                                            // one second later.
                                            if (null != circleAdapter) {
                                                circleAdapter.hanldeTop(circleData);
                                            }
                                        } else {
                                            //一秒后刷新
                                            addSubscription(Observable.create(new Observable.OnSubscribe<View>() {
                                                @Override
                                                public void call(Subscriber<? super View> subscriber) {
                                                    subscriber.onNext(list);
                                                }
                                            }).delay(1, TimeUnit.SECONDS)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Subscriber<View>() {
                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {

                                                        }

                                                        @Override
                                                        public void onNext(View view) {
                                                            // After the one-second delay, putting the swipe view
                                                            // into its refreshing state starts the pull-down
                                                            // refresh, reloading from time 0.
                                                            if (null != swipeToLoadView) {
                                                                swipeToLoadView.setRefreshing(true);
                                                            }
                                                        }
                                                    }));
                                        }
                                    }
                                }
                            });
                    addSubscription(subscribe);
                }
            }
        });

        // Reopened within 180000 ms (three minutes) of the last onDestroy: restore from the cache;
        // otherwise, or when the cache yields nothing, load fresh from the server with gettype 0.
        if (System.currentTimeMillis() - GlobalConstants.circle_enterleavertime > 180000) {
            gettype = 0;
            getCircle();
        } else {
            // getCircl repeats the same request only to update the closed-page web view and the
            // post button; the list itself comes from the cache below.
            getCircl();
            circleDatas = artCircleDataDB.fetchAllRealmResults();
            // Restores as many items as were shown before: circle_page 3 asks for up to 60 items,
            // page becomes 3 so the next load-more reads cached page 3, and the list scrolls back
            // to the saved first visible row.
            List<CircleData> circleData = artCircleDataDB.getLimitList(circleDatas, GlobalConstants.circle_page * 20);
            if (circleData != null && circleData.size() != 0) {
                page = GlobalConstants.circle_page;
                     gettype = 1;
                    circleAdapter.setList(circleData);
                    linearLayoutManager.scrollToPosition(GlobalConstants.circle_p);
            } else {
                gettype = 0;
                getCircle();
            }
        }
        // Installs the keyboard listener; the send button then routes to onClick.
        setViewTreeObserver();
        input.btnSend.setOnClickListener(this);
        // A long press on the header image opens PostActivity directly, unless fri_right is 4, the
        // value for which sendComment shows the posting-ban message.
        rightImgFrame2V.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TCAgentPointCountUtil.count("pyq_fapengyouquan");
                if (GlobalConstants.fri_right == 4) {
                  } else {
                    PostActivity.start(CircleActivity.this);
                }
                return false;
            }
        });
    }

    /**
     * A post just published elsewhere: wraps its topic in a CircleData, saves it to the cache and
     * hands it to the adapter through addNewFriend.
     */
    public void onEventMainThread(PostSuccessEvent event) {
        CircleData data = new CircleData();
        data.realmSet$topic(event.topic);
        artCircleDataDB.insertOrUpdate(data);
        circleAdapter.addNewFriend(data);
    }

    /**
     * Updates the unread notice: the count is the number of unread custom records, and the record
     * shown is the last one unless the event carries its own, which replaces it without changing
     * the count. getCircle posts this event with null after each successful load, so the notice is
     * recounted from the store then.
     */
    public void onEventMainThread(CirCleChangeEvent event) {
        ArtCircleCustomDB artCircleCustomDB = new ArtCircleCustomDB();
        List<CircleCustom> circleCustoms = artCircleCustomDB.fetchAllNoRead();
        CircleCustom circleCustom = null;
        int count = 0;
        if (circleCustoms != null && circleCustoms.size() > 0) {
            circleCustom = circleCustoms.get(circleCustoms.size() - 1);
            count = circleCustoms.size();
        }
        if (event.circleCustom != null) {
            circleCustom = event.circleCustom;
        }
        circleAdapter.push(circleCustom, count);
    }

    /**
     * Reapplies the fri_right check to the post button and redraws every row.
     */
    public void onEventMainThread(PowerChangeEvent event) {
        if (GlobalConstants.fri_right == 4) {
            rightIV2.setVisibility(View.GONE);
        } else {
            rightIV2.setVisibility(View.VISIBLE);
        }
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalConstants.usercover = GlobalConstants.cover;
        refresh();
    }

    /**
     * fri_right 4 always hides the post button; otherwise the button follows show, which is then
     * reset to true. On the first onResume show is still false, so the button stays hidden until a
     * server response calls refresh with show true.
     */
    private void refresh() {
        if (GlobalConstants.fri_right == 4) {
            rightIV2.setVisibility(View.GONE);
        } else {
            if (show) {
                rightIV2.setVisibility(View.VISIBLE);
            } else {
                rightIV2.setVisibility(View.GONE);
            }
            show = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the window goes away; the leave time stored below is what
        // onCreate compares against 180000 ms.
        DialogHelper.dismissLoadingDialog();
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
        super.onDestroy();
        GlobalConstants.circle_enterleavertime = System.currentTimeMillis();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the first visible row and the page count that onCreate's restore branch reads
        // back.
        GlobalConstants.circle_p = linearLayoutManager.findFirstVisibleItemPosition();
        GlobalConstants.circle_page = page;
    }

    /**
     * Reads the cached page with index page, at 20 posts per page.
     */
    private List<CircleData> getCircleDB(int page) {
         return artCircleDataDB.getLimitList(circleDatas, page, 20);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sends the typed text as a new comment or reply on the post chosen by the last
            // commentChange.
            case R.id.btn_send:
                Utils.hideSoftInputFrom(input.editText.getContext(), input.editText);
                sendComment(0);
                break;
            // fri_right 4 leaves the header button without effect; otherwise it opens a sheet
            // offering photo, short video and gallery.
            case R.id.img2Frame:
                TCAgentPointCountUtil.count("pyq_fapengyouquan");
                if(GlobalConstants.fri_right==4){

                }else {
                    images.clear();
                    final String names[] = {"拍照", "小视频", "从手机相册选择"};
                    SheetDialogUtil.showActionSheetDialog(this, names, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // which is 1-based, hence names[which - 1].
                                    if (names[which - 1].equals("拍照")) {
                                        // Photo: a timestamped jpg under the cache dir's artchat
                                        // folder, which is created if missing, stored in outFile
                                        // for onActivityResult.
                                        String path = FileUtil.getCacheDir();
                                        File dcimPath = new File(path, "artchat");
                                        if (!dcimPath.exists()) {
                                            dcimPath.mkdirs();
                                        }
                                        String fileName = "artchat_camera_" + System.currentTimeMillis() + ".jpg";
                                        outFile = new File(dcimPath, fileName);
                                        ImageUtils.takeImage(CircleActivity.this, outFile, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                    } else if (names[which - 1].equals("从手机相册选择")) {
                                        // Gallery picker: up to 9 images, multiple selection, no
                                        // camera tile; the result arrives with IMAGE_STORE.
                                        MultiImageSelector.create()
                                                .setDefaultOri(0)
                                                .showCamera(false)
                                                .count(9)
                                                .multi()
                                                .start(CircleActivity.this, IMAGE_STORE);
                                    } else {
                                        // Short-circuit order matters: if requestVideo has just
                                        // asked for permissions it returns false and the camera is
                                        // never opened, so the option has to be chosen again after
                                        // granting. The double-click guard runs before the camera
                                        // probe, so a fast repeat tap does not open the camera.
                                        if (requestVideo(CircleActivity.this) && !Commons.isFastDoubleClick() && CircleActivity.this.getCameraPermission()) {
                                            VideoInputDialog.show(getSupportFragmentManager(),CircleActivity.this);
                                        }
                                    }
                                }
                            }
                    );
                }
                break;
        }
    }
    /**
     * Request code used for the camera and microphone runtime permission prompt.
     */
    private  final  int REQUEST_CODE_ASK_PERMISSIONS = 100;
    /**
     * On API 23 and up, requests whichever of CAMERA and RECORD_AUDIO is not granted and returns
     * false; it returns true when both are granted, and always below API 23, where permissions are
     * granted at install.
     */
    private  boolean requestVideo(Activity activity) {
        boolean isSupport = true;
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsList = new ArrayList<>();
            if(activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.CAMERA);
            if(activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.RECORD_AUDIO);
            if (permissionsList.size() != 0) {
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                isSupport = false;
            } else {
                int hasPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[] {Manifest.permission.CAMERA},
                            REQUEST_CODE_ASK_PERMISSIONS);
                    isSupport = false;
                }
            }
        }
        return isSupport;
    }

    /**
     * Probes the camera by opening it: an exception, a null camera or a refused permission flag
     * gives false with a toast; an opened camera is released before returning.
     */
    private boolean getCameraPermission() {
        boolean isSupport = false;
        Camera mCamera = null;
        try
        {
            mCamera = Camera.open();
        }
        catch (Exception e)
        {

        }
        if( mCamera == null ) {

        }
        else if( !cameraHasPermission(mCamera) ) {
            mCamera.release();
        }
        else {
            isSupport = true;
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!isSupport) {
            ShowUtils.toast("没有相机权限");
        }
        return isSupport;
    }
    /**
     * Below API 23, reads the camera object's private mHasPermission flag by reflection; if the
     * field cannot be read, and on API 23 and up, it reports true.
     */
    private boolean cameraHasPermission(Camera camera)
    {
        boolean hasPermission = true;
        // 6.0以下通过反射读取相机的权限标志
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
        {
            try
            {
                Field mHasPermission = Class.forName( camera.getClass().getCanonicalName() ).getDeclaredField("mHasPermission");
                mHasPermission.setAccessible(true);
                hasPermission = mHasPermission.getBoolean(camera);
            }
            catch(Exception e)
            {

                e.printStackTrace();

            }
        }
        return hasPermission;
    }
    /**
     * Restarts from the newest post: resets cursor and page, leaves cache mode and empties the
     * local store before fetching, so the store holds only what the new request returns; if the
     * request fails the store stays empty.
     */
    @Override
    public void onRefresh() {
        LogUtils.getInstance().logInfo("下拉刷新");
        type = 2;
        gettype = 0;
        time = 0;
        page = 0;
        artCircleDataDB.clearDB();
        getCircle();
    }

    @Override
    public void onLoadMore() {
        // type 1 makes getCircle append the next page.
        type = 1;
        // Cache mode example: restored with page 3, this reads items 60 to 79 from the cache and
        // bumps page to 4; when a read comes back empty it switches to the server, continuing from
        // the adapter's end cursor.
        if (gettype==1){
            List<CircleData> circleDatas = getCircleDB(page);
            if (circleDatas != null && circleDatas.size() != 0) {
                page++;
                swipeToLoadView.setLoadingMore(false);
                swipeToLoadView.setRefreshing(false);
                circleAdapter.addList(circleDatas);
            }else{
                gettype=0;
                time = circleAdapter.getEnd();
                getCircle();
            }
        }else {
            time = circleAdapter.getEnd();
            getCircle();
        }
    }

    /**
     * Fetches the page older than time from the server; onCompleted and onError both stop the
     * refresh and load-more spinners.
     */
    private void getCircle() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "allTimeLine");
        params.put("time", String.valueOf(time));
        Subscription subscribe = Api.getInstance().getCircle(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CircleResult>() {
                    @Override
                    public void onCompleted() {
                        swipeToLoadView.setLoadingMore(false);
                        swipeToLoadView.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        swipeToLoadView.setLoadingMore(false);
                        swipeToLoadView.setRefreshing(false);
                        ShowUtils.toast("获取失败请重试");
                    }
                    @Override
                    public void onNext(CircleResult collectResult) {
                        // A non-empty closeUrl replaces the feed with a web page and hides the
                        // post button, leaving the list and cache untouched.
                        if (collectResult.status == 0) {
                            if (!TextUtils.isEmpty(collectResult.closeUrl)) {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(collectResult.closeUrl);
                                show = false;
                                refresh();
                            } else {
                                show = true;
                                webView.setVisibility(View.GONE);
                                refresh();
                                // Only a non-empty page is cached and counted, so an empty reply
                                // leaves page unchanged.
                                if (collectResult.list != null && collectResult.list.size() > 0) {
                                    artCircleDataDB.insertOrUpdate(collectResult.list);
                                    artCircleDataDB.insertOrUpdateUser(collectResult.users);
                                    page++;
                                }
                                // Clears the stored new-post marker in memory and in preferences,
                                // then posts CirCleChangeEvent so the unread notice is recounted.
                                GlobalConstants.new_circle_uesrid = "";
                                SpUtils.putString(GlobalConstants.NEW_CIRCLE_USERID, "");
                                EventBus.getDefault().post(new CirCleChangeEvent(null));
                                // type 1 appends; any other type replaces the list and records the
                                // server's thumbnail and big-image suffixes.
                                if (type == 1) {
                                    circleAdapter.addList(collectResult.list);
                                } else {
                                    GlobalConstants.picsuffix_thumbnail = collectResult.picsuffix_thumbnail;
                                    GlobalConstants.picsuffix_big = collectResult.picsuffix_big;
                                    // The first item's create_at is taken as the newest;
                                    // circle_time only moves forward and is persisted.
                                    if (collectResult.list != null && collectResult.list.size() > 0 && collectResult.list.get(0).realmGet$topic().realmGet$create_at() > GlobalConstants.circle_time) {
                                        GlobalConstants.circle_time = collectResult.list.get(0).realmGet$topic().realmGet$create_at();
                                        SpUtils.putLong(GlobalConstants.CIRCLE_TIEM, collectResult.list.get(0).realmGet$topic().realmGet$create_at());
                                    }
                                    circleAdapter.setList(collectResult.list);
                                }
                            }
                        } else {
                            ShowUtils.toast("获取失败请重试");
                        }
                    }
                });
        addSubscription(subscribe);
    }

    /**
     * Same request as getCircle, used when the list comes from the cache: only the closeUrl check
     * and the post button are applied, and errors are ignored.
     */
    private void getCircl() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "allTimeLine");
        params.put("time", String.valueOf(time));
        Subscription subscribe = Api.getInstance().getCircle(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CircleResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(CircleResult collectResult) {
                        if (collectResult.status == 0) {
                            if (!TextUtils.isEmpty(collectResult.closeUrl)) {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(collectResult.closeUrl);
                                show = false;
                                refresh();
                            } else {
                                show = true;
                                webView.setVisibility(View.GONE);
                                refresh();
                             }
                        }
                    }
                });
        addSubscription(subscribe);
    }

    /**
     * Called by the adapter and by the list touch listener. The target fields are written for
     * every type, so type 1 with a null post also clears circleData, which stops the keyboard
     * listener from scrolling.
     */
    @Override
    public void commentChange(int type, CircleData circleData, int position, String tuid, int commentP) {
        this.commentP = commentP;
        this.circlePosition = position;
        this.circleData = circleData;
        this.tuid = tuid;
        switch (type) {
            // Type 0 opens the input for a comment, or a reply when tuid is set; the hint takes
            // the user name from UserCache, then from the cached circle users, and stays unchanged
            // if neither knows tuid.
            case 0:
                input.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(tuid)) {
                    input.editText.setHint("评论");
                } else {
                    ArtUserEntity artUserEntity = UserCache.getInstance().getUser(tuid);
                    if (artUserEntity != null) {
                        input.editText.setHint("回复" + artUserEntity.realmGet$username());
                    } else {
                        ArtCircleDataDB artCircleDataDB = new ArtCircleDataDB();
                        ArtCircleUserEntity artCircleUserEntity = artCircleDataDB.fetchUserById(tuid);
                        if (artCircleUserEntity != null) {
                            input.editText.setHint("回复" + artCircleUserEntity.realmGet$username());
                        }
                    }
                }
                // Measured before the keyboard appears, so the layout listener has the row height
                // and comment offset when it scrolls.
                measureCircleItemHighAndCommentItemOffset(position, tuid, circleData, commentP);
                input.editText.setFocusable(true);
                input.editText.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case 1:
                input.setVisibility(View.GONE);
                Utils.hideSoftInputFrom(this, input.editText);
                break;
            // Type 2 is a tap on an existing comment: one's own comment offers deletion, which
            // calls sendComment(1) with commentP; anyone else's opens a reply exactly as type 0.
            case 2:
                if (GlobalConstants.userid.equals(tuid)) {
                    SheetDialogUtil.showActionSheetDialog(this, new String[]{"删除评论",}, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    switch (which) {
                                        case 1:
                                            sendComment(1);
                                            break;
                                    }
                                }
                            }
                    );

                } else {
                    input.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(tuid)) {
                        input.editText.setHint("评论");
                    } else {
                        ArtUserEntity artUserEntity = UserCache.getInstance().getUser(tuid);
                        if (artUserEntity != null) {
                            input.editText.setHint("回复" + artUserEntity.realmGet$username());
                        } else {
                            ArtCircleDataDB artCircleDataDB = new ArtCircleDataDB();
                            ArtCircleUserEntity artCircleUserEntity = artCircleDataDB.fetchUserById(tuid);
                            if (artCircleUserEntity != null) {
                                input.editText.setHint("回复" + artCircleUserEntity.realmGet$username());
                            }
                        }
                    }
                    measureCircleItemHighAndCommentItemOffset(position, tuid, circleData, commentP);
                    input.editText.setFocusable(true);
                    input.editText.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                break;
            // Type 3 offers changing the cover through CircleCoverActivity.
            case 3:
                SheetDialogUtil.showActionSheetDialog(this, new String[]{"更换朋友圈封面"}, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case 1:
                                        CircleCoverActivity.start(CircleActivity.this);
                                        break;
                                }
                            }
                        }
                );
                break;
        }
    }

    /**
     * Type 0 publishes and type 1 deletes, both through the praiseCircle call. Requires circleData
     * from commentChange and, for replies and deletes, a valid commentP in its comment list.
     */
    private void sendComment(int type) {
        Map<String, String> params = new HashMap<>();
        if (type == 0) {
            params.put("act", "pubComment");
            params.put("tid", circleData.realmGet$topic().realmGet$mid());
            params.put("text", input.getText().toString());
            // A reply also sends the mid of the comment being answered.
            if (!TextUtils.isEmpty(tuid)) {

                params.put("cid", circleData.realmGet$comment().get(commentP).realmGet$mid());
            }
            // update 1 is sent when meComment reports false.
            if (!circleData.meComment()) {
                params.put("update", "1");
            }
        } else {
            params.put("act", "delComment");
            params.put("mid", circleData.realmGet$comment().get(commentP).realmGet$mid());
        }
        Subscription subscribe = Api.getInstance().praiseCircle(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PraiseCircleResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ShowUtils.toast("失败请重试");

                    }

                    @Override
                    public void onNext(PraiseCircleResult collectResult) {
                        // The post is updated locally only when the server accepted it, did not
                        // return fri_right 4 and gave no closeUrl; otherwise the ban notice is
                        // shown, with the server msg preferred.
                        if (collectResult.status == 0) {
                            if (collectResult.fri_right != 4 && TextUtils.isEmpty(collectResult.closeUrl)) {
                                if (type == 0) {
                                    input.setVisibility(View.GONE);
                                    Comment comment = new Comment();
                                    // The uid and puid strings must be decimal, since Long.valueOf
                                    // throws otherwise; the text is read on the line before the
                                    // field is cleared.
                                    comment.realmSet$uid(Long.valueOf(GlobalConstants.userid));
                                    comment.realmSet$text(input.getText().toString());
                                    input.editText.setText("");
                                    comment.realmSet$mid(collectResult.mid);
                                    if (!TextUtils.isEmpty(tuid)) {
                                        comment.realmSet$puid(Long.valueOf(tuid));
                                    }
                                    comment.realmSet$create_at(System.currentTimeMillis());
                                    // When the server returns the post detail, its comments and
                                    // supports replace the local ones before the new comment is
                                    // appended.
                                    if (collectResult.detail != null) {
                                        circleData.realmSet$comment(collectResult.detail.realmGet$comment());
                                        circleData.realmSet$support(collectResult.detail.realmGet$support());
                                    }
                                    if (circleData.realmGet$comment() == null) {
                                        circleData.realmSet$comment(new RealmList<Comment>());
                                    }
                                    circleData.realmGet$comment().add(comment);
                                } else {
                                    // Delete removes the entry at commentP, the index chosen by
                                    // commentChange.
                                    circleData.realmGet$comment().remove(commentP);
                                }
                                // The changed post and returned users are saved to the cache, then
                                // every row is redrawn.
                                artCircleDataDB.insertOrUpdate(circleData);
                                artCircleDataDB.insertOrUpdateUser(collectResult.users);
                                circleAdapter.notifyDataSetChanged();
                            } else {
                                StringBuilder stringBuilder = new StringBuilder(GlobalConstants.userName);
                                stringBuilder.append("您好，由于您违反了")
                                        .append(CircleActivity.this.getResources().getString(R.string.app_name))
                                        .append("朋友圈的行为规范规则，当前已被禁止发表朋友圈，如有异议请联系班主任，沟通申诉，申请开启");
                                new AlertDialog(CircleActivity.this).builder().setMsg(TextUtils.isEmpty(collectResult.msg) ? stringBuilder.toString() : collectResult.msg).show();
                            }
                        } else {
                            // A failed status with fri_right 4 shows the same ban dialog; other
                            // failures toast msg or a default text.
                            if (collectResult.fri_right == 4) {
                                StringBuilder stringBuilder = new StringBuilder(GlobalConstants.userName);
                                stringBuilder.append("您好，由于您违反了")
                                        .append(CircleActivity.this.getResources().getString(R.string.app_name))
                                        .append("朋友圈的行为规范规则，当前已被禁止发表朋友圈，如有异议请联系班主任，沟通申诉，申请开启");
                                new AlertDialog(CircleActivity.this).builder().setMsg(TextUtils.isEmpty(collectResult.msg) ? stringBuilder.toString() : collectResult.msg).show();
                            } else {
                                ShowUtils.toast(TextUtils.isEmpty(collectResult.msg) ? "失败请重试" : collectResult.msg);
                            }
                        }
                    }
                });
        addSubscription(subscribe);


    }

    /**
     * Finds the tapped post's row on screen: its adapter row is position + 1, the same shift used
     * in scrollToPositionWithOffset, and its child index subtracts the first visible row, so
     * position 4 with row 3 first visible gives child 2. An off-screen row yields null and keeps
     * the previous height.
     */
    private void measureCircleItemHighAndCommentItemOffset(int position, String tuid, CircleData circleData, int commentP) {
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        View selectCircleItem = linearLayoutManager.getChildAt(position + 1 - firstPosition);
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }
        if (TextUtils.isEmpty(tuid) || selectCircleItem == null) {

        } else {
            CommentListView commentLv = (CommentListView) selectCircleItem.findViewById(R.id.comment);
            if (commentLv != null) {
                //找到要回复的位置的view,并得到高
                View selectCommentItem = commentLv.getChildAt(commentP);
                if (selectCommentItem != null) {
                    selectCommentItemOffset = 0;
                    // Walks from the comment up to the row, adding at each level the parent's
                    // height minus the child's bottom; the sum is the distance from the comment's
                    // bottom to the row's bottom. Example: comment bottom 40 in a 100 px list adds
                    // 60, list bottom 300 in a 320 px row adds 20, total 80.
                    View parentView = selectCommentItem;
                    do {
                        int subItemBottom = parentView.getBottom();
                        parentView = (View) parentView.getParent();
                        if (parentView != null) {
                            selectCommentItemOffset += parentView.getHeight() - subItemBottom;
                        }
                    } while (parentView != null && parentView != selectCircleItem);
                }
            }
        }

    }

    /**
     * Each layout pass measures the keyboard as the root height minus the visible frame height.
     */
    private void setViewTreeObserver() {
        final ViewTreeObserver swipeRefreshLayoutVTO = bodyLayout.getViewTreeObserver();
        swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = getStatusBarHeight();//状态栏高度
                int screenH = bodyLayout.getRootView().getHeight();
                if (r.top != statusBarH) {
                    //沉浸式状态栏时r.top＝0，通过getStatusBarHeight获取状态栏高度
                    r.top = statusBarH;
                }
                // Example: root 1920, frame top forced to 72, bottom 1100: visible height 1028,
                // keyboardH 892.
                int keyboardH = screenH - (r.bottom - r.top);
                if (keyboardH == currentKeyboardH) {//有变化时才处理
                    return;
                }
                // These cached values feed getListviewOffset.
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = input.getHeight();

                if (keyboardH < 150) {//说明是隐藏键盘的情况
                    Utils.hideSoftInputFrom(input.editText.getContext(), input.editText);
                    return;
                }
                //偏移listview
                if (linearLayoutManager != null && circleData != null) {
                    // Scrolls only while a post is targeted; the row's top lands getListviewOffset
                    // pixels from the top.
                    linearLayoutManager.scrollToPositionWithOffset(circlePosition + 1, getListviewOffset());
                }
            }
        });
    }

    /**
     * Reads the system status_bar_height dimension; 0 when the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Places the row's bottom on the line above the input: with screen 1920, row 500, keyboard
     * 892, input 120 and tab bar 144 the row top lands at 264. For a reply the comment offset is
     * added, e.g. 80 gives 344, so the replied-to comment's bottom sits on that line instead of
     * the row's bottom.
     */
    private int getListviewOffset() {
        int listviewOffset = screenHeight - selectCircleItemH - currentKeyboardH - editTextBodyHeight - tab_bar.getHeight();//--tabbar高度
        if (!TextUtils.isEmpty(tuid)) {
            listviewOffset += selectCommentItemOffset;
        }
        return listviewOffset;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the file must exist, be non-empty and be at most 10 * 1024 * 1024 =
        // 10485760 bytes before it joins images and PostActivity opens.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (outFile != null) {
                    String path = outFile.getPath();
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        // 10M限制
                        if (file.length() > 10 * 1024 * 1024) {
                            ShowUtils.toast(R.string.chat_file_too_large);
                        } else {
                            images.add(new ImageResult(path));
                            PostActivity.start(this,images);
                        }
                    } else {
                        ShowUtils.toast(R.string.chat_file_not_exist);
                    }
                }
            }
        }else if (requestCode == IMAGE_STORE){
            // Gallery result: the select_result extra is a list of ImageResult, added after
            // anything already in images.
            if (resultCode == Activity.RESULT_OK && data!=null) {
                List<ImageResult> selected =(List<ImageResult>)data.getSerializableExtra(MultiImageSelector.EXTRA_RESULT);
                if (selected != null && selected.size() > 0) {
                    images.addAll(selected);
                    PostActivity.start(this,images);
                }
            }
        }else {
            // Any other request code with an icon extra is treated as a new cover path.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String iconPath = data.getStringExtra("icon");
                updateIcon(iconPath);
            }
        }
    }

     /**
      * Cover url saved inside the upload chain and applied in onNext once the server accepts it.
      */
     String cover;
    /**
     * Uploads the image, then sends setUser with its url; the loading dialog stays until the chain
     * ends.
     */
    private void updateIcon(String iconPath) {
        DialogHelper.showLoadingDialog(CircleActivity.this, "完善中...", true);
        AliyunOSS oss = new AliyunOSS.Builder().build();
        // A null client ends here with a toast.
        if (oss == null) {
            ShowUtils.toast("上传失败,请重试");
            DialogHelper.dismissLoadingDialog();
            return;
        } else {
            // Object key is the folder, image/, a date path from the current time, a millisecond
            // timestamp and the file's name after its last separator; e.g. /a/b/c.jpg contributes
            // c.jpg.
            String path = DateUtils.getPathByTime(System.currentTimeMillis()) + "/";
            String teacherInfoFolder =  "zhxy";
            String objectKey = teacherInfoFolder + "image/" + path;
            Subscription subscription = oss.uploadImage("zhihuixiaoyuan-hz", objectKey + System.currentTimeMillis() + iconPath.substring(iconPath.lastIndexOf(File.separator) + 1), iconPath)
                    .flatMap(new Func1<ImageInfo, Observable<PraiseCircleResult>>() {
                        @Override
                        public Observable<PraiseCircleResult> call(ImageInfo imageInfo) {
                            // A null upload result becomes a local result with status 50, which
                            // onNext treats as a failure and toasts its message.
                            if (imageInfo == null) {
                                return Observable.just(new PraiseCircleResult(50, "上传失败"));
                            } else {
                                Map<String, String> params = new HashMap<>();
                                params.put("act", "setUser");
                                // A fixed host prefix is removed from the url, both for the
                                // request and for cover.
                                params.put("cover", imageInfo.url.replace("zhihuixiaoyuan-hz.", ""));
                                cover = imageInfo.url.replace("zhihuixiaoyuan-hz.", "");
                                return Api.getInstance().praiseCircle(params);
                            }

                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PraiseCircleResult>() {
                        @Override
                        public void onCompleted() {
                            DialogHelper.dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            DialogHelper.dismissLoadingDialog();
                            ShowUtils.toast("更新失败");
                        }

                        @Override
                        public void onNext(PraiseCircleResult httpResult) {
                            // Status 0 stores the new cover through initCover and redraws the
                            // rows.
                            if (httpResult.status == 0) {
                                ShowUtils.toast("更新成功");
                                GlobalConstants.initCover(cover);
                                circleAdapter.notifyDataSetChanged();
                            }else if(!TextUtils.isEmpty(httpResult.msg)){
                                ShowUtils.toast(httpResult.msg);
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    @Override
    public void onFinish(String fileName) {
        ImageResult imageResult=new ImageResult(FileUtil.getCacheFilePath(fileName));
        imageResult.type=1;
        imageResult.thumb= FileUtil.getCacheFilePath("video_cover_temp"+System.currentTimeMillis());
        FileUtils.captureVideoCover(FileUtil.getCacheFilePath(fileName), imageResult.thumb);
        images.add(imageResult);
        PostActivity.start(this,images);
    }
}
