package com.lanbelio.client.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Helpers for reading video files.
 */
public class VideoUtil {

    /**
     * time is passed straight to getFrameAtTime, which takes microseconds. OPTION_CLOSEST_SYNC
     * returns the nearest sync frame, which may not be the exact moment requested. The retriever
     * is released in every outcome, and the result can be null if no frame can be read.
     */
    public static Bitmap getVideoFrame(String videoPath, int time) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            return media.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                // released
            }
        }
    }
}
