/*
 * Collects picker options in a builder and turns them into Intent extras for
 * MultiImageSelectorActivity, which is started for a result under the caller's request code. Each
 * setter returns the same instance, so calls chain, and start() reads the fields as they stand
 * when it is called.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the picture picker: create().setDefaultOri(0|1).showCamera(b).count(n).multi().start(activity, code);
 * the chosen pictures come back as "select_result", an ArrayList of ImageResult.
 */
public class MultiImageSelector {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_ORI = "default_ori";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private boolean showCamera = true;
    /**
     * Limit used when count() is never called; the activity also falls back to 9 when the extra is
     * absent.
     */
    private int count = 9;
    private int mode = MODE_MULTI;
    private int defaultOri = 0;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector setDefaultOri(int defaultOri) {
        this.defaultOri = defaultOri;
        return this;
    }

    public MultiImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        mode = MODE_SINGLE;
        return this;
    }

    public MultiImageSelector multi() {
        mode = MODE_MULTI;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        // Single mode always sends a limit of 1, whatever count() set: count(5).single() sends 1,
        // while count(5).multi() sends 5.
        intent.putExtra(EXTRA_SELECT_COUNT, mode == MODE_SINGLE ? 1 : count);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        // Sent as an int; the activity treats 1 as originals on by default and any other value as
        // off.
        intent.putExtra(EXTRA_DEFAULT_ORI, defaultOri);
        activity.startActivityForResult(intent, requestCode);
    }
}
