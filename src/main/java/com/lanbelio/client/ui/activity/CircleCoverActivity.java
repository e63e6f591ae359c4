/*
 * start opens this screen for a result. The pick button launches the image selector for a single
 * picture, without the camera, under IMAGE_STORE. onActivityResult returns RESULT_OK with the
 * first picked path and closes. A cancel or an empty pick leaves the screen open and sets no
 * result.
 */
package com.lanbelio.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.ui.base.BaseActivity;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.bean.ImageResult;

/**
 * Changing the circle's cover: picks one picture from the phone and answers the caller with its
 * path as the "icon" extra.
 */
public class CircleCoverActivity extends BaseActivity {

    /**
     * The caller checks this code in its own onActivityResult before reading the "icon" path.
     */
    public static final int REQUEST_CODE = 103;
    /**
     * Used only for the selector, so its answer is not confused with other results reaching this
     * screen.
     */
    private static final int IMAGE_STORE = 102;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CircleCoverActivity.class), REQUEST_CODE);
    }

    @Override
    protected int provideLayout() {
        return R.layout.circle_cover_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, "更换封面", null, null);
    }

    @OnClick(R.id.cover_pick)
    void pick() {
        MultiImageSelector.create()
                .setDefaultOri(0)
                .showCamera(false)
                .count(1)
                .multi()
                .start(this, IMAGE_STORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_STORE && resultCode == RESULT_OK && data != null) {
            // The selector returns its list as a serializable extra, so the cast cannot be
            // checked.
            @SuppressWarnings("unchecked")
            List<ImageResult> selected = (List<ImageResult>) data.getSerializableExtra(MultiImageSelector.EXTRA_RESULT);
            if (selected != null && !selected.isEmpty()) {
                // Only the first entry is used. With count(1) there is at most one.
                setResult(RESULT_OK, new Intent().putExtra("icon", selected.get(0).path));
                finish();
            }
        }
    }
}
