/*
 * Puts pictures into ImageViews through Glide and copies a downloaded picture to a chosen file.
 * The display methods start no request for an empty URL and set a drawable directly. Otherwise
 * they load through the application context and keep the source data in Glide's disk cache.
 * downloadOnly lets Glide fetch the file into its cache, then copies it out and answers the
 * listener once.
 */
package com.lanbelio.client.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanbelio.client.MainApplication;
import com.lanbelio.client.R;

import java.io.File;

/**
 * Loads pictures (URLs or local paths) into views with Glide, and downloads one to a file.
 */
public class ImgLoader {
    /**
     * Created eagerly; the class keeps no state, so every caller shares this one object.
     */
    private static final ImgLoader INSTANCE = new ImgLoader();

    public interface OnDownloadFinishListener {
        void OnDownloadFinish(String resource);

        void OnDownloadFailed();
    }

    public static ImgLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The application context ties each load to the application rather than to the view's
     * activity, so requests are not stopped together with that activity.
     */
    private static Context appContext(ImageView view) {
        return view.getContext().getApplicationContext();
    }

    /**
     * An empty or null URL shows the error picture at once, the same picture a failed load ends
     * with.
     */
    public void showImg(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.core_img_error);
            return;
        }
        Glide.with(appContext(imageView)).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.core_img_error)
                .into(imageView);
    }

    /** An avatar or icon: the default picture while loading, on failure and for an empty URL. */
    public void showIcon(String url, ImageView imageView, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        Glide.with(appContext(imageView)).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defaultRes)
                .error(defaultRes)
                .dontAnimate()
                .into(imageView);
    }

    /** Downloads the picture at url into the file savePath and reports the path. Main thread. */
    public void downloadOnly(String url, final String savePath, final OnDownloadFinishListener listener) {
        // The SimpleTarget receives the downloaded data as a File in Glide's cache; that file
        // stays there and is only copied to savePath.
        Glide.with(MainApplication.getInstance()).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                // A failed copy is reported as a failed download, so OnDownloadFinish gets
                // savePath only when copyFile returned true.
                boolean copied = FileUtils.copyFile(resource.getAbsolutePath(), savePath);
                if (listener != null) {
                    if (copied) {
                        listener.OnDownloadFinish(savePath);
                    } else {
                        listener.OnDownloadFailed();
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.OnDownloadFailed();
                }
            }
        });
    }
}
