/*
 * Uploads a new avatar image to the OSS bucket, sends its URL to the server as the "icon" field,
 * and then reports the outcome to the user. The upload and the profile update are chained with
 * flatMap on the io scheduler, and the subscriber runs on the main thread. On success the global
 * user is reloaded from the response and a RefreshMeEvent is posted. The loading dialog is
 * dismissed whether the chain completes or fails.
 */
package com.lanbelio.client.courseware.service;

import android.text.TextUtils;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.InfoUpdateResult;
import com.lanbelio.client.event.RefreshMeEvent;
import com.lanbelio.client.oss.AliyunOSS;
import com.lanbelio.client.oss.ImageInfo;
import com.lanbelio.client.util.DateUtils;
import com.lanbelio.client.util.DialogHelper;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ShowUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 头像的上传
 */

public class ImageService {
    private static final String TAG = ImageService.class.getSimpleName();

    public void uploadOss(String iconPath) {

        AliyunOSS ossService = new AliyunOSS.Builder().build();

        // The object key is "zhxyimage/" plus the time path, the current millis and the file name.
        // There is no slash between "zhxy" and "image", so "/x/head.png" ends in
        // "<millis>head.png".
        String path = DateUtils.getPathByTime(System.currentTimeMillis()) + "/";
        String objectKey = "zhxy";
        String picObjectKey = objectKey + "image/" + path;

        ossService.uploadImage("zhihuixiaoyuan-hz",
                picObjectKey + System.currentTimeMillis() + iconPath.substring(iconPath.lastIndexOf(File.separator) + 1),
                iconPath)
                .flatMap(new Func1<ImageInfo, Observable<InfoUpdateResult>>() {
                    @Override
                    public Observable<InfoUpdateResult> call(ImageInfo imageInfo) {
                        Observable<InfoUpdateResult> observable = null;
                        // A null upload result is turned into a status-50 result, so the failure
                        // reaches onNext's else branch and shows its message instead of calling
                        // onError.
                        if (imageInfo == null) {
                            observable = Observable.just(new InfoUpdateResult(50, "头像上传失败"));
                        } else {
                            Map<String, String> params = new HashMap<String, String>();
                            // Every "zhihuixiaoyuan-hz." in the URL is removed before the URL is
                            // sent.
                            params.put("icon", imageInfo.url.replace("zhihuixiaoyuan-hz.", ""));
                            observable = Api.getInstance().updateInfo(params);
                        }
                        return observable;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InfoUpdateResult>() {
                    @Override
                    public void onCompleted() {
                        DialogHelper.dismissLoadingDialog();

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DialogHelper.dismissLoadingDialog();
                        ShowUtils.toast("头像上传失败");
                    }

                    @Override
                    public void onNext(InfoUpdateResult result) {
                        // Status 0 is success; for any other status the server's message is shown
                        // only when it is non-empty.
                        if (result.status == 0) {
                            ShowUtils.toast("更新头像成功");

                            GlobalConstants.initUser(result.datas);
                            EventBus.getDefault().post(new RefreshMeEvent());

                        } else {
                            if (!TextUtils.isEmpty(result.msg)) {
                                ShowUtils.toast(result.msg);
                            }
                        }
                    }
                });
    }
}
