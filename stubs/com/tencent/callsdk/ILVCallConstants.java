// Stand-in for the call SDK's constants (see ILVCallManager).
package com.tencent.callsdk;

public class ILVCallConstants {
    public static final int CALL_TYPE_AUDIO = 1;
    public static final int CALL_TYPE_VIDEO = 2;

    /** End results handed to ILVCallListener.onCallEnd. */
    public static final int ERR_CALL_SPONSOR_CANCEL = 1;
    public static final int ERR_CALL_SPONSOR_TIMEOUT = 2;
    public static final int ERR_CALL_RESPONDER_REFUSE = 3;
    public static final int ERR_CALL_HANGUP = 4;
    public static final int ERR_CALL_LOCAL_CANCEL = 8;
}
