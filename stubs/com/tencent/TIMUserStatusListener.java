// Stand-in for the Tencent IM SDK's account status listener (see TIMManager).
package com.tencent;

public interface TIMUserStatusListener {
    /** The account logged in on another device. */
    void onForceOffline();

    /** The user signature is no longer valid. */
    void onUserSigExpired();
}
