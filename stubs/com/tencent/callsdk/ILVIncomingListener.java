// Stand-in for the call SDK's incoming call listener (see ILVCallManager.ring).
package com.tencent.callsdk;

public interface ILVIncomingListener {
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
