// Stand-in for the Tencent IM SDK's video part of a video element (see TIMVideoElem).
package com.tencent;

import java.io.File;

public class TIMVideo {
    String path;
    private String type = "mp4";
    private long duaration;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Seconds (the SDK's spelling). */
    public long getDuaration() {
        return duaration;
    }

    public void setDuaration(long duaration) {
        this.duaration = duaration;
    }

    public long getSize() {
        return path == null ? 0 : new File(path).length();
    }

    public String getUuid() {
        return TIMManager.uuidOf(path);
    }

    public void getVideo(String savePath, TIMCallBack cb) {
        TIMManager.copyFile(path, savePath, cb);
    }
}
