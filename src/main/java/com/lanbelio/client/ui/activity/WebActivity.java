/*
 * Opens one URL in a WebView with JavaScript and DOM storage on, under a title bar showing the
 * title extra. All the static starters build on intent(), which takes the activity class so a
 * subclass can start itself with the same extras. Links load in the same view, and Back walks the
 * view's history before it leaves the screen.
 */
package com.lanbelio.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.lanbelio.client.R;
import com.lanbelio.client.ui.base.BaseActivity;

/**
 * A page from the web under a title bar. The live page gets its id as the "id" parameter; type
 * (course table 22) and the two flags of the live start travel as extras.
 */
public class WebActivity extends BaseActivity {

    public static final String URL = "url";
    public static final String TITLE = "title";

    @Bind(R.id.web_view)
    WebView webView;

    public static void start(Context context, String url, String title) {
        context.startActivity(intent(context, WebActivity.class, url, title));
    }

    /**
     * isShare and isLive are only stored as extras; onCreate here reads url, title and id.
     */
    public static void start(Context context, String url, String title, String id, int isShare, int isLive) {
        Intent intent = intent(context, WebActivity.class, url, title);
        intent.putExtra("id", id);
        intent.putExtra("isShare", isShare);
        intent.putExtra("isLive", isLive);
        context.startActivity(intent);
    }

    /**
     * type is only stored as an extra; onCreate here does not read it.
     */
    public static void startWithType(Context context, String url, String title, int type) {
        Intent intent = intent(context, WebActivity.class, url, title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The class parameter lets WebX5Activity reuse the same url and title extras.
     */
    static Intent intent(Context context, Class<?> cls, String url, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected int provideLayout() {
        return R.layout.web_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(TITLE);
        // A missing title leaves the bar empty instead of passing null.
        setTabBar("返回", null, title == null ? "" : title, null, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra(URL);
        String id = getIntent().getStringExtra("id");
        // Adds id with "?" or "&" depending on whether the URL already has a query: "live" with id
        // 7 becomes "live?id=7", while "live?a=1" becomes "live?a=1&id=7".
        if (url != null && !TextUtils.isEmpty(id)) {
            url = url + (url.contains("?") ? "&" : "?") + "id=" + id;
        }
        // With no URL the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the screen still exists.
        webView.destroy();
        super.onDestroy();
    }
}
