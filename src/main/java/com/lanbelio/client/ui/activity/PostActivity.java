/*
 * Keeps the chosen media in one list that both the grid and sending read: showMedia rebuilds the
 * grid from it after every add or removal, and send copies it before uploading starts. The uploads
 * run on an io thread inside Observable.create, each file blocking on OSS in turn, then flatMap
 * posts the text and the collected picture strings, and the result comes back on the main thread.
 * The sending flag turns away a second send until the first ends in onNext or onError.
 */
package com.lanbelio.client.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.SendFriendResult;
import com.lanbelio.client.event.PostSuccessEvent;
import com.lanbelio.client.oss.AliyunOSS;
import com.lanbelio.client.oss.ImageInfo;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.DateUtils;
import com.lanbelio.client.util.Dimensions;
import com.lanbelio.client.util.ImgLoader;
import com.lanbelio.client.util.ShowUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.bean.ImageResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Writes a circle post: a text and the media chosen on the circle screen (pictures, or one video
 * with its cover), more pictures from the phone up to nine. Sending uploads each file to OSS,
 * posts the text with the URLs (postFriend; a picture goes as "url$$width$$height") and, once the
 * server keeps it, hands the new topic to the timeline with PostSuccessEvent.
 */
public class PostActivity extends BaseActivity {

    /**
     * Carries a serializable ArrayList of ImageResult from start into onCreate.
     */
    private static final String EXTRA_IMAGES = "images";
    /**
     * Request code for the picture selector; onActivityResult acts only on results that carry it.
     */
    private static final int IMAGE_STORE = 102;
    /**
     * Caps the list: the add tile disappears at nine, and the selector is asked for only the slots
     * that are left.
     */
    private static final int MAX = 9;
    private static final String BUCKET = "zhihuixiaoyuan-hz";

    @Bind(R.id.post_text)
    EditText postText;
    @Bind(R.id.post_media)
    LinearLayout mediaLayout;

    /**
     * Order here is both the grid order and the upload order.
     */
    private ArrayList<ImageResult> images = new ArrayList<>();
    /**
     * True from the start of a send until its result or error arrives.
     */
    private boolean sending;

    public static void start(Context context) {
        start(context, new ArrayList<ImageResult>());
    }

    public static void start(Context context, ArrayList<ImageResult> images) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(EXTRA_IMAGES, new ArrayList<>(images));
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.post_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("取消", null, "发表", "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        @SuppressWarnings("unchecked")
        ArrayList<ImageResult> given = (ArrayList<ImageResult>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        // A missing extra leaves the list empty, and the grid then shows only the add tile.
        if (given != null) {
            images.addAll(given);
        }
        showMedia();
    }

    /**
     * Type 1 marks a video; one video anywhere in the list is enough to hide the add tile.
     */
    private boolean hasVideo() {
        for (ImageResult image : images) {
            if (image.type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chosen media three a row (a tap removes one), then an add tile while pictures may be
     * added.
     */
    private void showMedia() {
        mediaLayout.removeAllViews();
        // Three square tiles share the width that is left after dip2px(40); for example, 960 px
        // left gives tiles 320 px wide.
        int size = (Dimensions.getWidth(this) - Dimensions.dip2px(this, 40)) / 3;
        int gap = Dimensions.dip2px(this, 4);
        // A video blocks further picks, as does reaching MAX; in either case no add tile is drawn.
        boolean canAdd = !hasVideo() && images.size() < MAX;
        // Example: four pictures and room to add give five cells, so rows start at i 0 and 3,
        // holding three tiles and then two.
        int count = images.size() + (canAdd ? 1 : 0);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts every third cell; since the first cell has i 0, row is set before
            // any tile is added to it.
            if (i % 3 == 0) {
                row = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = gap;
                mediaLayout.addView(row, params);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = gap;
            if (i < images.size()) {
                final ImageResult image = images.get(i);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(0xFFE0E0E0);
                // Falls back to the file path when there is no separate thumbnail.
                String thumb = TextUtils.isEmpty(image.thumb) ? image.path : image.thumb;
                ImgLoader.getInstance().showImg(thumb, imageView);
                imageView.setContentDescription(image.type == 1 ? "视频" : "图片");
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the tapped entry and redraws, which may bring back the add tile
                        // once the count drops below MAX or a video is gone.
                        images.remove(image);
                        showMedia();
                    }
                });
                row.addView(imageView, params);
            } else {
                TextView add = new TextView(this);
                add.setText("+");
                add.setTextSize(36);
                add.setTextColor(Color.parseColor("#999999"));
                add.setGravity(Gravity.CENTER);
                add.setBackgroundColor(0xFFF0F0F0);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultiImageSelector.create()
                                .setDefaultOri(0)
                                .showCamera(false)
                                .count(MAX - images.size())
                                .multi()
                                .start(PostActivity.this, IMAGE_STORE);
                    }
                });
                row.addView(add, params);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing intent leaves the list unchanged.
        if (requestCode == IMAGE_STORE && resultCode == Activity.RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            List<ImageResult> selected = (List<ImageResult>) data.getSerializableExtra(MultiImageSelector.EXTRA_RESULT);
            if (selected != null) {
                // New picks are appended after the ones already shown.
                images.addAll(selected);
                showMedia();
            }
        }
    }

