/*
 * A single thread pool that runs upload runnables, tracking each one by courseware id in runMap.
 * submit wraps an UploadTaskRunnable in an UploadFutureTask and refuses it when three tasks are
 * already tracked or the id is already running. pause and cancel stop both the runnable and its
 * future, then drop the id from runMap. pauseList is only read by isPause here, and callers fill
 * it through getPauseList.
 */
package com.lanbelio.client.courseware.service;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lanbelio.client.bean.ClassCourseware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @主要功能:资源上传者管理类
 */
public class ClassCoursewareExecutors extends ThreadPoolExecutor{
    /**
     * Core and maximum are both 3, so the pool never grows past three threads.
     */
    public static final int CORE_POOL_SIZE = 3;
    public static final int MAX_MUN_POOL_SIZE = 3;
    public static final int KEEP_ALIVE_TIME = 10;
    private static final String TAG = ClassCoursewareExecutors.class.getSimpleName();
    private static ClassCoursewareExecutors instance;
    /**
     * Id to running task; pause and cancel remove entries, and getRunMap exposes the map to
     * callers.
     */
    private Map<String,UploadFutureTask> runMap = new HashMap<>();
    private List<String> pauseList = new ArrayList<>();

    private ClassCoursewareExecutors() {
        // PriorityBlockingQueue is unbounded and requires Comparable elements, which
        // UploadFutureTask provides.
        super(CORE_POOL_SIZE, MAX_MUN_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    }

    /**
     * Lazily creates the single instance, locking the class only while it is still null.
     */
    public static ClassCoursewareExecutors getInstance(){
        if (instance==null){
            synchronized (ClassCoursewareExecutors.class){
                if (instance==null){
                    instance = new ClassCoursewareExecutors();
                }
            }
        }
        return instance;
    }

    @Override
    public Future<UploadTaskRunnable> submit(Runnable runnable) {
        Log.i(TAG, "submit");
        UploadFutureTask uploadFutureTask = null;
        if (runMap.size()>=MAX_MUN_POOL_SIZE){
            Log.i(TAG, "submit"+" map size max:" + runMap.size());
            return uploadFutureTask;
        }

        //避免重复请求
        UploadTaskRunnable uploadTaskRunnable = (UploadTaskRunnable) runnable;
        if (runMap.get(uploadTaskRunnable.getInfo().get_id())!=null){
            Log.i(TAG, "submit"+" has start run");
            return uploadFutureTask;
        }


        uploadFutureTask  = new UploadFutureTask(uploadTaskRunnable);
        // The task is handed to the pool first and recorded in runMap afterwards.
        execute(uploadFutureTask);
        runMap.put(uploadTaskRunnable.getInfo().get_id(),uploadFutureTask);

        Log.i(TAG, "submit " + "id:" + uploadTaskRunnable.getInfo().get_id()+",size:"+runMap.size());
        return uploadFutureTask;
    }

    /**
     * Removes the id even when no task was found, which frees a slot for the next submit.
     */
    public void pause(ClassCourseware bean){
        UploadFutureTask futureTask = runMap.get(bean.get_id());
        Log.i(TAG, "pause " + "task:" + futureTask);
        if (futureTask!=null){
            futureTask.pause();
        }
        runMap.remove(bean.get_id());
        Log.i(TAG, "pause " + "id:" + bean.get_id()+",size:"+runMap.size());
    }

    public void cancel(ClassCourseware bean){
        UploadFutureTask futureTask = runMap.get(bean.get_id());
        Log.i(TAG, "cancel " + "task:" + futureTask);
        if (futureTask!=null){
            futureTask.cancel();
        }
        runMap.remove(bean.get_id());
        Log.i(TAG, "cancel " + "id:" + bean.get_id()+",size:"+runMap.size());
    }

    public Map<String, UploadFutureTask> getRunMap() {
        return runMap;
    }

    public List<String> getPauseList() {
        return pauseList;
    }



    private final class UploadFutureTask extends FutureTask<UploadTaskRunnable> implements Comparable<UploadFutureTask>{
        private UploadTaskRunnable runnable;
        public UploadFutureTask(UploadTaskRunnable runnable)
        {
            // The future's result is always null; the runnable does the work.
            super(runnable,null);
            this.runnable = runnable;
        }
        public void cancel(){
            runnable.cancel();
             // The runnable's own cancel is called first, then cancel(true) interrupts the thread
             // if the upload is running.
             cancel(true);
        }

        public void pause(){
            runnable.pause();
            cancel(true);
        }

        @Override
        public int compareTo(@NonNull UploadFutureTask another) {
            // Every task compares equal, so the queue gives no task priority over another.
            return 0;
        }

        public UploadTaskRunnable getRunnable() {
            return runnable;
        }
    }
    /**
     * True only if the id was put into pauseList through getPauseList.
     */
    public boolean isPause(String id){
        return pauseList.contains(id);
    }

}
