/*
 * Starts a full-screen player for a single video: start packs an id, a type and a url into the
 * Intent, and onCreate reads the url back, hands it to a VideoView with a MediaController and
 * starts playback, while the back view finishes the activity.
 */
package com.lanbelio.client.correct.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanbelio.client.R;
import com.lanbelio.client.ui.base.BaseActivity;

/**
 * Plays one video full screen from its URL, with the play controls; 返回 closes it.
 */
public class CorrectVideoPlaying extends BaseActivity {

    /**
     * Callers must pass a url, because onCreate parses it with Uri.parse to get the video to play.
     */
    public static void start(Activity context, String id, String type, String url) {
        Intent starter = new Intent(context, CorrectVideoPlaying.class);
        starter.putExtra("id", id);
        starter.putExtra("type", type);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected int provideLayout() {
        return R.layout.correct_video_playing;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // The MediaController supplies the on-screen play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
