/*
 * Each instance builds one OSSClient from the current ENDPOINT and uses it for simple puts and
 * resumable courseware uploads. uploadImage wraps a blocking put in an Rx Observable. For
 * courseware, the SDK's callback thread records the URL on the item and hands over to the main
 * thread. There, onUploaded reloads the item from ClassCoursewareDB and stores the URL; once all
 * of the item's files have URLs, it registers the item with ClassCoursewareService. Failures go
 * through onFailed, and the outcome reaches listeners as EventBus events carrying the item id and
 * a state code.
 */
package com.lanbelio.client.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.lanbelio.client.MainApplication;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.courseware.service.ClassCoursewareExecutors;
import com.lanbelio.client.courseware.service.ClassCoursewareService;
import com.lanbelio.client.courseware.service.UploadTaskRunnable;
import com.lanbelio.client.db.ClassCoursewareDB;
import com.lanbelio.client.event.AddCompleteEvent;
import com.lanbelio.client.event.UpLoadCompleteEvent;
import com.lanbelio.client.event.UpdateProgressEvent;
import com.lanbelio.client.util.GlobalConstants;

import java.io.File;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;

/**
 * Uploads to Aliyun OSS through the OSS Android SDK. An uploaded object is served at
 * ENDPOINT/bucket/key (path style).
 */
public class AliyunOSS {
    private static final String TAG = AliyunOSS.class.getSimpleName();

    /** A setting: the start and the tests point it at the OSS server on this machine. */
    public static String ENDPOINT = "http://oss-cn-hangzhou.aliyuncs.com";

