// Stand-in for the Tencent IM SDK's voice element: the recording stays at its path; reading it
// copies the file.
package com.tencent;

import java.io.File;

public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return TIMManager.uuidOf(path);
    }

    public long getDataSize() {
        return path == null ? 0 : new File(path).length();
    }

    public void getSoundToFile(String savePath, TIMCallBack cb) {
        TIMManager.copyFile(path, savePath, cb);
    }
}
