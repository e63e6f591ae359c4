// Stand-in for the iLive SDK's result callback (see com.tencent.TIMManager for the IM stand-in).
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
