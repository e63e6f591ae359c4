/*
 * Two login paths share one result handler. The code path sends the cleaned code with the trimmed
 * name. The role path sends GlobalConstants.userType as an int. Both show a loading dialog, tie
 * the request to the activity's subscriptions and pass the InitResult to loginSubscriber. The
 * screen also closes itself when a LoginEvent arrives over EventBus, so registration in onCreate
 * must be matched by the unregister in onDestroy.
 */
package com.lanbelio.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.api.result.InitResult;
import com.lanbelio.client.event.LoginEvent;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.LoginHelper;
import com.lanbelio.client.util.ShowUtils;

import de.greenrobot.event.EventBus;

import rx.Subscriber;

/**
 * Login with an authorization code (and the optional name), or with the role alone; links to the
 * phone login and to applying for a code.
 */
public class AuthCodeLoginActivity extends BaseActivity {
    @Bind(R.id.auth_code)
    EditText authCode;
    @Bind(R.id.user_name)
    EditText userName;

    public static void start(Activity context) {
        context.startActivity(new Intent(context, AuthCodeLoginActivity.class));
    }

    /**
     * The login screen as the only one in a new task, so Back cannot return to a logged-out app.
     */
    public static void startClearTop(Activity context) {
        Intent intent = new Intent(context, AuthCodeLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every other activity of the task before this
        // one starts. CLEAR_TASK has no effect without NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_auth_code_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus holds no reference to a finished
        // screen.
        EventBus.getDefault().register(this);
        setTabBar("返回", null, "授权码登录", "", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each LoginEvent posted while registered. Any login that
     * completes elsewhere closes this screen too.
     */
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    @OnClick({R.id.login_btn, R.id.phone_login, R.id.apply_code, R.id.try_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Example: " 1234-5678 " becomes "12345678". A code made only of dashes and spaces
                // ends up empty and is rejected below.
                String code = authCode.getText().toString().trim().replace("-", "");
                if (TextUtils.isEmpty(code)) {
                    ShowUtils.toast("请输入授权码");
                    return;
                }
                showLoadingDialog("登录中...");
                // The name may be empty. The dash-free code is both the one sent and the one
                // loginSubscriber later passes to doLoginResult.
                addSubscription(LoginHelper.getInstance().login(code, userName.getText().toString().trim(),
                        loginSubscriber(this, code)));
                break;
            case R.id.phone_login:
                // Both links open PhoneLoginActivity and differ only in the flag: false here, true
                // for applying for a code.
                PhoneLoginActivity.start(this, false);
                break;
            case R.id.apply_code:
                PhoneLoginActivity.start(this, true);
                break;
            case R.id.try_login:
                int type;
                try {
                    // A null or non-numeric userType throws NumberFormatException. The user is
                    // then asked to pick a role first, and no request or dialog is started.
                    type = Integer.parseInt(GlobalConstants.userType);
                } catch (NumberFormatException e) {
                    ShowUtils.toast("请先选择身份");
                    return;
                }
                showLoadingDialog("登录中...");
                // The role login has no code, so an empty string is passed on to doLoginResult.
                addSubscription(LoginHelper.getInstance().loginNumber(type, loginSubscriber(this, "")));
                break;
        }
    }

    /**
     * A good answer (status 0) goes to LoginHelper.doLoginResult; any other keeps the screen and
     * shows the server's message.
     */
    static Subscriber<InitResult> loginSubscriber(final BaseActivity activity, final String authCode) {
        // onCompleted does nothing, because the dialog is already closed by onNext or onError,
        // whichever ends the request.
        return new Subscriber<InitResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                activity.dismissLoadingDialog();
                ShowUtils.toast("网络错误，请重试");
            }

            @Override
            public void onNext(InitResult result) {
                activity.dismissLoadingDialog();
                // A null result is handled as a failure. A failure without a message falls back to
                // the generic text.
                if (result != null && result.status == 0) {
                    LoginHelper.getInstance().doLoginResult(activity, result, authCode);
                } else {
                    ShowUtils.toast(result == null || TextUtils.isEmpty(result.msg) ? "登录失败" : result.msg);
                }
            }
        };
    }
}
