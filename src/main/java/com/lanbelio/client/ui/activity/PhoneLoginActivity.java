/*
 * Reads a phone number and an SMS code, then either logs in or asks the server to send an
 * authorization code, depending on the boolean that start put in the intent. The send button calls
 * LoginHelper.sendMsg with the sendsms type for the mode; on status 0 it starts the tick runnable,
 * which relabels the button once a second until the count reaches zero and then enables it again.
 * The login button sends the code in one of two ways: in apply mode through applyAuthCode, which
 * finishes the screen on status 0, otherwise through loginNumber with AuthCodeLoginActivity's
 * shared login subscriber. Any LoginEvent on the EventBus closes the screen, so the registration
 * in onCreate is paired with the unregistration in onDestroy.
 */
package com.lanbelio.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.event.LoginEvent;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.LoginHelper;
import com.lanbelio.client.util.ShowUtils;

import de.greenrobot.event.EventBus;

import rx.Subscriber;

/**
 * Phone number and SMS code: logs in, or (applyCode) applies for an authorization code that the
 * server sends to the number.
 */
public class PhoneLoginActivity extends BaseActivity {
    /**
     * Intent key for the mode; when it is missing, getBooleanExtra falls back to false, which
     * means login mode.
     */
    private static final String EXTRA_APPLY = "applyCode";
    /** sendsms type: 1 for a login code, 2 for applying for an authorization code. */
    private static final String SMS_LOGIN = "1";
    private static final String SMS_APPLY = "2";
    @Bind(R.id.phone)
    EditText phone;
    @Bind(R.id.sms_code)
    EditText smsCode;
    @Bind(R.id.send_code)
    Button sendCode;
    @Bind(R.id.login_btn)
    Button loginBtn;
    /**
     * Read once in onCreate; it picks the titles, the sendsms type and the request the login
     * button sends.
     */
    private boolean applyCode;
    /**
     * Seconds left before the send button comes back; a successful send sets it to 60 and each
     * tick shows it and then lowers it by one.
     */
    private int countDown;

    public static void start(Activity context, boolean applyCode) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.putExtra(EXTRA_APPLY, applyCode);
        context.startActivity(intent);
    }

    /**
     * The login screen as the only one in a new task, so Back cannot return to a logged-out app.
     */
    public static void startClearTop(Activity context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A plain start without the extra, as startClearTop does, opens the screen in login mode.
        applyCode = getIntent().getBooleanExtra(EXTRA_APPLY, false);
        setTabBar("返回", null, applyCode ? "申请授权码" : "手机号登录", "", null);
        loginBtn.setText(applyCode ? "申请授权码" : "登录");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a tick that is still queued, so it cannot run on this screen's button after the
        // screen is destroyed.
        getHandler().removeCallbacks(tick);
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    @OnClick({R.id.send_code, R.id.login_btn})
    public void onClick(View v) {
        // Both buttons need the number, so an empty one (after trimming spaces) stops either
        // action with the same toast before the switch.
        final String number = phone.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ShowUtils.toast("请输入手机号");
            return;
        }
        switch (v.getId()) {
            case R.id.send_code:
                // Disabled while the request runs so the user cannot trigger a second send;
                // onError or a non-zero status enables it again, and after a success the countdown
                // enables it when it ends.
                sendCode.setEnabled(false);
                addSubscription(LoginHelper.getInstance().sendMsg(number, applyCode ? SMS_APPLY : SMS_LOGIN, new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendCode.setEnabled(true);
                        ShowUtils.toast("验证码发送失败，请重试");
                    }

                    @Override
                    public void onNext(Result result) {
                        // Status 0 means the server sent the SMS; any other status shows the
                        // server's msg, or a generic failure text when msg is empty.
                        if (result.status == 0) {
                            ShowUtils.toast("验证码已发送");
                            countDown = 60;
                            // Called directly rather than posted, so the first countdown label
                            // appears at once; after that the runnable schedules itself.
                            tick.run();
                        } else {
                            sendCode.setEnabled(true);
                            ShowUtils.toast(TextUtils.isEmpty(result.msg) ? "验证码发送失败" : result.msg);
                        }
                    }
                }));
                break;
            case R.id.login_btn:
                String code = smsCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ShowUtils.toast("请输入验证码");
                    return;
                }
                // In apply mode both callbacks below dismiss this dialog, so it never stays up
                // after the request ends.
                showLoadingDialog(applyCode ? "提交中..." : "登录中...");
                if (applyCode) {
                    addSubscription(LoginHelper.getInstance().applyAuthCode(number, code, new Subscriber<Result>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            ShowUtils.toast("网络错误，请重试");
                        }

                        @Override
                        public void onNext(Result result) {
                            dismissLoadingDialog();
                            if (result.status == 0) {
                                ShowUtils.toast(TextUtils.isEmpty(result.msg) ? "授权码已发送到您的手机" : result.msg);
                                // After a successful application the code arrives by SMS, so the
                                // screen closes instead of logging in.
                                finish();
                            } else {
                                ShowUtils.toast(TextUtils.isEmpty(result.msg) ? "申请失败" : result.msg);
                            }
                        }
                    }));
                } else {
                    addSubscription(LoginHelper.getInstance().loginNumber(number, code,
                            AuthCodeLoginActivity.loginSubscriber(this, "")));
                }
                break;
        }
    }

    /**
     * Runs on the handler once a second; a single instance is used so onDestroy can remove it by
     * reference.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (countDown > 0) {
                // Post-decrement shows the current value first: starting at 60 the labels run from
                // (60) down to (1), and the next run a second later finds 0, restores the text and
                // enables the button.
                sendCode.setText("重新发送(" + countDown-- + ")");
                getHandler().postDelayed(this, 1000);
            } else {
                sendCode.setText("获取验证码");
                sendCode.setEnabled(true);
            }
        }
    };
}
