/*
 * Both calls run the request on an IO thread, handle the reply on the main thread and return the
 * Subscription so that the caller can unsubscribe. Success means a non-null result with status 0.
 * Only then is the ArtCollectionYNDB record added, keyed by the server's collectId, or removed.
 * Error and failed status lead to a toast, showing the server's msg when there is one, and the
 * listener is called with the outcome in each case.
 */
package com.lanbelio.client.im.bean.collect;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.CollectYNResult;
import com.lanbelio.client.db.ArtCollectionYNDB;
import com.lanbelio.client.util.ShowUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Collecting an item (api/public/collectn) and cancelling it; the local collect record follows.
 */
public class CollectRequestUtil {

    public interface OnCollectSetSuccessListener {
        void OnCollectSetSuccess(boolean success);
    }

    /**
     * Sends every BaseBean field as a string map entry, and null fields go in as null values. The
     * listener is called without a null check, so it must be given.
     */
    public static Subscription collectYes(final BaseBean bean, final OnCollectSetSuccessListener listener) {
        Map<String, String> map = new HashMap<>();
        // Numbers are turned into text, e.g. type 11 becomes "11", and an unset width becomes "0".
        map.put("type", String.valueOf(bean.type));
        map.put("mainid", bean.mainid);
        map.put("title", bean.title);
        map.put("des", bean.des);
        map.put("url", bean.url);
        map.put("imgurl", bean.imgurl);
        map.put("imgwidth", String.valueOf(bean.imgwidth));
        map.put("imgheight", String.valueOf(bean.imgheight));
        map.put("fileSize", String.valueOf(bean.fileSize));
        map.put("fromuid", bean.fromuid);
        map.put("idc", bean.idc);
        map.put("img", bean.img);
        return Api.getInstance().addCollect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectYNResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ShowUtils.toast("收藏失败");
                        listener.OnCollectSetSuccess(false);
                    }

                    @Override
                    public void onNext(CollectYNResult result) {
                        // Only status 0 counts as collected; any other status, or a null result,
                        // is a failure.
                        boolean ok = result != null && result.status == 0;
                        if (ok) {
                            // Stores the server's collectId with the item's mainid and type;
                            // collectNo later removes the record by that same collectId.
                            ArtCollectionYNDB.getInstance().add(result.collectId, bean.mainid, bean.type);
                        } else {
                            // Success gives no toast here, unlike a cancel.
                            ShowUtils.toast(result != null && result.msg != null ? result.msg : "收藏失败");
                        }
                        listener.OnCollectSetSuccess(ok);
                    }
                });
    }

    /**
     * Takes the collectId that the server returned on collecting, not the item's mainid.
     */
    public static Subscription collectNo(final String collectId, final OnCollectSetSuccessListener listener) {
        return Api.getInstance().delCollect(collectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectYNResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ShowUtils.toast("取消收藏失败");
                        listener.OnCollectSetSuccess(false);
                    }

                    @Override
                    public void onNext(CollectYNResult result) {
                        boolean ok = result != null && result.status == 0;
                        if (ok) {
                            // The local record is removed only after the server confirms, so a
                            // failed cancel keeps the item marked as collected.
                            ArtCollectionYNDB.getInstance().remove(collectId);
                            ShowUtils.toast("已取消收藏");
                        } else {
                            ShowUtils.toast(result != null && result.msg != null ? result.msg : "取消收藏失败");
                        }
                        listener.OnCollectSetSuccess(ok);
                    }
                });
    }
}
