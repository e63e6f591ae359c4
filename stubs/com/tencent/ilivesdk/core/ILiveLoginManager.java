// Stand-in for the iLive SDK's login manager: logs in and out of the in-process IM (TIMManager).
package com.tencent.ilivesdk.core;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
    public static final String MODULE = "IMSDK";
    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    /** Logs in; cb gets null on success, or the IM's error code (6017 for an empty id or sig). */
    public void iLiveLogin(String id, String sig, final ILiveCallBack cb) {
        TIMManager.getInstance().login(id, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (cb != null) cb.onError(MODULE, code, desc);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess() {
                if (cb != null) cb.onSuccess(null);
            }
        });
    }

    public void iLiveLogout(final ILiveCallBack cb) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (cb != null) cb.onError(MODULE, code, desc);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess() {
                if (cb != null) cb.onSuccess(null);
            }
        });
    }

    public String getMyUserId() {
        return TIMManager.getInstance().getLoginUser();
    }

    public boolean isLogin() {
        return !getMyUserId().isEmpty();
    }
}
