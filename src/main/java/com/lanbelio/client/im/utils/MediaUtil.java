/*
 * Shared singleton holding at most one MediaPlayer. play always stops the previous player first.
 * Every stop, whether from completion, failure or a new play, fires the current listener's onStop
 * once.
 */
package com.lanbelio.client.im.utils;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice message at a time.
 */
public class MediaUtil {

    private static MediaUtil instance = new MediaUtil();
    private MediaPlayer player;
    private EventListener eventListener;

    public static MediaUtil getInstance() {
        return instance;
    }

    public interface EventListener {
        void onStop();
    }

    public void play(String path, EventListener listener) {
        stop();
        eventListener = listener;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("MediaUtil", "play failed: " + e.getMessage());
            // A failed start still ends in stop, so the caller's onStop runs and its label reverts
            // at once.
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                // isPlaying throws IllegalStateException in some player states; that is ignored so
                // that release still runs.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        if (eventListener != null) {
            EventListener l = eventListener;
            // Cleared before the call so that a play or stop started inside onStop cannot fire the
            // same listener again.
            eventListener = null;
            l.onStop();
        }
    }
}
