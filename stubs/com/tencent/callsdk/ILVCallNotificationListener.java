// Stand-in for the call SDK's in-call notification listener (see ILVCallManager).
package com.tencent.callsdk;

public interface ILVCallNotificationListener {
    void onRecvNotification(int callid, ILVCallNotification notification);
}
