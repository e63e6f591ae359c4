/*
 * Finds the chat's cache folder under the app's external cache, or the internal cache when there
 * is no external one. It creates the folder on demand and builds file paths inside it.
 */
package com.lanbelio.client.im.utils;

import com.lanbelio.client.MainApplication;

import java.io.File;

/**
 * The chat's cache folder: pictures, voices, videos and downloads of the chat are kept here.
 */
public class FileUtil {

    public static String getCacheDir() {
        File dir = MainApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = MainApplication.getInstance().getCacheDir();
        }
        File chat = new File(dir, "artchat");
        if (!chat.exists()) {
            chat.mkdirs();
        }
        return chat.getAbsolutePath();
    }

    public static String getCacheFilePath(String fileName) {
        return getCacheDir() + File.separator + fileName;
    }

    public static boolean isCachePathExist(String path) {
        File file = new File(path);
        // An empty file counts as missing.
        return file.exists() && file.length() > 0;
    }
}
