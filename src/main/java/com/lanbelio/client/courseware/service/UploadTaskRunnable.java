/*
 * Upload job for one courseware item, submitted by ClassCoursewareService to
 * ClassCoursewareExecutors. Each run builds a fresh AliyunOSS client and starts resumable uploads
 * under the service's object-key prefix. An image gets one upload. A video first uploads its
 * thumbnail if the bean has no URL yet, and then uploads the video. The ObtainInfo holder is
 * passed to the upload call and is where pause and cancel look for the running task and request.
 */
package com.lanbelio.client.courseware.service;

import android.util.Log;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.oss.AliyunOSS;
import com.lanbelio.client.util.Commons;

import java.io.File;

public class UploadTaskRunnable implements Runnable {
    protected final String TAG = UploadTaskRunnable.class.getSimpleName();

    /**
     * Both fields stay null until the upload call sets them, so pause and cancel check each one
     * before using it.
     */
    public class ObtainInfo {
        private OSSAsyncTask oSSTask = null;
        private ResumableUploadRequest oSSRequest = null;

        public OSSAsyncTask getoSSTask() {
            return oSSTask;
        }

        public void setoSSTask(OSSAsyncTask oSSTask) {
            this.oSSTask = oSSTask;
        }

        public ResumableUploadRequest getoSSRequest() {
            return oSSRequest;
        }

        public void setoSSRequest(ResumableUploadRequest oSSRequest) {
            this.oSSRequest = oSSRequest;
        }
    }

    private ClassCourseware info;
    private int type;
    private String bucketName;
    private AliyunOSS oss;
    private ObtainInfo obtain = new ObtainInfo();

    public UploadTaskRunnable(ClassCourseware info, int type, String bucketName) {
        this.info = info;
        this.type = type;
        this.bucketName = bucketName;
    }

    @Override
    public void run() {
        Log.i(TAG, "run type:" + type);
        // oss is assigned only here, so cancel reaches abortResumableUpload only after run has
        // started an upload that stored its request.
        oss = new AliyunOSS.Builder().build();
        if (type == ClassCourseware.TYPE_IMG) { // 图片
            // For example, a path ".../My Pic.jpg" gives "MyPic.jpg" before hashing.
            String name = info.getPath().substring(info.getPath().lastIndexOf(File.separator) + 1).replace(" ", "");
            // The object key is the MD5 of the bean's id and the space-stripped file name, so
            // files with the same name from other folders keep their own keys.
            name = Commons.getMD5UnPre(info.get_id() + name);
            oss.asyncResumableUploadCourseware(info, ClassCourseware.TYPE_IMG, bucketName, ClassCoursewareService.picObjectKey + name, obtain);
        } else { // 视频
            if (info.getUrl() == null || info.getUrl().length() == 0) {
                // 未上传图片
                String name = info.getPath().substring(info.getPath().lastIndexOf(File.separator) + 1).replace(" ", "");
                name = Commons.getMD5UnPre(info.get_id() + name);
                // The thumbnail upload gets null instead of obtain, so pause and cancel can only
                // reach the video upload.
                oss.asyncResumableUploadCourseware(info, ClassCourseware.TYPE_IMG, bucketName, ClassCoursewareService.picObjectKey + name, null);
            }
            String name = info.getVideoPath().substring(info.getVideoPath().lastIndexOf(File.separator) + 1).replace(" ", "");
            name = Commons.getMD5UnPre(info.get_id() + name);
            oss.asyncResumableUploadCourseware(info, ClassCourseware.TYPE_VIDEO, bucketName, ClassCoursewareService.picObjectKey + name, obtain);
        }
    }

    /**
     * Cancel stops the running task and also aborts the resumable request, while pause does only
     * the first.
     */
    public void cancel() {
        Log.i(TAG, "cancel");
        if (obtain.getoSSTask() != null) {
            Log.i(TAG, "cancel oss task");
            obtain.getoSSTask().cancel();
        }
        if (obtain.getoSSRequest() != null) {
            Log.i(TAG, "cancel oss request");
            oss.abortResumableUpload(obtain.getoSSRequest());
        }
    }

    public void pause() {
        Log.i(TAG, "pause");
        if (obtain.getoSSTask() != null) {
            Log.i(TAG, "pause oss task");
            obtain.getoSSTask().cancel();
        }
    }

    public ClassCourseware getInfo() {
        return info;
    }

    /**
     * Replacing the bean changes what a later run uploads, not an upload that is already running.
     */
    public void setInfo(ClassCourseware info) {
        this.info = info;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

}
