/*
 * Downloads an image URL through Glide's disk cache and copies the cached original file into the
 * public Pictures directory, reporting the result through OnImageSavedListener. download stores
 * the caller's listener in a field, then downloadOnly either finds the cached file by recomputing
 * Glide's SHA-256 source key or loads the URL with DiskCacheStrategy.SOURCE and looks the file up
 * again once it is ready. The cached path then goes to saveImageToAndroidPicFolder, which picks a
 * free custom or numeric name, copies the file, asks the media scanner to index it and shows a
 * toast. On download failure, free external storage is checked and, if low, Glide's disk cache is
 * cleared on a background thread.
 */
package com.lanbelio.client.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片下载和保存到相册的逻辑处理
 * <p>
 * 1，支持自定义图片保存的名字
 * 2，支持用glide的图片缓存（缓存不存在时直接下载）
 */

public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();

    /**
     * Per-instance tag used for the verbose Log calls.
     */
    public String tag = getClass().getSimpleName();

    private Context context;
    /**
     * Optional base name, without suffix, for the copy in Pictures; when empty, the current time
     * in milliseconds is used instead.
     */
    private String saveFileName;

    /**
     * 300 * 1024 = 307200, compared directly with SystemInfoUtil.getExternalStorageFree(); a value
     * at or below it counts as not enough space.
     */
    private static final int CACHE_LIMIT = 300 * 1024;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    public ImageDownloader(Context context, String saveFileName) {
        this.context = context;
        this.saveFileName = saveFileName;
    }

    public interface OnImageSavedListener {
        void OnImageSavedSuccess(String packageSavePath, String androidSavePath);

        void OnImageSavedFailed();
    }

    /**
     * Set by download and read by doSaveImageToAndroidPicFolder, so a later download call replaces
     * the listener that an earlier, still running save reports to.
     */
    private OnImageSavedListener onImageSavedListener;

    /**
     * 下载图片但是不保存到相册
     */
    private void downloadOnly(String url, OnImageSavedListener onImageSavedListener) {
        // 检查图片是否已经缓存
        String packageSavePath = checkPackageSaved(url);

        //缓存存在直接回调，否则从网络下载到缓存后回调
        if (!TextUtils.isEmpty(packageSavePath)) {
            // A cache hit is reported synchronously on the calling thread, with a null second path
            // because nothing was copied yet.
            if (onImageSavedListener != null)
                onImageSavedListener.OnImageSavedSuccess(packageSavePath, null);
        } else {
            // SOURCE makes Glide write the unmodified downloaded bytes under the same key
            // checkPackageSaved computes, which is why the file can be found after
            // onResourceReady.
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The path is looked up again here and may still be null if no cache
                            // file exists; download treats that empty path as a failure.
                            Log.v(tag, "downloadOnly onResourceReady");
                            //从网络下载成功之后，读取缓存路径并回调
                            if (onImageSavedListener != null)
                                onImageSavedListener.OnImageSavedSuccess(checkPackageSaved(url), null);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            Log.v(tag, "downloadOnly onLoadFailed");
                            super.onLoadFailed(e, errorDrawable);
                            if (onImageSavedListener != null)
                                onImageSavedListener.OnImageSavedFailed();

                        }
                    });
        }
    }

    /**
     * 用来检查已经被下载图片在本地cache里面是否存在
     */
    public String checkPackageSaved(String url) {
        // Returns the absolute path of the cached file, or null when url is null, the file is
        // absent or hashing throws.
        String savedPath = null;
        if (url != null) {
            String CHARSET_NAME = "UTF-8";
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(url.getBytes(CHARSET_NAME));//与glide原图缓存key的计算方式保持一致

                String safeKey = Util.sha256BytesToHex(messageDigest.digest());
                File dir = getGlideCacheDir();
                if (dir.exists()) {
                    File pic = new File(dir, safeKey + ".0");//glide缓存文件名为key+.0
                    if (pic.exists()) {
                        savedPath = pic.getAbsolutePath();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return savedPath;
    }

    /**
     * 检查glide原图缓存是否存在（必须以原图大小或者用fitcenter扩充到屏幕尺寸显示过的才可以）
     */
    public boolean checkGlideOriImageSaved(String url) {
        // Builds the key from the URL, the screen size, the empty cache decoder and source encoder
        // names and the fixed decoder, transformation and encoder ids, fed in this exact order;
        // any change to the order or a string gives a different hash and the check returns false.
        boolean isExist = false;
        String CHARSET_NAME = "UTF-8";
        String id = url;
        String cacheDecoder = "";
        String decoder = "ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
        String transformation = "FitCenter.com.bumptech.glide.load.resource.bitmap";
        String encoder = "BitmapEncoder.com.bumptech.glide.load.resource.bitmap";
        String sourceEncoder = "";

        // 按屏幕尺寸计算glide缓存key并检查图片是否已经缓存
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // ByteBuffer is big-endian by default, so each dimension becomes four bytes, e.g. a
            // width of 1080 becomes 00 00 04 38.
            byte[] dimensions = ByteBuffer.allocate(8)
                    .putInt(GlobalConstants.screenWidth)
                    .putInt(GlobalConstants.screenHeight)
                    .array();

            messageDigest.update(id.getBytes(CHARSET_NAME));
            messageDigest.update(dimensions);
            messageDigest.update(cacheDecoder.getBytes(CHARSET_NAME));
            messageDigest.update(decoder.getBytes(CHARSET_NAME));
            messageDigest.update(transformation.getBytes(CHARSET_NAME));
            messageDigest.update(encoder.getBytes(CHARSET_NAME));
            messageDigest.update(sourceEncoder.getBytes(CHARSET_NAME));

            String safeKey = Util.sha256BytesToHex(messageDigest.digest());
            File dir = getGlideCacheDir();
            if (!dir.exists()) {
                isExist = false;
            } else {
                File pic = new File(dir, safeKey + ".0");
                isExist = pic.exists();
            }

        } catch (Exception e) {
            // Any exception, including a null url failing at getBytes, is reported as not cached.
            e.printStackTrace();
            isExist = false;
        }

        return isExist;
    }

    /**
     * Same key as checkGlideOriImageSaved except that both dimensions are Integer.MIN_VALUE
     * instead of the screen size.
     */
    public boolean checkGlideOriImageSaved2(String url) {
        boolean isExist = false;
        String CHARSET_NAME = "UTF-8";
        String id = url;
        String cacheDecoder = "";
        String decoder = "ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
        String transformation = "FitCenter.com.bumptech.glide.load.resource.bitmap";
        String encoder = "BitmapEncoder.com.bumptech.glide.load.resource.bitmap";
        String sourceEncoder = "";

        // 按原图尺寸计算glide缓存key并检查图片是否已经缓存
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // Each Integer.MIN_VALUE packs as the bytes 80 00 00 00.
            byte[] dimensions = ByteBuffer.allocate(8)
                    .putInt(Integer.MIN_VALUE)
                    .putInt(Integer.MIN_VALUE)
                    .array();

            messageDigest.update(id.getBytes(CHARSET_NAME));
            messageDigest.update(dimensions);
            messageDigest.update(cacheDecoder.getBytes(CHARSET_NAME));
            messageDigest.update(decoder.getBytes(CHARSET_NAME));
            messageDigest.update(transformation.getBytes(CHARSET_NAME));
            messageDigest.update(encoder.getBytes(CHARSET_NAME));
            messageDigest.update(sourceEncoder.getBytes(CHARSET_NAME));

            String safeKey = Util.sha256BytesToHex(messageDigest.digest());
            File dir = getGlideCacheDir();
            if (!dir.exists()) {
                isExist = false;
            } else {
                File pic = new File(dir, safeKey + ".0");
                isExist = pic.exists();
            }

        } catch (Exception e) {
            e.printStackTrace();
            isExist = false;
        }

        return isExist;
    }

    public void download(String url, OnImageSavedListener onImageSavedListener) {
        // Stored before downloadOnly runs because the cache-hit path calls back synchronously and
        // doSaveImageToAndroidPicFolder reads this field.
        this.onImageSavedListener = onImageSavedListener;

        //下载到缓存后，保存到相册
        downloadOnly(url, new OnImageSavedListener() {
            @Override
            public void OnImageSavedSuccess(String packageSavePath, String androidSavePath) {
                // An empty path, e.g. when Glide reported success but no cache file was found, is
                // routed into the failure branch below.
                if (TextUtils.isEmpty(packageSavePath))
                    OnImageSavedFailed();
                else
                    doSaveImageToAndroidPicFolder(packageSavePath);
            }

            @Override
            public void OnImageSavedFailed() {
                // Only download failures come here; failures while copying go straight to the
                // field listener from doSaveImageToAndroidPicFolder and skip this toast and cache
                // check.
                if (onImageSavedListener != null)
                    onImageSavedListener.OnImageSavedFailed();
                boolean isSpaceError = checkAndClearCache();
                if (isSpaceError) {
                    ShowUtils.toast("下载失败，存储容量几乎已满，请清理后重试");
                } else {
                    ShowUtils.toast("下载失败");
                }
            }
        });
    }

    /**
     * Toasts for the copy are already shown inside saveImageToAndroidPicFolder; this only reports
     * success with both paths or failure.
     */
    private void doSaveImageToAndroidPicFolder(String packageSavePath) {
        String androidSavePath = saveImageToAndroidPicFolder(packageSavePath);
        if (androidSavePath != null) {
            if (onImageSavedListener != null)
                onImageSavedListener.OnImageSavedSuccess(packageSavePath, androidSavePath);
        } else {
            if (onImageSavedListener != null)
                onImageSavedListener.OnImageSavedFailed();
        }
    }

    /**
     * Decoding bounds only reads the header without allocating pixels; the suffix is the MIME
     * subtype, e.g. image/jpeg gives ".jpeg", and an unknown format gives an empty suffix because
     * the cache file itself ends in ".0".
     */
    private String getImageSuffix(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        String type = options.outMimeType;
        return TextUtils.isEmpty(type) ? "" : "." + type.substring(type.lastIndexOf("/") + 1);
    }

    /**
     * The suffix keeps the dot and uses the last one, e.g. "a.b.png" gives ".png"; a name without
     * a dot gives "".
     */
    private String getFileSuffix(String fileName) {
        int lastIndexPoint = fileName.lastIndexOf(".");
        return lastIndexPoint == -1 ? "" : fileName.substring(lastIndexPoint, fileName.length());
    }

    /**
     * Cuts at the last dot, e.g. "a.b.png" gives "a.b"; a name without a dot is returned
     * unchanged.
     */
    private String getFileNameWithoutSuffix(String fileName) {
        int lastIndexPoint = fileName.lastIndexOf(".");
        return lastIndexPoint != -1 ? fileName.substring(0, lastIndexPoint) : fileName;
    }

    /**
     * Returns the absolute path of the new copy in the public Pictures directory, or null on
     * failure, showing a toast in every outcome.
     */
    private String saveImageToAndroidPicFolder(String filePath) {
        String savedPath = null;
        File srcFile = new File(filePath);
        File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!saveDir.exists())
            saveDir.mkdirs();
        String saveFileName, saveFileSuffix, saveFileNameAll;
        File saveFile;

        saveFileName = srcFile.getName();
        saveFileSuffix = getImageSuffix(filePath);

        if (TextUtils.isEmpty(this.saveFileName))
            saveFileName = Long.toString(System.currentTimeMillis());
        else
            saveFileName = this.saveFileName;
        saveFileNameAll = saveFileName + saveFileSuffix;

        saveFile = new File(saveDir, saveFileNameAll);
        // On a name clash, a custom non-numeric name is replaced by the current millis so
        // getSaveName can parse it and search for the next free number.
        if (saveFile.exists()) {
            //保存的文件已存在
            //判断是一般命名还是数字命名
            if (!isNumeric(saveFileName)) {
                saveFileName = Long.toString(System.currentTimeMillis());
            }
            saveFileName = getSaveName(saveDir, saveFileName, saveFileSuffix);
            saveFileNameAll = saveFileName + saveFileSuffix;
            saveFile = new File(saveDir, saveFileNameAll);
        }

        // Still taken after renaming, so the existing file is never overwritten.
        if (saveFile.exists()) {
            ShowUtils.toast("下载到本地图库失败");
        } else {
            if (FileUtils.copyFile(filePath, saveFile.getAbsolutePath())) {
                // The media scanner broadcast lets gallery apps list the new file.
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(saveFile)));
                ShowUtils.toast("成功下载到本地图库");
                savedPath = saveFile.getAbsolutePath();
            } else {
                boolean isSpaceError = noEnoughSpace();
                if (isSpaceError) {
                    ShowUtils.toast("下载失败，存储容量几乎已满，请清理后重试");
                } else {
                    ShowUtils.toast("下载到本地图库失败");
                }
                // Removes whatever partial copy the failed copy left behind.
                saveFile.delete();
            }
        }

        return savedPath;
    }

    private File getGlideCacheDir() {
        // Directory under the app cache dir where Glide's disk cache files are looked for; it is
        // created here when absent.
        File dir = new File(FileUtils.getCacheDir(context), "image_manager_disk_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Requires saveFileName to be numeric; gathers numeric names at or above it (extension
     * ignored), sorts them and returns the first gap or max + 1. Example: saveValue 100 with files
     * 100, 101, 103 sorts to [100, 101, 103] and returns "102"; with 100.png, 100.jpg and 101 the
     * list [100, 100, 101] has no gap above 1 and returns "102".
     */
    private String getSaveName(File saveDir, String saveFileName, String saveFileSuffix) {
        long saveValue = Long.parseLong(saveFileName);
        File[] files = saveDir.listFiles();
        // Sized for every file, but only the first flag slots are filled and then copied into all.
        long[] saveNums = new long[files.length];
        int flag = 0;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            if (!TextUtils.isEmpty(fileName)) {
                String nameWithoutSuffix = getFileNameWithoutSuffix(fileName);
                if (isNumeric(nameWithoutSuffix)) {
                    try {
                        long parsed = Long.parseLong(nameWithoutSuffix);
                        if (parsed < saveValue) {
                            continue;
                        }
                        saveNums[flag++] = parsed;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        long[] all = new long[flag];
        System.arraycopy(saveNums, 0, all, 0, flag);
        // 简单排序
        int len = all.length;
        // Simple ascending swap sort, quadratic in the number of matching files.
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (all[j] < all[i]) {
                    long t = all[i];
                    all[i] = all[j];
                    all[j] = t;
                }
            }
        }
        //查找第一个不连续的数字，没有则取最大值+1
        long newl = 0L;
        // With an empty list the loop does not run and "0" is returned; from
        // saveImageToAndroidPicFolder the clashing file itself is at least saveValue, so the list
        // is not empty there.
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                newl = all[len - 1] + 1;
                continue;
            } else {
                if (all[i + 1] - all[i] > 1) {
                    newl = all[i] + 1;
                    break;
                }
            }
        }
        return Long.toString(newl);
    }

    /**
     * 匹配纯数字
     */
    private boolean isNumeric(String str) {
        // True only for a non-empty string made wholly of ASCII digits; matches requires the whole
        // string, and null or empty returns false before the regex runs.
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                result = true;
            }
        }
        return result;
    }


    private boolean noEnoughSpace() {
        if (SystemInfoUtil.getExternalStorageFree() <= CACHE_LIMIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when space is low, right after starting the clear, so the toast is shown before
     * the cache is actually emptied; Glide requires clearDiskCache to run off the main thread.
     */
    private boolean checkAndClearCache() {
        boolean slowSDcard = false;
        Log.v(tag, "checkAndClearCache " + SystemInfoUtil.getExternalStorageFree());

        if (noEnoughSpace()) {
            new Thread() {
                @Override
                public void run() {
                    Log.v(tag, "start glide clearDiskCache ");
                    Glide.get(context).clearDiskCache();
                    Log.v(tag, "end glide clearDiskCache ");
                }
            }.start();
            slowSDcard = true;
        }

        return slowSDcard;
    }

}
