// Stand-in for the Tencent IM SDK's image of an image element: the stand-in keeps the picture where
// it was sent from, so the URL is that local path (Glide loads it) and a download copies the file.
package com.tencent;

import android.graphics.BitmapFactory;

import java.io.File;

public class TIMImage {
    private final TIMImageType type;
    private final String path;
    private long width = -1, height;

    TIMImage(TIMImageType type, String path) {
        this.type = type;
        this.path = path;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUrl() {
        return path;
    }

    public String getUuid() {
        return TIMManager.uuidOf(path) + "_" + type.ordinal();
    }

    public long getSize() {
        return new File(path).length();
    }

    public long getWidth() {
        bounds();
        return width;
    }

    public long getHeight() {
        bounds();
        return height;
    }

    private void bounds() {
        if (width >= 0) return;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        width = Math.max(o.outWidth, 0);
        height = Math.max(o.outHeight, 0);
    }

    /** Saves the picture to savePath. */
    public void getImage(String savePath, TIMCallBack cb) {
        TIMManager.copyFile(path, savePath, cb);
    }
}
