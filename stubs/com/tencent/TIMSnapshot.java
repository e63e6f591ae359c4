// Stand-in for the Tencent IM SDK's cover picture of a video element (see TIMVideoElem).
package com.tencent;

import java.io.File;

/**
 * Cover picture details in this stub; size, uuid and getImage all read the local file at path.
 */
public class TIMSnapshot {
    String path;
    private String type = "jpg";
    private long width, height;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getSize() {
        return path == null ? 0 : new File(path).length();
    }

    public String getUuid() {
        return TIMManager.uuidOf(path);
    }

    public void getImage(String savePath, TIMCallBack cb) {
        TIMManager.copyFile(path, savePath, cb);
    }
}
