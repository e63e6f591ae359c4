/*
 * Records one clip per dialog. In onCreate the dialog picks a timestamped .mp4 name and asks any
 * camera app, via ACTION_VIDEO_CAPTURE, to write to that path in the cache folder. A centred text
 * stays behind the camera app while it records. The chosen name is saved with the instance state,
 * so onActivityResult checks the same file even if the dialog was recreated while the camera was
 * open. The listener gets the name only on RESULT_OK with a non-empty file, and the dialog
 * dismisses itself after any result for its request.
 */
package com.lanbelio.client.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.im.utils.FileUtil;
import com.lanbelio.client.util.ShowUtils;

import java.io.File;

/**
 * Records a short video with the phone's camera into the chat's cache folder and reports the
 * file's name (FileUtil.getCacheFilePath(name) is its path).
 */
public class VideoInputDialog extends DialogFragment {

    /**
     * onActivityResult matches this code so that results of other requests are ignored.
     */
    private static final int REQUEST_VIDEO = 301;
    /** The longest video, in seconds. */
    private static final int MAX_SECONDS = 10;
    private static final String KEY_FILE = "fileName";

    /**
     * Set only by show() and not saved with the state, so an instance rebuilt by the framework has
     * it null and reports no name.
     */
    private RecorderFinish recorderFinish;
    private String fileName;

    public interface RecorderFinish {
        void onFinish(String fileName);
    }

    /**
     * The only place the listener is attached, so a result is delivered only for dialogs created
     * through here.
     */
    public static void show(FragmentManager manager, RecorderFinish finish) {
        VideoInputDialog dialog = new VideoInputDialog();
        dialog.recorderFinish = finish;
        dialog.show(manager, "VideoInputDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored dialog has already launched the camera, so it only takes the saved name back
        // and waits for the result instead of opening the camera twice.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString(KEY_FILE);
            return;
        }
        // The millisecond timestamp keeps each recording's name different from earlier ones in the
        // same folder.
        fileName = "video_" + System.currentTimeMillis() + ".mp4";
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getCacheFilePath(fileName))));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        // Quality 0 is the low-quality setting of the capture intent, which keeps the files small.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // resolveActivity is null when no app handles the intent; starting it anyway would throw,
        // so the dialog toasts and closes instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_VIDEO);
        } else {
            ShowUtils.toast("没有可用的相机");
            // dismissAllowingStateLoss avoids the exception that dismiss throws once the state has
            // been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the name so that a recreated instance looks for the same file in onActivityResult.
        outState.putString(KEY_FILE, fileName);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        tv.setText(R.string.chat_video_recording);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(40, 40, 40, 40);
        return tv;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes neither report nor dismiss.
        if (requestCode != REQUEST_VIDEO) return;
        if (resultCode == Activity.RESULT_OK) {
            File file = new File(FileUtil.getCacheFilePath(fileName));
            // RESULT_OK alone is not taken as proof: a missing or zero-length file gets a toast
            // instead of a callback.
            if (file.exists() && file.length() > 0) {
                if (recorderFinish != null) {
                    recorderFinish.onFinish(fileName);
                }
            } else {
                ShowUtils.toast(R.string.chat_file_not_exist);
            }
        }
        // Reached both on OK and on cancel, so the dialog closes whenever the capture ends.
        dismissAllowingStateLoss();
    }
}
