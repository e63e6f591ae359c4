/*
 * Wraps a MediaRecorder that writes AMR narrow-band audio to a new cache file for each recording.
 * startRecording and stopRecording bracket one take; afterwards getFilePath and getTimeInterval
 * describe it. Between the two calls, getLevel feeds the live meter.
 */
package com.lanbelio.client.im.utils;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records one voice message into the chat's cache folder.
 */
public class RecorderUtil {

    private String fileName;
    private MediaRecorder recorder;
    private long startTime;
    private long timeInterval;
    private boolean isRecording;

    public void startRecording() {
        fileName = FileUtil.getCacheFilePath("voice_" + System.currentTimeMillis() + ".amr");
        if (recorder != null) {
            // A recorder left over from an earlier start is released before a new one is made.
            recorder.release();
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
            // Only a successful start sets this; stopRecording and getLevel check it.
            isRecording = true;
        } catch (Exception e) {
            Log.e("RecorderUtil", "prepare() failed: " + e.getMessage());
        }
        startTime = System.currentTimeMillis();
    }

    public void stopRecording() {
        if (fileName == null) return;
        // Whole seconds, truncated: 2.9 s gives 2.
        timeInterval = (System.currentTimeMillis() - startTime) / 1000;
        if (recorder != null) {
            try {
                if (isRecording) {
                    // MediaRecorder.stop throws a RuntimeException when nothing valid was
                    // recorded, e.g. after a very short press. It is logged and the recorder is
                    // released anyway.
                    recorder.stop();
                }
            } catch (RuntimeException e) {
                Log.e("RecorderUtil", "stop failed: " + e.getMessage());
            }
            recorder.release();
            recorder = null;
        }
        isRecording = false;
    }

    public String getFilePath() {
        return fileName == null ? "" : fileName;
    }

    /** The length of the last recording, in seconds. */
    public long getTimeInterval() {
        return timeInterval;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /** 0..1 of the microphone's level while recording. */
    public float getLevel() {
        if (recorder == null || !isRecording) return 0;
        try {
            // getMaxAmplitude returns the peak since its previous call, so each 200 ms poll covers
            // the time since the last one; e.g. 16384 gives about 0.5.
            return Math.min(1f, recorder.getMaxAmplitude() / 32767f);
        } catch (Exception e) {
            return 0;
        }
    }
}