    /**
     * Completion callbacks arrive on an SDK thread; the database and event work is posted here to
     * run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OSSClient client;

    public static class Builder {
        public AliyunOSS build() {
            return new AliyunOSS();
        }
    }

    /**
     * ENDPOINT is read when the client is built, so a later change affects only instances built
     * afterwards, while getUrl reads it on each call.
     */
    private AliyunOSS() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(3);
        conf.setMaxErrorRetry(2);
        conf.setCheckCRC64(false);
        client = new OSSClient(MainApplication.getInstance(), ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider(GlobalConstants.init_ak, GlobalConstants.init_sk), conf);
    }

    public static String getUrl(String bucket, String key) {
        // Path style, e.g. bucket "b" and key "k/1.jpg" give ENDPOINT followed by "/b/k/1.jpg".
        return ENDPOINT + "/" + bucket + "/" + key;
    }

    /**
     * Puts the file under bucket/key; emits its ImageInfo, or null when the upload failed.
     */
    public Observable<ImageInfo> uploadImage(final String bucket, final String key, final String path) {
        return Observable.create(new Observable.OnSubscribe<ImageInfo>() {
            @Override
            public void call(Subscriber<? super ImageInfo> subscriber) {
                ImageInfo info = null;
                try {
                    // putObject blocks, so the upload runs on whichever scheduler the subscription
                    // happens on.
                    client.putObject(new PutObjectRequest(bucket, key, path));
                    info = new ImageInfo(getUrl(bucket, key));
                } catch (Exception e) {
                    Log.e(TAG, "uploadImage " + path, e);
                }
                // A failure is reported as a null item, not through onError, so subscribers must
                // check for null; the stream always completes.
                subscriber.onNext(info);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Uploads the picture (TYPE_IMG) or the video (TYPE_VIDEO) of a courseware, resumable. Progress of
     * the item's own file goes out as UpdateProgressEvent; once every file of the item has its URL the
     * item is registered with the server, leaves the local store and the run slot is freed.
     */
    public void asyncResumableUploadCourseware(final ClassCourseware info, final int type, final String bucket,
                                               final String key, UploadTaskRunnable.ObtainInfo obtain) {
        Context context = MainApplication.getInstance();
        // The SDK keeps its resume records in cache/oss_record, which lets a later request for the
        // same file and key continue instead of starting over.
        File recordDir = new File((context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir()) + "/oss_record/");
        recordDir.mkdirs();
        String path = type == ClassCourseware.TYPE_VIDEO ? info.getVideoPath() : info.getPath();
        ResumableUploadRequest request = new ResumableUploadRequest(bucket, key, path, recordDir.getAbsolutePath());
        // Only the upload whose type equals the item's own type reports progress. For example, for
        // a video item the TYPE_VIDEO upload reports, and any other file uploaded for it stays
        // silent.
        final boolean mainFile = type == info.getType();
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            int last = -1;

            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                // Percent, with 0 for an unknown total; e.g. 512 of 2048 bytes gives 25.
                int progress = totalSize <= 0 ? 0 : (int) (currentSize * 100 / totalSize);
                // last limits the output to one event per percent value rather than one per SDK
                // callback.
                if (mainFile && progress != last) {
                    last = progress;
                    EventBus.getDefault().post(new UpdateProgressEvent(info.get_id(), progress, totalSize));
                }
            }
        });
        OSSAsyncTask task = client.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                // The URL is built from bucket and key; the upload result is not read.
                final String url = getUrl(bucket, key);
                if (type == ClassCourseware.TYPE_VIDEO) {
                    info.setVideoUrl(url);
                } else {
                    info.setUrl(url);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onUploaded(info.get_id(), type, url);
                    }
                });
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // a pause or a cancel stops the task on purpose
                if (clientException != null && Boolean.TRUE.equals(clientException.isCanceledException())) {
                    return;
                }
                Log.e(TAG, "upload failed " + key, clientException != null ? clientException : serviceException);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure that arrives after the item was paused leaves the item as the
                        // pause left it.
                        if (!ClassCoursewareExecutors.getInstance().isPause(info.get_id())) {
                            onFailed(info.get_id());
                        }
                    }
                });
            }
        });
        // Hands the task and request to the caller; abortResumableUpload takes such a request.
        if (obtain != null) {
            obtain.setoSSTask(task);
            obtain.setoSSRequest(request);
        }
    }

    public void abortResumableUpload(ResumableUploadRequest request) {
        try {
            client.abortResumableUpload(request);
        } catch (Exception e) {
            // Errors from the abort are only logged.
            Log.e(TAG, "abortResumableUpload", e);
        }
    }

    /** Stores the URL; registers the item once all its files are up, unless it was paused or removed. */
    private static void onUploaded(String id, int type, String url) {
        ClassCoursewareDB db = new ClassCoursewareDB();
        // Reloads by id. A null row means the item is gone, and the upload's URL is dropped.
        final ClassCourseware stored = db.fetchArtPicById(id);
        if (stored == null) {
            return;
        }
        if (type == ClassCourseware.TYPE_VIDEO) {
            stored.setVideoUrl(url);
        } else {
            stored.setUrl(url);
        }
        // Saved before the ready check, so a file that finished while the item was paused keeps
        // its URL for a later run.
        new ClassCoursewareDB().insertOrUpdate(stored);
        // A picture item needs url; a video item needs both url and videoUrl. For example, with
        // only videoUrl set it waits for the other upload's callback.
        boolean ready = !TextUtils.isEmpty(stored.getUrl())
                && (stored.getType() != ClassCourseware.TYPE_VIDEO || !TextUtils.isEmpty(stored.getVideoUrl()));
        if (!ready || ClassCoursewareExecutors.getInstance().isPause(id)) {
            return;
        }
        new ClassCoursewareService().addClassCoursewareRequest(stored, new ClassCoursewareService.Callback<Result>() {
            @Override
            public void onNext(Result result) {
                // A null result or a nonzero status goes through onFailed.
                if (result == null || result.status != 0) {
                    onError(new Throwable(result == null ? "null result" : result.msg));
                    return;
                }
                // On success the row is deleted and events with code 3 go out, then setupUpload
                // runs for the item's class.
                ClassCoursewareExecutors.getInstance().cancel(stored);
                new ClassCoursewareDB().deleteArtPicById(stored.get_id());
                EventBus.getDefault().post(new UpLoadCompleteEvent(stored.get_id(), 3));
                EventBus.getDefault().post(new AddCompleteEvent(stored.get_id(), 3));
                new ClassCoursewareService().setupUpload(stored.getClassid());
            }

            @Override
            public void onError(Throwable throwable) {
                onFailed(stored.get_id());
            }
        });
    }

    /** A failed item keeps its row in state 2 and frees its run slot. */
    private static void onFailed(String id) {
        ClassCoursewareDB db = new ClassCoursewareDB();
        ClassCourseware stored = db.fetchArtPicById(id);
        if (stored == null) {
            return;
        }
        // Marks the item paused in the executors before its row is saved with state 2.
        ClassCoursewareExecutors.getInstance().pause(stored);
        stored.setState(2);
        new ClassCoursewareDB().insertOrUpdate(stored);
        // Both events carry code 2, then setupUpload runs for the item's class.
        EventBus.getDefault().post(new UpLoadCompleteEvent(id, 2));
        EventBus.getDefault().post(new AddCompleteEvent(id, 2));
        new ClassCoursewareService().setupUpload(stored.getClassid());
    }
}
