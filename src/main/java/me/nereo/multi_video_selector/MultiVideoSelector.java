/*
 * Builds the Intent for MultiVideoSelectorActivity, carrying only a selection limit, and starts it
 * for a result under the caller's request code.
 */
package me.nereo.multi_video_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the video picker: create().count(n).multi().start(activity, code); the chosen videos come
 * back as "select_result", an ArrayList of Video.
 */
public class MultiVideoSelector {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";

    private int count = 9;

    public static MultiVideoSelector create() {
        return new MultiVideoSelector();
    }

    public MultiVideoSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiVideoSelector single() {
        count = 1;
        return this;
    }

    /**
     * Leaves count as it is, so it does not undo single(): single().multi() still sends 1.
     */
    public MultiVideoSelector multi() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiVideoSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
