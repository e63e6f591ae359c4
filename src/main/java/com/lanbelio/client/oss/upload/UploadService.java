package com.lanbelio.client.oss.upload;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The running study-picture uploads by uuid, so that one or all of them can be stopped.
 */
public class UploadService {

    private static final Map<String, OSSAsyncTask> tasks = new HashMap<>();

    public static synchronized void addTask(String uuid, OSSAsyncTask task) {
        tasks.put(uuid, task);
    }

    /** Stops the upload of one picture. */
    public static synchronized void onStopTask(String uuid) {
        OSSAsyncTask task = tasks.remove(uuid);
        if (task != null) {
            task.cancel();
        }
    }

    /** Stops every upload (the app is closing). */
    public static synchronized void onStopService() {
        for (OSSAsyncTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }
}
