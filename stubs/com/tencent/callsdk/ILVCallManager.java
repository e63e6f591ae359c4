// Stand-in for the call SDK (audio/video calls are a device and a service; not rebuilt): it keeps
// the calls' states and tells the listeners. Host hook: ring(fromUser, callType) rings an incoming
// call; hangUpRemote(callId) ends it from the other side. An unanswered call ends after the
// configured time-out.
package com.tencent.callsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ILVCallManager {
    private static final ILVCallManager INSTANCE = new ILVCallManager();

    private final List<ILVIncomingListener> incomingListeners = new ArrayList<>();
    private final List<ILVCallListener> callListeners = new ArrayList<>();
    private final Set<Integer> ringing = new HashSet<>();
    private final Set<Integer> established = new HashSet<>();
    private ILVCallConfig config = new ILVCallConfig();
    private int nextId = 1;

    public static ILVCallManager getInstance() {
        return INSTANCE;
    }

    public int init(ILVCallConfig config) {
        if (config != null) this.config = config;
        return 0;
    }

    public void addIncomingListener(ILVIncomingListener l) {
        if (l != null && !incomingListeners.contains(l)) incomingListeners.add(l);
    }

    public void removeIncomingListener(ILVIncomingListener l) {
        incomingListeners.remove(l);
    }

    public void addCallListener(ILVCallListener l) {
        if (l != null && !callListeners.contains(l)) callListeners.add(l);
    }

    public void removeCallListener(ILVCallListener l) {
        callListeners.remove(l);
    }

    /** Answers a ringing call: it is established. 0 on success, -1 for no such call. */
    public int acceptCall(int callId) {
        if (!ringing.remove(callId)) return -1;
        established.add(callId);
        for (ILVCallListener l : new ArrayList<>(callListeners)) l.onCallEstablish(callId);
        return 0;
    }

    /** Refuses a ringing call. */
    public int rejectCall(int callId) {
        if (!ringing.contains(callId)) return -1;
        end(callId, ILVCallConstants.ERR_CALL_RESPONDER_REFUSE, "refused");
        return 0;
    }

    /** Hangs up a call, ringing or established. */
    public int endCall(int callId) {
        if (!ringing.contains(callId) && !established.contains(callId)) return -1;
        end(callId, ILVCallConstants.ERR_CALL_LOCAL_CANCEL, "hung up");
        return 0;
    }

    public boolean isInCall(int callId) {
        return established.contains(callId);
    }

    private void end(int callId, int result, String info) {
        ringing.remove(callId);
        established.remove(callId);
        for (ILVCallListener l : new ArrayList<>(callListeners)) l.onCallEnd(callId, result, info);
    }

    /** Host hook: fromUser calls (callType ILVCallConstants.CALL_TYPE_*). Call on the main thread. */
    public static int ring(String fromUser, int callType) {
        final ILVCallManager m = INSTANCE;
        final int callId = m.nextId++;
        m.ringing.add(callId);
        ILVIncomingNotification n = new ILVIncomingNotification(fromUser, callType);
        for (ILVIncomingListener l : new ArrayList<>(m.incomingListeners)) l.onNewIncomingCall(callId, callType, n);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m.ringing.contains(callId)) m.end(callId, ILVCallConstants.ERR_CALL_SPONSOR_TIMEOUT, "time out");
            }
        }, m.config.getTimeOut() * 1000L);
        return callId;
    }

    /** Host hook: the caller hangs up. */
    public static void hangUpRemote(int callId) {
        if (INSTANCE.ringing.contains(callId) || INSTANCE.established.contains(callId)) {
            INSTANCE.end(callId, ILVCallConstants.ERR_CALL_SPONSOR_CANCEL, "the other side hung up");
        }
    }
}
