package com.lanbelio.client.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.ui.activity.AuthCodeLoginActivity;
import com.lanbelio.client.ui.activity.PhoneLoginActivity;
import com.lanbelio.client.view.HintDialog;
import com.tencent.ilivesdk.ILiveCallBack;
import com.talvirio.tencentyun.business.LoginBusiness;

/**
 * Shown once when the account was logged in on another device: its button logs out and opens the
 * login screen that the init result asks for. isShow is true while it is up.
 */
public class ReLoginDialog extends HintDialog {
    public static boolean isShow = false;

    public ReLoginDialog(final Activity activity) {
        super(activity);
        setCancelable(false);
        setTitle("下线通知");
        setMessage("您的账号已在其他设备登录，如非本人操作，请尽快重新登录。");
        setYesOnclickListener("重新登录", new OnYesOnclickListener() {
            @Override
            public void onYesClick() {
                LoginBusiness.logout(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        toLogin(activity);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // The IM session is already gone on this device; the login still has to go.
                        toLogin(activity);
                    }
                });
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShow = false;
            }
        });
    }

    private static void toLogin(Activity activity) {
        GlobalConstants.clearUser();
        if (GlobalConstants.getInitResult() != null && !GlobalConstants.getInitResult().showauthcode) {
            PhoneLoginActivity.startClearTop(activity);
        } else {
            AuthCodeLoginActivity.startClearTop(activity);
        }
    }
}
