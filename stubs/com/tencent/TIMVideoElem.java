// Stand-in for the Tencent IM SDK's short video element: local video and cover paths, with the
// TIMVideo / TIMSnapshot parts reading from them.
package com.tencent;

public class TIMVideoElem extends TIMElem {
    private TIMVideo video = new TIMVideo();
    private TIMSnapshot snapshot = new TIMSnapshot();

    public TIMVideoElem() {
        type = TIMElemType.Video;
    }

    public String getVideoPath() {
        return video.path;
    }

    public void setVideoPath(String path) {
        video.path = path;
    }

    public String getSnapshotPath() {
        return snapshot.path;
    }

    public void setSnapshotPath(String path) {
        snapshot.path = path;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    public void setVideo(TIMVideo v) {
        v.path = v.path != null ? v.path : video.path;
        video = v;
    }

    public TIMSnapshot getSnapshotInfo() {
        return snapshot;
    }

    public void setSnapshot(TIMSnapshot s) {
        s.path = s.path != null ? s.path : snapshot.path;
        snapshot = s;
    }
}
