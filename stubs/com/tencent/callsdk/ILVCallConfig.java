// Stand-in for the call SDK's settings (calls are a device/service: see ILVCallManager).
package com.tencent.callsdk;

public class ILVCallConfig {
    private int timeOut = 60;

    /** Seconds an unanswered incoming call rings before it ends. */
    public ILVCallConfig setTimeOut(int seconds) {
        timeOut = seconds;
        return this;
    }

    public int getTimeOut() {
        return timeOut;
    }
}
