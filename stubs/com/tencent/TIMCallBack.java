// Stand-in for the Tencent IM SDK's result callback without a value (see TIMManager for the whole IM stand-in).
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
