package com.lanbelio.client;

import android.app.Activity;
import android.app.Application;

import com.lanbelio.client.util.GlobalConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The application: holds the instance, the activity in front (newContext, set by BaseActivity) and
 * the task stack that screens push themselves on, and collects the device details at start.
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    /** The activity in front, set in BaseActivity.onResume. */
    public static Activity newContext;
    private final List<WeakReference<Activity>> tasks = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        GlobalConstants.init(this);
    }

    public void pushTask(WeakReference<Activity> task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public void removeTask(WeakReference<Activity> task) {
        tasks.remove(task);
    }
}
