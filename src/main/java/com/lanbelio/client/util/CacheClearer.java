/*
 * Empties the app's cache folder on a background thread after the user confirms in a HintDialog,
 * then reports back on the UI thread. The version code stored under cache_clear_version drives the
 * first-run offer. needClear compares it with the installed code, and showDialog1 stores the
 * current code before asking.
 */
package com.lanbelio.client.util;

import android.app.Activity;

import com.lanbelio.client.MainApplication;
import com.lanbelio.client.view.HintDialog;

import java.io.File;

/**
 * Clears the app's cache folder (Glide's image_manager_disk_cache stays, as the size shown in
 * settings leaves it out). needClear is true on the first run of each installed version;
 * showDialog1 is that first-run offer, showDialog2 the settings screen's confirmation.
 */
public class CacheClearer {
    private static final String KEY_CLEARED_VERSION = "cache_clear_version";

    public interface OnClearFinishListener {
        void onClearFinish();
    }

    public static boolean needClear() {
        // With the default 0, any install whose version code is not 0 counts as not yet offered.
        return SpUtils.getInt(KEY_CLEARED_VERSION, 0) != AppUtils.getVersionCode(MainApplication.getInstance());
    }

    public void showDialog1(Activity activity, OnClearFinishListener listener) {
        // Stored before the dialog shows, so the offer comes once per version whether the user
        // clears, declines or dismisses it.
        SpUtils.putInt(KEY_CLEARED_VERSION, AppUtils.getVersionCode(activity));
        show(activity, "检测到旧版本的缓存文件，是否立即清理？", "清理", "暂不", listener);
    }

    public void showDialog2(Activity activity, OnClearFinishListener listener) {
        show(activity, "确定清除缓存吗？", "确定", "取消", listener);
    }

    private void show(final Activity activity, String message, String yes, String no, final OnClearFinishListener listener) {
        HintDialog dialog = new HintDialog(activity);
        dialog.setTitle("清除缓存");
        dialog.setMessage(message);
        dialog.setYesOnclickListener(yes, new HintDialog.OnYesOnclickListener() {
            @Override
            public void onYesClick() {
                clear(activity, listener);
            }
        });
        dialog.setNoOnclickListener(no, null);
        dialog.show();
    }

    private void clear(final Activity activity, final OnClearFinishListener listener) {
        // The empty name resolves to the cache folder itself, made if missing.
        final File cacheDir = FileUtils.getCacheDir(activity, "");
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deleteContents(cacheDir);
                // The deletion runs on JobExecutor's thread, so the toast and the listener are
                // posted back to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowUtils.toast("缓存已清除");
                        if (listener != null) {
                            listener.onClearFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes files and emptied subfolders but keeps dir itself. A folder named
     * image_manager_disk_cache is skipped at any depth, along with everything it holds. A null or
     * unreadable dir does nothing.
     */
    static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!"image_manager_disk_cache".equals(file.getName())) {
                    deleteContents(file);
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }
}
