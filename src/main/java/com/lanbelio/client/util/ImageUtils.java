package com.lanbelio.client.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures: the camera with an output file, sizes, saving and compressing for upload.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /** Longest side of a compressed picture. */
    private static final int MAX_SIDE = 1280;
    /** Pictures up to this size and side are kept as they are. */
    private static final long MAX_PLAIN_BYTES = 300 * 1024;

    /** Opens the camera; the photo is written to outFile and the answer comes to requestCode. */
    public static void takeImage(Activity activity, File outFile, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /** {width, height} of the picture file, {0, 0} when it can't be read. */
    public static int[] getImageWH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** Writes the bitmap as a jpg, making the folder if needed; a null bitmap writes nothing. */
    public static void saveBitmap(Bitmap bitmap, String savePath) {
        if (bitmap == null) {
            Log.w(TAG, "saveBitmap: no bitmap for " + savePath);
            return;
        }
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + e);
        } finally {
            FileUtils.close(out);
        }
    }

    /**
     * Makes the upload copy of a picture at savePath: a small picture is copied as it is, a large one
     * is scaled to MAX_SIDE and saved as jpg. Returns savePath, or "" when the picture can't be read.
     */
    public static String compressImage(String filePath, String savePath) {
        File src = new File(filePath);
        if (!src.isFile()) {
            return "";
        }
        int[] wh = getImageWH(filePath);
        if (src.length() <= MAX_PLAIN_BYTES && Math.max(wh[0], wh[1]) <= MAX_SIDE) {
            return FileUtils.copyFile(filePath, savePath) ? savePath : "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (Math.max(wh[0], wh[1]) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return FileUtils.copyFile(filePath, savePath) ? savePath : "";
        }
        saveBitmap(bitmap, savePath);
        bitmap.recycle();
        return new File(savePath).isFile() ? savePath : "";
    }
}
