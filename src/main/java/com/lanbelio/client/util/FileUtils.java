/*
 * Static file helpers for the app's cache and files folders, copying and recursive deletion, size
 * text, Java serialization and video cover frames. Each stream is opened inside a try block and
 * passed to close in finally, so a failure partway still releases it. I/O failures in the copy,
 * object and cover helpers are logged and returned as false or null instead of thrown.
 */
package com.lanbelio.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.lanbelio.client.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * Files: the app's cache folder, copies, deletes, sizes as text, objects kept in the app's files and
 * a video's cover frame.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** The app's cache folder (Glide keeps image_manager_disk_cache in it). */
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /** A folder under the app's cache folder ("" for the cache folder itself), made if missing. */
    public static File getCacheDir(Context context, String name) {
        // Null and "" both mean the cache folder itself; the result of mkdirs is not checked, so
        // the folder returned may still be missing.
        File dir = name == null || name.length() == 0 ? context.getCacheDir() : new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean copyFile(String from, String to) {
        File src = new File(from);
        // Only a regular file is copied; a folder or a missing source returns false without
        // touching the target.
        if (!src.isFile()) {
            return false;
        }
        File dest = new File(to);
        // The target's parent folders are made first because FileOutputStream does not create
        // them; an existing target is overwritten.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // True only when path names a regular file that was deleted; a folder is left in place and
        // gives false.
        return file.isFile() && file.delete();
    }

    /** Deletes what a folder holds, and the folder itself when deleteThisPath. */
    public static void deleteDir(String path, boolean deleteThisPath) {
        File dir = new File(path);
        // A missing path is ignored. Subfolders are always removed whole, and deleteThisPath
        // decides only about the top folder.
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file.getAbsolutePath(), true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteThisPath) {
            dir.delete();
        }
    }

    /** A byte count as text: "0.00KB", "1.50MB", "2.00GB"... */
    public static String getFormatSize(double size) {
        // KB is the smallest unit, so 512 bytes gives 0.5, printed "0.50KB". Each step divides by
        // 1024, and the first value under 1024 picks the unit, with TB beyond GB.
        double kiloByte = size / 1024;
        if (kiloByte < 1024) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1024) {
            return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(gigaByte / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /** Keeps a Serializable object in the app's files under a name. */
    public static void writeObjectIntoLocal(String name, Object object) {
        ObjectOutputStream out = null;
        try {
            // The object must be Serializable; otherwise writeObject throws an IOException that is
            // only logged, and a later read of that file returns null.
            out = new ObjectOutputStream(new FileOutputStream(new File(MainApplication.getInstance().getFilesDir(), name)));
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(TAG, "writeObjectIntoLocal " + e);
        } finally {
            close(out);
        }
    }

    /** The object kept under a name, or null. */
    public static Object readObjectFromLocal(String name) {
        File file = new File(MainApplication.getInstance().getFilesDir(), name);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Unknown classes or damaged data are caught and give null, the same as a missing
            // file; the caller casts the result.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "readObjectFromLocal " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /** Saves the video's first frame as a jpg at coverPath; false when no frame can be read. */
    public static boolean captureVideoCover(String videoPath, String coverPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With no time given, the retriever picks the frame itself; null means no frame could
            // be decoded.
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap == null) {
                return false;
            }
            ImageUtils.saveBitmap(bitmap, coverPath);
            // Success is judged by the cover file existing afterwards, so a file already at
            // coverPath also counts.
            return new File(coverPath).exists();
        } catch (RuntimeException e) {
            Log.e(TAG, "captureVideoCover " + e);
            return false;
        } finally {
            // release runs on every path, and its own exceptions are swallowed so they cannot
            // replace the return value.
            try {
                retriever.release();
            } catch (Exception e) {
                // released
            }
        }
    }

    /**
     * Package-private so BufferSaver can use it too; null is ignored and close errors are
     * swallowed, so finally blocks can call it for streams that never opened.
     */
    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // closed
            }
        }
    }
}
