/*
 * Wraps a short video with a snapshot picture. The sending constructor resolves the file path,
 * writes a JPEG thumbnail next to the video and records both in a video element. showMessage draws
 * a dark square, adds the snapshot when its file exists, and puts a play label on top; a tap opens
 * the video player with the video path. Each method reads the first element as the video element.
 */
package com.lanbelio.client.im.model.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbelio.client.correct.activity.CorrectVideoPlaying;
import com.lanbelio.client.im.adapter.ChatAdapter;
import com.lanbelio.client.im.utils.FileUtil;
import com.tencent.TIMMessage;
import com.tencent.TIMVideoElem;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A short video with its snapshot; a tap plays it.
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    /** fileName: a file of the chat's cache folder (as VideoInputDialog reports it) or a full path. */
    public VideoMessage(String fileName) {
        message = new TIMMessage();
        // A name starting with the separator is taken as a full path; any other name is resolved
        // through FileUtil's cache folder.
        String path = fileName.startsWith(File.separator) ? fileName : FileUtil.getCacheFilePath(fileName);
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(path);
        // The snapshot file is named after the video, so "/x/a.mp4" gives "/x/a.mp4_snapshot.jpg".
        String snapshot = path + "_snapshot.jpg";
        try {
            // Any failure while making or writing the thumbnail is swallowed, and the message is
            // still built, only without a snapshot path.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(snapshot);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                // The snapshot path is recorded only after the file has been written and closed.
                elem.setSnapshotPath(snapshot);
            }
        } catch (Exception ignored) {
        }
        message.addElement(elem);
    }

    public String getVideoPath() {
        return ((TIMVideoElem) message.getElement(0)).getVideoPath();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        TIMVideoElem elem = (TIMVideoElem) message.getElement(0);
        // A 120 dp square, so at density 2.0 the frame is 240 by 240 pixels.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        frame.setBackgroundColor(0xff333333);
        // The check is against the file on disk, so a snapshot that is missing locally leaves only
        // the dark square and the label.
        if (elem.getSnapshotPath() != null && new File(elem.getSnapshotPath()).exists()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(new File(elem.getSnapshotPath())).into(imageView);
            frame.addView(imageView, new FrameLayout.LayoutParams(size, size));
        }
        TextView play = new TextView(context);
        play.setText("▶ 视频");
        play.setTextColor(0xffffffff);
        play.setTextSize(16);
        frame.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing needs an Activity, so with any other context the tap does nothing.
                if (context instanceof Activity) {
                    CorrectVideoPlaying.start((Activity) context, "0", "0", getVideoPath());
                }
            }
        });
        getBubbleView(viewHolder).addView(frame);
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }
}
