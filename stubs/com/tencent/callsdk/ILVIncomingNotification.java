// Stand-in for the call SDK's incoming call details (see ILVCallManager.ring).
package com.tencent.callsdk;

public class ILVIncomingNotification {
    private final String sponsorId;
    private final int callType;

    public ILVIncomingNotification(String sponsorId, int callType) {
        this.sponsorId = sponsorId;
        this.callType = callType;
    }

    /** Who is calling. */
    public String getSponsorId() {
        return sponsorId;
    }

    public int getCallType() {
        return callType;
    }
}
