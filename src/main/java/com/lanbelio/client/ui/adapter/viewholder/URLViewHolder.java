/*
 * Shows a shared link inside the block that initSubView inflates into the ViewStub during base
 * construction. initView fills the link's title and picture and sends a tap to WebActivity.
 */
package com.lanbelio.client.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.Ext;
import com.lanbelio.client.ui.activity.WebActivity;
import com.lanbelio.client.ui.adapter.CircleViewHolder;
import com.lanbelio.client.util.ImgLoader;

/**
 * A circle post sharing a link: the link's picture and title; a tap opens it in WebActivity.
 */
public class URLViewHolder extends CircleViewHolder {

    // Assigned from initSubView, which runs in the super constructor: no initializers here.
    private View urlBody;
    private ImageView urlImage;
    private TextView urlTitle;

    public URLViewHolder(View itemView, CommentChange commentChange, boolean isMy) {
        super(itemView, TYPE_URL, commentChange, isMy);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.circle_viewstub_url);
        urlBody = viewStub.inflate();
        urlImage = (ImageView) urlBody.findViewById(R.id.circle_url_image);
        urlTitle = (TextView) urlBody.findViewById(R.id.circle_url_title);
    }

    public void initView(final Ext.Url url) {
        if (url == null) {
            // The block is hidden or shown on every bind, since the holder is reused between posts
            // with and without a link.
            urlBody.setVisibility(View.GONE);
            return;
        }
        urlBody.setVisibility(View.VISIBLE);
        // An empty title falls back to the link's address, so the row never shows a blank title.
        // The tap still passes the raw title.
        urlTitle.setText(TextUtils.isEmpty(url.realmGet$title()) ? url.realmGet$url() : url.realmGet$title());
        if (TextUtils.isEmpty(url.realmGet$pic())) {
            // A placeholder is set when there is no picture, replacing any picture left from an
            // earlier bind.
            urlImage.setImageResource(R.drawable.icon_found_course);
        } else {
            ImgLoader.getInstance().showImg(url.realmGet$pic(), urlImage);
        }
        urlBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(v.getContext(), url.realmGet$url(), url.realmGet$title());
            }
        });
    }
}