    private void send() {
        if (sending) {
            return;
        }
        final String text = postText.getText().toString().trim();
        // Text alone or media alone is enough to post; only both empty stops the send.
        if (TextUtils.isEmpty(text) && images.isEmpty()) {
            ShowUtils.toast("请输入内容");
            return;
        }
        sending = true;
        showLoadingDialog("发送中...");
        // Final so the upload step can add video, cover, width and height to the same map before
        // postFriend sends it.
        final Map<String, String> params = new HashMap<>();
        params.put("act", "pubTopic");
        params.put("type", "NORMAL");
        params.put("text", text);
        // A snapshot, so tiles removed by taps during the upload cannot change the list being
        // iterated.
        final List<ImageResult> media = new ArrayList<>(images);
        addSubscription(Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                AliyunOSS oss = new AliyunOSS.Builder().build();
                List<String> pics = new ArrayList<>();
                for (ImageResult image : media) {
                    // The first file that fails to upload ends the whole send with this error,
                    // whose message onError shows as the toast.
                    String url = upload(oss, image.path);
                    if (url == null) {
                        subscriber.onError(new Exception("上传失败,请重试"));
                        return;
                    }
                    // A video's URL goes in "video"; cover, width and height are set only when the
                    // cover image uploads, and the size is measured from the cover.
                    if (image.type == 1) {
                        params.put("video", url);
                        // A missing thumbnail or a failed cover upload drops the cover but still
                        // posts the video.
                        String cover = TextUtils.isEmpty(image.thumb) ? null : upload(oss, image.thumb);
                        if (cover != null) {
                            int[] wh = size(image.thumb);
                            params.put("cover", cover);
                            params.put("width", String.valueOf(wh[0]));
                            params.put("height", String.valueOf(wh[1]));
                        }
                    } else {
                        int[] wh = size(image.path);
                        // Example: a picture of 800 by 600 becomes its URL followed by
                        // "$$800$$600"; a size that cannot be read shows as 0.
                        pics.add(url + "$$" + wh[0] + "$$" + wh[1]);
                    }
                }
                // With only text or only a video this emits an empty list, and postFriend still
                // runs.
                subscriber.onNext(pics);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<List<String>, Observable<SendFriendResult>>() {
            @Override
            public Observable<SendFriendResult> call(List<String> pics) {
                // Runs only after all uploads have finished and the picture list has been emitted.
                return Api.getInstance().postFriend(params, pics);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SendFriendResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reset in both terminal callbacks so the user can press send again after
                        // a failure.
                        sending = false;
                        dismissLoadingDialog();
                        ShowUtils.toast(TextUtils.isEmpty(e.getMessage()) ? "发送失败,请重试" : e.getMessage());
                    }

                    @Override
                    public void onNext(SendFriendResult result) {
                        sending = false;
                        dismissLoadingDialog();
                        // Success needs both status 0 and a topic, since the topic is what
                        // PostSuccessEvent hands on.
                        if (result.status == 0 && result.topic != null) {
                            ShowUtils.toast("发布成功");
                            EventBus.getDefault().post(new PostSuccessEvent(result.topic));
                            finish();
                        } else {
                            ShowUtils.toast(TextUtils.isEmpty(result.msg) ? "发送失败,请重试" : result.msg);
                        }
                    }
                }));
    }

    /**
     * Uploads one file under image/ and a date path; its URL, or null when it failed.
     */
    private static String upload(AliyunOSS oss, String path) {
        // A null result makes the caller abort the send.
        if (oss == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // The millisecond time in front of the file name keeps two uploads of the same name under
        // different keys.
        String key = "zhxyimage/" + DateUtils.getPathByTime(System.currentTimeMillis()) + "/"
                + System.currentTimeMillis() + new File(path).getName();
        // Blocks the calling io thread until OSS reports the upload.
        ImageInfo info = oss.uploadImage(BUCKET, key, path).toBlocking().first();
        return info == null ? null : info.url;
    }

    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read to get its size; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Android sets outWidth and outHeight to -1 when the file cannot be decoded; Math.max
        // turns that into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
