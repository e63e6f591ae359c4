/*
 * Overlay used while recording. Once showRecording hands it a recorder, it redraws a row of pipe
 * characters from the microphone level every 200 ms on the main thread, until release stops the
 * loop. showCancel and cancelBack switch the hint between the send and cancel states as the finger
 * crosses the cancel line.
 */
package com.lanbelio.client.im.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.im.utils.RecorderUtil;

/**
 * The box shown while a voice message is recorded: the microphone level and the hint to slide up
 * to cancel (or to let go to cancel once slid).
 */
public class VoiceSendingView extends LinearLayout {

    private final TextView level;
    private final TextView hint;
    /**
     * Bound to the main looper, so the level loop touches the views on the UI thread whoever calls
     * showRecording.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecorderUtil recorder;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) return;
            // Maps a level of 0..1 to 1..6 bars, e.g. 0.5 gives 1 + 2 = 3.
            int bars = 1 + (int) (recorder.getLevel() * 5);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bars; i++) sb.append('|');
            level.setText(sb);
            // Reschedules itself. The loop ends when recorder is null or release removes the
            // pending run.
            handler.postDelayed(this, 200);
        }
    };

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xAA000000);
        level = new TextView(context);
        level.setTextColor(0xffffffff);
        level.setTextSize(28);
        level.setText("|");
        hint = new TextView(context);
        hint.setTextColor(0xffffffff);
        hint.setTextSize(14);
        hint.setText(R.string.chat_up_finger);
        addView(level);
        addView(hint);
    }

    public void showRecording(RecorderUtil recorder) {
        this.recorder = recorder;
        cancelBack();
        // Removing any pending run first keeps a single loop when a recording starts again.
        handler.removeCallbacks(update);
        handler.post(update);
    }

    /** Slid away: letting go now cancels. */
    public void showCancel() {
        hint.setText(R.string.chat_release_cancel);
        hint.setBackgroundColor(0xffE74C3C);
    }

    /** Slid back: letting go sends. */
    public void cancelBack() {
        hint.setText(R.string.chat_up_finger);
        hint.setBackgroundColor(0x00000000);
    }

    public void release() {
        handler.removeCallbacks(update);
        recorder = null;
    }
}
