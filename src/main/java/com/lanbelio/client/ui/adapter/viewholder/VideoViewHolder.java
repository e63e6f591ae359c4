/*
 * Shows a post's video cover in the block that initSubView inflates during base construction.
 * initView fills the cover and sends a tap to CorrectVideoPlaying with the video's address.
 */
package com.lanbelio.client.ui.adapter.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.Ext;
import com.lanbelio.client.correct.activity.CorrectVideoPlaying;
import com.lanbelio.client.ui.adapter.CircleViewHolder;
import com.lanbelio.client.util.ImgLoader;

/**
 * A circle post with a video: its cover with a play mark; a tap plays it in CorrectVideoPlaying.
 */
public class VideoViewHolder extends CircleViewHolder {

    // Assigned from initSubView, which runs in the super constructor: no initializers here.
    private View videoBody;
    private ImageView videoCover;

    public VideoViewHolder(View itemView, CommentChange commentChange, boolean isMy) {
        super(itemView, TYPE_VIDEO, commentChange, isMy);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.circle_viewstub_video);
        videoBody = viewStub.inflate();
        videoCover = (ImageView) videoBody.findViewById(R.id.circle_video_cover);
    }

    public void initView(final Ext.Video video) {
        if (video == null) {
            // The block is hidden or shown on every bind, because the holder is reused between
            // posts with and without a video.
            videoBody.setVisibility(View.GONE);
            return;
        }
        videoBody.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(video.realmGet$thumb())) {
            // The cover is cleared rather than left alone, so a reused view does not keep an
            // earlier post's cover.
            videoCover.setImageDrawable(null);
        } else {
            ImgLoader.getInstance().showImg(video.realmGet$thumb(), videoCover);
        }
        videoBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to Activity, so this holder must sit in a list hosted
                // by an Activity; any other context throws here.
                CorrectVideoPlaying.start((Activity) v.getContext(), "0", "0", video.realmGet$url());
            }
        });
    }
}
