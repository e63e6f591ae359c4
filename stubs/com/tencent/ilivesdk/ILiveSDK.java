// Stand-in for the iLive SDK entry: initSdk hands the context to the in-process IM (TIMManager).
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.TIMManager;

public class ILiveSDK {
    private static final ILiveSDK INSTANCE = new ILiveSDK();
    private int appId;
    private int accountType;

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appId = appId;
        this.accountType = accountType;
        TIMManager.getInstance().init(context);
    }

    public int getAppId() {
        return appId;
    }

    public int getAccountType() {
        return accountType;
    }

    public Context getAppContext() {
        return TIMManager.getInstance().getContext();
    }
}
