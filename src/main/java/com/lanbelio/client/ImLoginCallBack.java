package com.lanbelio.client;

import android.util.Log;

import com.lanbelio.client.util.ShowUtils;
import com.tencent.ilivesdk.ILiveCallBack;

/**
 * The callback LoginHelper hands to the IM login: it logs the outcome and tells the user when an
 * online login fails. fromCache marks the offline login with the cached session.
 */
public class ImLoginCallBack implements ILiveCallBack {
    private static final String TAG = "imdebug";
    private final boolean fromCache;

    public ImLoginCallBack(boolean fromCache) {
        this.fromCache = fromCache;
    }

    @Override
    public void onSuccess(Object data) {
        Log.i(TAG, (fromCache ? "cache" : "online") + " login onSuccess");
    }

    @Override
    public void onError(String module, int errCode, String errMsg) {
        Log.i(TAG, module + "|login fail " + errCode + " " + errMsg);
        if (!fromCache) {
            ShowUtils.toast("聊天登录失败：" + errMsg);
        }
    }
}
