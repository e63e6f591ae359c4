package com.lanbelio.client.util;

import android.app.Activity;

import com.tencent.callsdk.ILVCallManager;

/**
 * State of the one call the app handles at a time: the call id, whether it is still going, and the
 * call screen showing it. isInited() stays null until the first call starts.
 */
public class CallManager {
    private static CallManager instance;
    private int chatId;
    private int callType;
    private boolean onCall;
    private Activity callWindow;

    public static CallManager isInited() {
        return instance;
    }

    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /** A new call rings: it is the current one until reset. */
    public void setChatId(int chatId) {
        this.chatId = chatId;
        this.onCall = true;
    }

    public int getChatId() {
        return chatId;
    }

    public boolean isOnNewIncomingCall() {
        return onCall;
    }

    /** Kept by the call screen while it shows, so removeFloatWindow can close it. */
    public void setCallWindow(Activity activity, int callType) {
        this.callWindow = activity;
        this.callType = callType;
    }

    public int getCallType() {
        return callType;
    }

    /** Ends the current call, if one is still going, and forgets it. */
    public void reset() {
        int id = chatId;
        boolean going = onCall;
        onCall = false;
        chatId = 0;
        if (going && id != 0) {
            ILVCallManager.getInstance().endCall(id);
        }
    }

    /** Closes the call screen if it still shows. */
    public void removeFloatWindow() {
        if (callWindow != null && !callWindow.isFinishing()) {
            callWindow.finish();
        }
        callWindow = null;
    }

    /** Forgets the kind (voice or video) of the ended call. */
    public void resetVideo() {
        callType = 0;
    }
}
