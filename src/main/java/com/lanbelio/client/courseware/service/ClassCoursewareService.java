/*
 * Handles class courseware: it lists a class's items from the server, stores a picked image or
 * video locally, uploads it to OSS and registers the uploaded URLs with the server. A local save
 * runs on the io scheduler. It compresses the image, or a frame taken from the video, into the
 * bean's save path and writes the bean to ClassCoursewareDB with state 0. It then hands the bean
 * to ossUpload, which submits an UploadTaskRunnable to ClassCoursewareExecutors and stores state
 * 1. Rows still at state 0 are the ones setupUpload submits later. Callers get results on the main
 * thread through Callback, and may pass null for it.
 */
package com.lanbelio.client.courseware.service;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.lanbelio.client.MainApplication;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.CoursewareNewResourceResult;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.db.ClassCoursewareDB;
import com.lanbelio.client.util.DateUtils;
import com.lanbelio.client.util.FileSizeUtil;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ImageUtils;
import com.lanbelio.client.util.VideoUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import me.nereo.multi_video_selector.bean.Video;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassCoursewareService {
    private static final String TAG = ClassCoursewareService.class.getSimpleName();

    /*
	 * 参数配置
	 */
    public static final String bucketName = "zhihuixiaoyuan-hz";
    /**
     * Being static final, this prefix is built once from DateUtils.getPathByTime() when the class
     * loads, so every object key uses the same prefix until the process restarts.
     */
    public static final String picObjectKey = "courseware/" + DateUtils.getPathByTime() + "/";

    /**
     * Runs the request on the io scheduler and calls back on the main thread. Only status 0
     * reaches onNext. Any other status becomes a generic "Request error", so the server's own
     * status is not passed on.
     */
    public void getClassCoursewareRequest(String classid, int page, int size, final Callback<CoursewareNewResourceResult> callback) {
        Api.getInstance().getCoursewareNewResourceResult(classid, page, size).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoursewareNewResourceResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(CoursewareNewResourceResult result) {
                if (result.status == 0) {
                    if (callback != null) {
                        callback.onNext(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new Throwable("Request error"));
                    }
                }
            }
        });
    }

    /*
	 * 上传图片、上传视频
	 */
    public void toUploadImage(String path, String classid, final Callback<ClassCourseware> callback) {
        // The save runs first, and the upload is only submitted on the main thread once the saved
        // bean arrives, so the task always starts from a bean that has a compressed path and a
        // database row.
        dbSaveImage(path, classid, new Subscriber<ClassCourseware>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(ClassCourseware bean) {
                // A null bean is reported as an error instead of being submitted, because
                // UploadTaskRunnable reads its path.
                if (bean == null) {
                    if (callback != null) {
                        callback.onError(new Throwable("null object"));
                    }
                } else {
                    // ossUpload runs before the callback, so when the submit succeeds the caller
                    // already receives the bean with state 1.
                    ossUpload(bean, ClassCourseware.TYPE_IMG);

                    if (callback != null) {
                        callback.onNext(bean);
                    }
                }
            }
        });
    }

    public void toUploadVideo(Video video, String classid, final Callback<ClassCourseware> callback) {
        // Unlike the image path, the callback gets the bean before ossUpload runs, so it still
        // shows state 0 at that moment.
        dbSaveVideoImage(video, classid, new Subscriber<ClassCourseware>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(ClassCourseware bean) {
                if (callback != null) {
                    callback.onNext(bean);
                }

                ossUpload(bean, ClassCourseware.TYPE_VIDEO);
            }
        });
    }

    /*
	 * 本地作品处理
	 */
    public void dbSaveImage(final String filePath, final String classid, Subscriber<ClassCourseware> subscriber) {
        // The bean is typed as an image only after beforUploadImage has filled it, and it is then
        // written with insertOrUpdate so setupUpload can find it later.
        Observable.create(new Observable.OnSubscribe<ClassCourseware>() {
            @Override
            public void call(Subscriber<? super ClassCourseware> subscriber) {
                subscriber.onStart();

                ClassCourseware bean = null;
                try {
                    bean = beforUploadImage(filePath, classid);
                    bean.setType(ClassCourseware.TYPE_IMG);

                    ClassCoursewareDB db = new ClassCoursewareDB();
                    db.insertOrUpdate(bean);
                } catch (Exception e) {
                    subscriber.onError(e);
                }

                subscriber.onNext(bean);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Builds the thumbnail for a video: a frame is saved to the temp path, compressed into the
     * save path by beforUploadImage, and the video's own fields are added on top. Any exception
     * goes to onError, which is followed by onCompleted.
     */
    public void dbSaveVideoImage(final Video video, final String classid, Subscriber<ClassCourseware> subscriber) {
        Observable.create(new Observable.OnSubscribe<ClassCourseware>() {
            @Override
            public void call(Subscriber<? super ClassCourseware> subscriber) {
                subscriber.onStart();
                try {
                    // The name is the last path segment with spaces removed; "/sdcard/My Clip.mp4"
                    // gives "MyClip.mp4" and, on the next line, "MyClip.jpg".
                    String videoName = video.path.substring(video.path.lastIndexOf(File.separator) + 1).replace(" ", "");
                    // A name with no dot makes indexOf return -1, so substring throws and the
                    // failure goes to onError.
                    String imageName = videoName.substring(0, videoName.indexOf(".")) + ".jpg";
                    String savePath = new ClassCourseware().getTempPath() + imageName;
                    Bitmap bitmap = VideoUtil.getVideoFrame(video.path, 1);
                    Log.i(TAG, "bitmp:" + bitmap);
                    ImageUtils.saveBitmap(bitmap, savePath);

                    ClassCourseware bean = beforUploadImage(savePath, classid);
                    bean.setSecond(video.duration);
                    bean.setVideoPath(video.path);
                    bean.setVideoFilesize(video.size);
                    // This overwrites the thumbnail's file name set by beforUploadImage, so the
                    // row carries the video's name while its path points at the compressed
                    // thumbnail.
                    bean.setName(videoName);
                    bean.setType(ClassCourseware.TYPE_VIDEO);
                    ClassCoursewareDB db = new ClassCoursewareDB();
                    db.insertOrUpdate(bean);

                    subscriber.onNext(bean);

                    // The temp frame is deleted only after the row is stored, because the bean's
                    // path points at the compressed copy and not at this file.
                    new File(savePath).delete();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Copies the file into the save path as a compressed image and fills the bean with its size
     * and owner. The copy's file name starts with the bean's id, so two pictures of the same name
     * keep apart. If compression returns an empty path, or anything throws, it throws, so no bean
     * without a path is stored or uploaded.
     */
    private ClassCourseware beforUploadImage(String filePath, String classid) {
        ClassCourseware bean = new ClassCourseware();
        try {
            try {
                // Spaces are stripped, as UploadTaskRunnable strips them from the path it derives
                // the object key from.
                bean.setName(filePath.substring(filePath.lastIndexOf(File.separator) + 1));
                bean.setName(bean.getName().replace(" ", ""));
                // The copy goes to the save path plus the bean id plus the name; an id "7f" and a
                // name "a.jpg" give a file named "7fa.jpg".
                String path = ImageUtils.compressImage(filePath, bean.getSavePath() + bean.get_id() + bean.getName());
                if (!TextUtils.isEmpty(path)) {// 保存成功
                    bean.setPath(path);
                    // wh[0] is stored as width and wh[1] as height, and addClassCoursewareRequest
                    // later sends them in that order.
                    int[] wh = ImageUtils.getImageWH(path);
                    // State 0 marks a row that has not been submitted for upload yet, which is
                    // what setupUpload looks for.
                    bean.setState(0);
                    bean.setPic_w(wh[0]);
                    bean.setPic_h(wh[1]);
                    bean.setClassid(classid);
                    bean.setFromUser(GlobalConstants.userName);
                    bean.setDate("" + System.currentTimeMillis());
                    bean.setFilesize(FileSizeUtil.getFileSize(new File(path)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(bean.getPath())) {
            throw new IllegalStateException("image not saved: " + filePath);
        }
        return bean;
    }

    /**
     * Only the local row is removed; a running upload or a copy already on the server is not
     * touched.
     */
    public void dbRemove(String id) {
        ClassCoursewareDB db = new ClassCoursewareDB();
        db.deleteArtPicById(id);
    }

    /*
	 * OSS 上传
	 */
    // 恢复上传一次支持上传3个
    public void setupUpload(String classid) {
        // Nothing is submitted while the executor's run map is already at MAX_MUN_POOL_SIZE.
        // Otherwise state-0 rows of the class are submitted in the order the database returns
        // them.
        if (ClassCoursewareExecutors.getInstance().getRunMap().size() < ClassCoursewareExecutors.MAX_MUN_POOL_SIZE) {
            ClassCoursewareDB db = new ClassCoursewareDB();
            List<ClassCourseware> temps = db.fetchArtPicByClass(classid);

            for (int i = 0; i < temps.size(); i++) {
                if (temps.get(i).getState() == 0) {
                    ossUpload(temps.get(i), temps.get(i).getType());

                    // The size is read again after each submission so the loop stops as soon as
                    // the run map reaches the limit.
                    if (ClassCoursewareExecutors.getInstance().getRunMap().size() >= ClassCoursewareExecutors.MAX_MUN_POOL_SIZE) {
                        break;
                    }
                }
            }
        }
    }

    // 批量提交上传
    public void ossUpload(List<ClassCourseware> beans, int type) {
        // Every bean is uploaded with the one type given, not with its own getType(); null entries
        // are skipped.
        for (ClassCourseware bean : beans) {
            if (bean != null) {
                ossUpload(bean, type);
            }
        }
    }

    // 单条上传
    public void ossUpload(ClassCourseware bean, int type) {
        // When submit returns null the bean keeps its old state, so a state-0 row stays eligible
        // for setupUpload.
        Future<UploadTaskRunnable> f_artpic = ClassCoursewareExecutors.getInstance().submit(new UploadTaskRunnable(bean, type, bucketName));
        if (f_artpic != null) {
            ClassCoursewareDB db = new ClassCoursewareDB();
            bean.setState(1);
            db.insertOrUpdate(bean);
        }
    }

    public void ossPause(ClassCourseware bean) {
        // The executor is given the bean rather than the task, so it has to find the running
        // UploadTaskRunnable for it.
        ClassCoursewareExecutors.getInstance().pause(bean);
    }

    public void ossCancel(ClassCourseware bean) {
        ClassCoursewareExecutors.getInstance().cancel(bean);
    }

    /*
     * 添加/删除课件到网络
     */
    public void addClassCoursewareRequest(ClassCourseware bean, final Callback<Result> callback) {
        // Fields are joined with "$$". An image gives url, width, file size, height and name. A
        // video gives videoUrl, seconds, video size, thumbnail url, width, height and name. For
        // example, url "k" at 640x480 named "a.jpg" gives "k$$640$$<size>$$480$$a.jpg". The buffer
        // for the other type stays empty and is sent as "".
        String tag = "$$";
        StringBuffer url = new StringBuffer();
        StringBuffer videoUrl = new StringBuffer();
        if (bean.getType() == ClassCourseware.TYPE_IMG) {
            url.append(bean.getUrl()).append(tag).append(bean.getPic_w()).append(tag).append(bean.getFilesize()).append(tag).append(bean.getPic_h()).append(tag).append(bean.getName());
        } else {
            videoUrl.append(bean.getVideoUrl()).append(tag).append(bean.getSecond()).append(tag).append(bean.getVideoFilesize()).append(tag).append(bean.getUrl()).append(tag).append(bean.getPic_w()).append(tag).append(bean.getPic_h()).append(tag).append(bean.getName());
        }
        Log.i(TAG, "url:" + url.toString() + ",videoUrl:" + videoUrl.toString());
        Api.getInstance().addClassCourseware(bean.getClassid(), url.toString(), videoUrl.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(Result result) {
                // Unlike the list request, the status is not checked here, so the callback
                // receives failure results through onNext.
                if (callback != null) {
                    callback.onNext(result);
                }
            }
        });
    }

    public void delClassCoursewareRequest(String mid, String classid, final Callback<Result> callback) {
        // The API takes the class id first and the item id second, the reverse of this method's
        // parameters.
        Api.getInstance().delClassCourseware(classid, mid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(Result result) {
                if (callback != null) {
                    callback.onNext(result);
                }
            }
        });
    }

    /*
	 * 删除本地正在上传的 OSS 断点数据
	 */
    public void deleteOssCache() {
        // Deletion runs on the io scheduler with no subscriber callbacks, so the caller is never
        // told when it ends or whether it failed.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    // The external cache directory is used when one is available, otherwise the
                    // internal one; the record folder is "oss_record" under it.
                    String s = MainApplication.getInstance().getExternalCacheDir() == null ? MainApplication.getInstance().getCacheDir() + "/oss_record/" : MainApplication.getInstance().getExternalCacheDir() + "/oss_record/";

                    File recordDir = new File(s);
                    if (recordDir.exists()) {
                        deleteFile(recordDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void deleteFile(File file) {
        // Directories are emptied recursively but are not deleted themselves, so the oss_record
        // folder tree remains.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles can return null on an I/O error; the NullPointerException that follows is
            // caught and printed in deleteOssCache.
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }

        } else if (file.exists()) {
            file.delete();
        }
    }

    private String getDateName() {
        // Gives twelve digits, two each for year, month, day, hour, minute and second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        return sdf.format(new Date());
    }

    // 接口回调
    public interface Callback<T> {
        /**
         * The service calls onNext with a result and onError with a failure, both on the main
         * thread.
         */
        void onNext(T t);

        void onError(Throwable throwable);
    }
}
