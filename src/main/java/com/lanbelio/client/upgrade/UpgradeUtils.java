/*
 * Runs the app upgrade in two steps that share only the download id. download queues the build
 * with the system DownloadManager and passes the returned id to CConfigure.saveUpgradeInfo.
 * toInstall, called once the download is complete, reads that id back through
 * CConfigure.readDownloadId, finds the local file and opens it with a VIEW intent.
 */
package com.lanbelio.client.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanbelio.client.util.ShowUtils;

/**
 * The app upgrade: the new build is fetched by the phone's DownloadManager (its id kept by
 * CConfigure) and, once complete, handed to the package installer.
 */
public class UpgradeUtils {
    private static final String TAG = "UpgradeUtils";
    /**
     * Set both on the download request and on the install intent, so the package installer is the
     * app chosen to open the file.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** Starts the download of url, titled title, and remembers its id. */
    public static void download(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            ShowUtils.toast("下载地址无效");
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription("正在下载" + title);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Choosing the app's external Downloads folder can throw when external storage is
        // unavailable; the request then keeps DownloadManager's default destination instead of
        // failing.
        try {
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "upgrade.apk");
        } catch (RuntimeException e) {
            Log.w(TAG, "default download folder: " + e);
        }
        long id = dm.enqueue(request);
        CConfigure.saveUpgradeInfo(context, id);
        ShowUtils.toast("开始下载");
    }

    /** Opens the completed download (the id CConfigure keeps) with the package installer. */
    public static void toInstall(Context context) {
        long id = CConfigure.readDownloadId(context);
        // -1 is taken to mean no download id is kept, so nothing opens and no message shows.
        if (id == -1) {
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = dm.getUriForDownloadedFile(id);
        // getUriForDownloadedFile can return null, so the file URI is looked up in the download's
        // own row as a fallback; a missing row, column or value leaves uri null and ends in the
        // toast below.
        if (uri == null) {
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null) {
                int column = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                if (cursor.moveToFirst() && column >= 0 && cursor.getString(column) != null) {
                    uri = Uri.parse(cursor.getString(column));
                }
                cursor.close();
            }
        }
        if (uri == null) {
            ShowUtils.toast("安装包不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open a content URI handed out by DownloadManager.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
