package com.lanbelio.client.ui.activity;

import android.content.Context;

/**
 * The page viewer used for the panorama (VR campus) page; the same title bar and WebView as
 * WebActivity.
 */
public class WebX5Activity extends WebActivity {

    public static void start(Context context, String url, String title) {
        context.startActivity(intent(context, WebX5Activity.class, url, title));
    }
}
