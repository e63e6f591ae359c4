// Stand-in for the call SDK's in-call notification (see ILVCallManager).
package com.tencent.callsdk;

public class ILVCallNotification {
    private final int notifId;
    private final String sender;

    public ILVCallNotification(int notifId, String sender) {
        this.notifId = notifId;
        this.sender = sender;
    }

    public int getNotifId() {
        return notifId;
    }

    public String getSender() {
        return sender;
    }
}
