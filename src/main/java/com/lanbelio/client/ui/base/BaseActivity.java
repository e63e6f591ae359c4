/*
 * Gives every screen the same setup and teardown. onCreate inflates the layout from provideLayout,
 * binds fields with ButterKnife and looks up the optional title-bar views. Those views stay null
 * when the layout lacks them, so every later use checks for null. The three setTabBar forms pick
 * between a right text, one right icon or two right icons, and all go through setTitleTexts and
 * showImage. Rx subscriptions and the lazily made main-thread Handler belong to the screen and are
 * released in onDestroy, while MainApplication.newContext tracks the screen last resumed.
 */
package com.lanbelio.client.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.client.MainApplication;
import com.lanbelio.client.R;
import com.lanbelio.client.util.DialogHelper;

import butterknife.ButterKnife;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen: sets the layout from provideLayout(), binds the views, and drives the title
 * bar (layout title_bar) when the layout includes it. The back text closes the screen.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected ImageView rightIV1;
    protected ImageView rightIV2;
    protected View rightImgFrame2V;
    protected TextView tvNumber;
    private View rightImgFrame1V;
    private TextView backTV;
    private TextView titleTV;
    private TextView rightTV;
    private CompositeSubscription subscriptions;
    private Handler handler;

    protected abstract int provideLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before binding and lookups, since both search the inflated
        // layout.
        setContentView(provideLayout());
        ButterKnife.bind(this);
        backTV = (TextView) findViewById(R.id.title_back);
        titleTV = (TextView) findViewById(R.id.title_text);
        rightTV = (TextView) findViewById(R.id.title_right);
        rightImgFrame1V = findViewById(R.id.img1Frame);
        rightIV1 = (ImageView) findViewById(R.id.rightIV1);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        rightImgFrame2V = findViewById(R.id.img2Frame);
        rightIV2 = (ImageView) findViewById(R.id.rightIV2);
        if (backTV != null) {
            backTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.newContext = this;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing and removing queued callbacks stops results and posted work from reaching
        // a destroyed screen.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The reference is cleared only while it still points here, so finishing an older screen
        // does not wipe the one set by a screen resumed after it.
        if (MainApplication.newContext == this) {
            MainApplication.newContext = null;
        }
        super.onDestroy();
    }

    /** Back text, title and a right text with its listener (no right text when empty). */
    public void setTabBar(String back, Drawable leftIcon, String title, String right, View.OnClickListener rightListener) {
        setTitleTexts(back, leftIcon, title);
        if (rightTV != null) {
            rightTV.setText(right);
            rightTV.setVisibility(TextUtils.isEmpty(right) ? View.GONE : View.VISIBLE);
            rightTV.setOnClickListener(rightListener);
        }
        // Any right icons left from an earlier setTabBar call are hidden, so only the text shows.
        showImage(rightImgFrame1V, rightIV1, 0, null);
        showImage(rightImgFrame2V, rightIV2, 0, null);
    }

    /** Back text, title and one right icon (rightIV2, its frame img2Frame takes the click). */
    public void setTabBar(String back, Drawable leftIcon, String title, int rightIcon, View.OnClickListener listener) {
        setTitleTexts(back, leftIcon, title);
        if (rightTV != null) {
            rightTV.setVisibility(View.GONE);
        }
        showImage(rightImgFrame1V, rightIV1, 0, null);
        showImage(rightImgFrame2V, rightIV2, rightIcon, listener);
    }

    /** Back text, title and two right icons: rightIV1 with its badge tvNumber, then rightIV2. */
    public void setTabBar(String back, Drawable leftIcon, String title, int rightIcon1, View.OnClickListener listener1,
                          int rightIcon2, View.OnClickListener listener2) {
        setTitleTexts(back, leftIcon, title);
        if (rightTV != null) {
            rightTV.setVisibility(View.GONE);
        }
        showImage(rightImgFrame1V, rightIV1, rightIcon1, listener1);
        showImage(rightImgFrame2V, rightIV2, rightIcon2, listener2);
    }

    private void setTitleTexts(String back, Drawable leftIcon, String title) {
        if (backTV != null) {
            backTV.setText(back);
            backTV.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            // With neither text nor icon, the back view stays laid out but invisible, so the title
            // keeps its place.
            backTV.setVisibility(back == null && leftIcon == null ? View.INVISIBLE : View.VISIBLE);
        }
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }

    private void showImage(View frame, ImageView image, int icon, View.OnClickListener listener) {
        if (frame == null || image == null) {
            return;
        }
        // Icon 0 means no icon: the frame is hidden and its listener dropped, so a hidden frame
        // keeps no old click.
        if (icon == 0) {
            frame.setVisibility(View.GONE);
            frame.setOnClickListener(null);
            return;
        }
        image.setImageResource(icon);
        frame.setVisibility(View.VISIBLE);
        frame.setOnClickListener(listener);
        // Only the first frame carries the badge. It shows only when tvNumber already holds some
        // text; an empty badge stays gone.
        if (frame == rightImgFrame1V && tvNumber != null) {
            tvNumber.setVisibility(TextUtils.isEmpty(tvNumber.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showLoadingDialog(String msg) {
        DialogHelper.showLoadingDialog(this, msg, true);
    }

    public void dismissLoadingDialog() {
        DialogHelper.dismissLoadingDialog();
    }

    public void addSubscription(Subscription subscription) {
        // Made on first use. The field is not reset after onDestroy, and an unsubscribed
        // CompositeSubscription unsubscribes anything added to it later.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
