/*
 * Shows a full-screen, swipeable pager of images and offers actions on a long press. A caller
 * starts it through a static start method, which puts a serializable list of ImageViewItem into
 * the Intent; onCreate reads that list and builds the pager. A long press builds an action sheet
 * from the current item, and the chosen label routes to a forward, collect, cancel-collect,
 * download or delete handler. Deletions set studyRefresh so that a StudyRefreshEvent is posted
 * when the screen closes. A chat image message registered beforehand through setImageMessage
 * changes how forwarding works.
 */
package com.lanbelio.client.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.bean.ArtCollectionYN;
import com.lanbelio.client.bean.UpLoadStudyResult;
import com.lanbelio.client.courseware.view.photoview.HackyViewPager;
import com.lanbelio.client.db.ArtCollectionYNDB;
import com.lanbelio.client.db.ArtUploadPicDB;
import com.lanbelio.client.event.StudyRefreshEvent;
import com.lanbelio.client.gallery.adapter.ImageViewAdapter;
import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.im.bean.collect.BaseBean;
import com.lanbelio.client.im.bean.collect.CollectRequestUtil;
import com.lanbelio.client.im.bean.custom.CustomBean;
import com.lanbelio.client.im.model.message.CustomMessage;
import com.lanbelio.client.im.model.message.ImageMessage;
import com.lanbelio.client.im.utils.FileUtil;
import com.lanbelio.client.oss.upload.UploadService;
import com.lanbelio.client.ui.activity.ForwardActivity;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.DialogHelper;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.util.ShowUtils;
import com.lanbelio.client.widget.ActionSheetDialog;
import com.lanbelio.client.widget.SheetDialogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageViewActivity extends BaseActivity {

    /**
     * The action labels also serve as the keys matched in doLongClick, so changing one changes
     * both what is shown and what is dispatched.
     */
    private static final String SEND_TO_FRIEND = "发送给朋友";
    private static final String SEND_TO_FRIEND_SHORT = "转发";
    private static final String COLLECT = "收藏";
    private static final String COLLECT_CANCEL = "取消收藏";
    private static final String DOWNLOAD = "下载图片";
    private static final String DELETE = "删除图片";

    private HackyViewPager viewpager;
    private ImageViewAdapter myPagerAdapter;
    private static String EXTRA_RESOURCE = "resource";

    private List<ImageViewItem> resources = new ArrayList<>();
    private static String POSITION = "position";
    private int position;

    private boolean studyRefresh = false;

    /**
     * Static so a caller can register it before the Activity exists; it is held weakly and cleared
     * in onDestroy so this class does not keep the message alive.
     */
    private static WeakReference<ImageMessage> imageMessageWR = null;


    /**
     * Must be called before start for the registered message to affect the action sheet and
     * forwarding.
     */
    public static void setImageMessage(ImageMessage imageMessage){
        ImageViewActivity.imageMessageWR = new WeakReference<>(imageMessage);
    }

    /**
     * Opens at the first image, since no position extra is passed and onCreate defaults it to 0;
     * the cast requires an Activity context.
     */
    public static void start(Context context, ArrayList<ImageViewItem> object) {
        Intent starter = new Intent(context, ImageViewActivity.class);
        starter.putExtra(EXTRA_RESOURCE, object);
        context.startActivity(starter);
        ((Activity)context).overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
    }

    public static void start(Context context, ImageViewItem object){
        Intent starter = new Intent(context, ImageViewActivity.class);
        ArrayList<ImageViewItem> pics = new ArrayList<>();
        pics.add(object);
        starter.putExtra(EXTRA_RESOURCE, pics);
        context.startActivity(starter);
        ((Activity)context).overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
    }

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK; only an Activity context gets the transition.
     */
    public static void start(Context context, ArrayList<ImageViewItem> object, int position) {
        Intent starter = new Intent(context, ImageViewActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(EXTRA_RESOURCE, object);
        starter.putExtra(POSITION, position);
        context.startActivity(starter);
        if (context instanceof Activity)
            ((Activity)context).overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate because requestWindowFeature
        // must run before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除手机最上方状态栏（时间、电量、信号那一块）
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When the Intent has no resource list, the pager is not built; setImages can supply the
        // list later.
        resources = (List<ImageViewItem>) getIntent().getSerializableExtra(EXTRA_RESOURCE);
        position = getIntent().getIntExtra(POSITION, 0);

        if(resources != null){
            initViewPager();
        }
    }

    protected void setImages(List<ImageViewItem> imageViewItems){
        resources = imageViewItems;
        if(resources != null){
            initViewPager();
        }
    }

    private void initViewPager(){
        viewpager = (HackyViewPager)findViewById(R.id.viewpager);
        myPagerAdapter = new ImageViewAdapter(this, resources, resources.size());
        viewpager.setAdapter(myPagerAdapter);
        viewpager.setCurrentItem(position);
        // Keeps one page on each side of the current page loaded while swiping.
        viewpager.setOffscreenPageLimit(1);

        // The long-press handler reads the pager's current page rather than the starting position,
        // so actions follow the image being viewed.
        myPagerAdapter.setOnImageLongClickListener(new ImageViewAdapter.OnImageLongClickListener() {
            @Override
            public void OnImageLongClick() {
                doLongClick(viewpager.getCurrentItem());
            }

        });
        myPagerAdapter.setOnImageClickListener(new ImageViewAdapter.OnImageClickListener() {
            @Override
            public void OnImageClick() {
                finish();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.courseware_activity_image_detail_from_collect;
    }

    @Override
    protected void onDestroy() {
        // Posts the refresh only after an image was deleted during this visit, then drops the
        // registered message so it does not carry over to the next opening.
        if(studyRefresh){
            EventBus.getDefault().post(new StudyRefreshEvent());
        }
        imageMessageWR = null;
        super.onDestroy();
    }

    private void doLongClick(final int position){
        final String[] items = initSheetDialogItem(position);
        SheetDialogUtil.showActionSheetDialog(this, items, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The sheet reports which as 1-based, so which 1 maps to items[0]; matching is by
                // label text, so duplicate DELETE entries both lead to doDelete.
                if(SEND_TO_FRIEND.equals(items[which-1]) || SEND_TO_FRIEND_SHORT.equals(items[which-1])){
                    doResend(position);
                }else if(COLLECT.equals(items[which-1])){
                    doCollect(position);
                }else if(COLLECT_CANCEL.equals(items[which-1])){
                    doCollectCancel(position);
                }else if(DOWNLOAD.equals(items[which-1])){
                    myPagerAdapter.download(position);
                }else if(DELETE.equals(items[which-1])){
                    doDelete(position);
                }
            }
        });
    }

    /**
     * Builds the labels in display order. A forward entry comes first when the item can be resent,
     * then a collect or cancel entry for collectable custom messages. Next is download for items
     * without an upload uuid, or delete for those with one. Last is an extra delete for the user's
     * own deletable type 6 messages. For example, an uncollected custom message with msgType 5, no
     * uuid and a resend bean of another type yields forward, collect and download.
     */
    private String[] initSheetDialogItem(int position){
        ImageViewItem item = resources.get(position);
        List<String> itemStrs = new ArrayList<>();
        if(item.getResend() != null){
            // The short label is shown when a chat message was registered through setImageMessage.
            if (ImageViewActivity.imageMessageWR != null && ImageViewActivity.imageMessageWR.get() != null) {
                itemStrs.add(SEND_TO_FRIEND_SHORT);
            } else {
                itemStrs.add(SEND_TO_FRIEND);
            }
        }
        BaseBean baseBean = item.getCollect();
        // 只有消息类型不是24的自定义消息可以收藏
        if(baseBean != null && baseBean instanceof CustomBean && ((CustomBean)baseBean).msgType != 24) {
            // Whether a collection record exists for this mainid and type decides between offering
            // collect and cancel.
            ArtCollectionYN artCollectionYN = ArtCollectionYNDB.getInstance().fetchCollectionYNById(baseBean.mainid, baseBean.type);
            itemStrs.add(artCollectionYN == null ? COLLECT : COLLECT_CANCEL);
        }
        if(item.getUuid() == null){
            itemStrs.add(DOWNLOAD);
        }else{
            itemStrs.add(DELETE);
        }

        if(baseBean != null && item.getResend() != null && item.getResend().type == 6
                && item.getResend().fromuid.equals(GlobalConstants.userid) &&
                item.getCanDel()){
            itemStrs.add(DELETE);
        }

        String[] res = new String[itemStrs.size()];
        itemStrs.toArray(res);
        return res;
    }

    /**
     * Items with a uuid are local uploads, so the upload task is stopped, its record deleted and
     * the page removed at once. Other items are deleted on the server by the resend bean's mainid,
     * and the page is removed only when the reply's status is 0; any other status shows the
     * reply's message.
     */
    private void doDelete(final int position){
        ImageViewItem item = resources.get(position);
        if(resources.get(position).getUuid() != null){
            UploadService.onStopTask(resources.get(position).getUuid());
            ArtUploadPicDB artUploadPicDB = new ArtUploadPicDB();
            artUploadPicDB.deleteArtPicById(resources.get(position).getUuid());
            studyRefresh = true;

            myPagerAdapter.deletePic(position);
        }else{
            showLoadingDialog("正在删除");
            HashMap<String, String> params = new HashMap<>();
            params.put("act", "delById");
            params.put("id", item.getResend().mainid);
            // The request runs on the io scheduler, and results arrive on the main thread, where
            // the dialog and pager can be touched.
            addSubscription(Api.getInstance().study(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UpLoadStudyResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            ShowUtils.toast(e.getMessage());
                        }

                        @Override
                        public void onNext(UpLoadStudyResult upLoadStudyResult) {
                            dismissLoadingDialog();
                            if(upLoadStudyResult.status == 0){
                                studyRefresh = true;
                                myPagerAdapter.deletePic(position);
                            }else{
                                ShowUtils.toast(upLoadStudyResult.msg);
                            }
                        }
                    }));
        }
    }

    /**
     * The item's own listener is notified before the request, and the loading dialog is dismissed
     * on the callback whatever isSuccess says.
     */
    private void doCollect(int position){
        ImageViewItem item = resources.get(position);
        if(item.onCollectListener != null){
            item.onCollectListener.OnCollect();
        }

        showLoadingDialog("正在收藏");
        BaseBean baseBean = item.getCollect();
        addSubscription(CollectRequestUtil.collectYes(baseBean,
                new CollectRequestUtil.OnCollectSetSuccessListener() {
            @Override
            public void OnCollectSetSuccess(boolean isSuccess) {
                dismissLoadingDialog();
            }
        }));
    }

    private void doCollectCancel(int position){
        ImageViewItem item = resources.get(position);
        BaseBean baseBean = item.getCollect();
        showLoadingDialog("正在取消收藏");
        // The collectId needed to cancel comes from the locally stored collection record for this
        // item.
        ArtCollectionYN artCollectionYN = ArtCollectionYNDB.getInstance().fetchCollectionYNById(baseBean.mainid, baseBean.type);
        CollectRequestUtil.collectNo(artCollectionYN.realmGet$collectId(), new CollectRequestUtil.OnCollectSetSuccessListener() {
            @Override
            public void OnCollectSetSuccess(boolean isSuccess) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Forwarding has three routes. msgType 24 custom messages are forwarded as a cached image
     * file. Type 11 items forward the registered chat message, or else the local image. Any other
     * bean is forwarded as a custom message built from getShareString with the item's resend type.
     */
    private void doResend(int position){
        ImageViewItem item = resources.get(position);
        if(item.onResendListener != null){
            item.onResendListener.OnResend();
        }
        BaseBean baseBean = item.getResend();
        int customType = item.getResendType();

        if(baseBean != null){
            if(baseBean instanceof CustomBean && ((CustomBean)baseBean).msgType == 24){
                // The cache file name comes from the bean's type and idc, so forwarding the same
                // image again reuses the earlier download.
                final String fileName = FileUtil.getCacheFilePath(baseBean.type + "_" + baseBean.idc) + ".tmp";
                if (!FileUtil.isCachePathExist(fileName)) {
                    DialogHelper.showLoadingDialog(this, "分享中...", true);
                    // Only the part of the image URL before the first '!' is downloaded.
                    ImgLoader.getInstance().downloadOnly(baseBean.img.split("!")[0], fileName, new ImgLoader.OnDownloadFinishListener() {
                        @Override
                        public void OnDownloadFinish(String filePath) {
                            DialogHelper.dismissLoadingDialog();
                            ForwardActivity.start(ImageViewActivity.this, new ImageMessage(fileName, true));
                        }

                        @Override
                        public void OnDownloadFailed() {
                            DialogHelper.dismissLoadingDialog();
                            // A failed download removes the partial file so that the existence
                            // check above does not later treat it as cached.
                            new File(fileName).delete();
                            ShowUtils.toast("下载失败，无法分享");
                        }
                    });
                }else {
                    ForwardActivity.start(ImageViewActivity.this, new ImageMessage(fileName, true));
                }
            }else {
                if (baseBean.type == 11){
                    // 设置过会话图片消息时，直接转发这个消息
                    if (ImageViewActivity.imageMessageWR != null && ImageViewActivity.imageMessageWR.get() != null) {
                        ForwardActivity.start(this, ImageViewActivity.imageMessageWR.get());
                    } else {
                        // 否则转发本地图片
                        ForwardActivity.start(this, new ImageMessage(item.getLocalPath(), true));
                    }
                } else {
                    ForwardActivity.start(this, new CustomMessage(baseBean.getShareString(customType)));
                }
            }
        }
    }
}
