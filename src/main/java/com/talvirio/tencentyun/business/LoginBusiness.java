package com.talvirio.tencentyun.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

/**
 * IM sign-in and sign-out for the app.
 */
public class LoginBusiness {

    private LoginBusiness() {
    }

    /** Signs in with the cached id and signature (no network check first). */
    public static void loginCacheIm(String identify, String userSig, final ILiveCallBack callBack) {
        TIMManager.getInstance().login(identify, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.onError(ILiveLoginManager.MODULE, code, desc);
            }

            @Override
            public void onSuccess() {
                if (callBack != null) callBack.onSuccess(null);
            }
        });
    }

    public static void logout(ILiveCallBack callBack) {
        ILiveLoginManager.getInstance().iLiveLogout(callBack);
    }
}
