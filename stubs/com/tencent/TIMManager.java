// Stand-in for the Tencent IM SDK (sign-in and messaging are a service): one in-process IM.
//
// API (conventional TIM names; everything is kept in memory for the life of the process):
//   TIMManager.getInstance()
//     login(id, sig, TIMCallBack) / logout(TIMCallBack) / getLoginUser() ("" when logged out)
//     getConversation(TIMConversationType.C2C|Group, peer) -> TIMConversation (made on first use)
//     getConversionList() / getConversationList() -> conversations, newest message first
//     addMessageListener(TIMMessageListener) / removeMessageListener(...)
//     setConnectionListener(TIMConnListener), setUserStatusListener(TIMUserStatusListener),
//     disableCrashReport(), init(Context)
//   TIMConversation: getPeer(), getType(), sendMessage(TIMMessage, TIMValueCallBack<TIMMessage>),
//     getMessage(count, last, TIMValueCallBack<List<TIMMessage>>) and getLocalMessage(...) (newest
//     first, older than last), getLastMsgs(n), setDraft(TIMMessageDraft|null), getDraft(), hasDraft(),
//     getUnreadMessageNum(), setReadMessage(), deleteLocalMessage(cb).
//     Send errors: 6014 not logged in, 10017 muted in the group, 80001 sensitive word.
//   TIMMessage: addElement, getElement(i), getElementCount(), timestamp() (seconds), isSelf(),
//     getSender(), getConversation(), status() (TIMMessageStatus), isRead(), remove(),
//     getMsgUniqueId(), getMsgId(), set/getCustomInt, set/getCustomStr, copyFrom(TIMMessage).
//   Elements (TIMElem.getType() -> TIMElemType): TIMTextElem(get/setText), TIMImageElem(setPath,
//     setLevel, getImageList() -> TIMImage getType()/getUrl() (the local path)/getUuid()/getImage(save, cb)),
//     TIMSoundElem(setPath, setDuration, getSoundToFile(save, cb)), TIMVideoElem(setVideoPath,
//     setSnapshotPath, getVideoInfo() -> TIMVideo, getSnapshotInfo() -> TIMSnapshot), TIMCustomElem
//     (setData(bytes), setDesc, setExt), TIMFaceElem(index, data), TIMGroupTipsElem (getTipsType(),
//     getMemberInfoList() -> TIMGroupTipsElemMemberInfo getIdentifier()/getShutupTime()),
//     TIMGroupSystemElem (getSubtype(), getGroupId(), getOpUser()).
//   TIMMessageDraft: addElem, getElems(), set/getUserDefinedData, getTimestamp().
//   TIMGroupManager.getInstance().getSelfInfo(groupId, TIMValueCallBack<TIMGroupSelfInfo>)
//     (getRole(), getSilenceSeconds() = the time in seconds the mute ends).
//   Callbacks run at once when called on the main thread, else they are posted to it.
//
// Host / test hooks (static):
//   TIMManager.receiveText(groupIdOrNull, from, text) -> TIMMessage   a text arrives (C2C when no group)
//   TIMManager.receive(type, peer, from, TIMElem...) -> TIMMessage      any message arrives
//   TIMManager.forceOffline()        logged in elsewhere: logout, then onForceOffline()
//   TIMManager.expireUserSig()       logout, then onUserSigExpired()
//   TIMManager.setConnected(boolean) the connection listener hears onConnected/onDisconnected
//   TIMManager.addSensitiveWord(w)   texts holding it fail with 80001
//   TIMManager.reset()               forget everything (tests)
//   TIMGroupManager.setSelfInfo(groupId, role, silenceEndSeconds) seed a group's self info
//   TIMGroupManager.setSilence(groupId, seconds) mute the user (0 lifts) with a ModifyMemberInfo tip
//   ILVCallManager.ring(fromUser, callType) -> callId   an incoming call
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private final List<String> sensitiveWords = new ArrayList<>();
    private TIMConnListener connListener;
    private TIMUserStatusListener userStatusListener;
    private String loginUser = "";
    private Context context;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void disableCrashReport() {
    }

    public void setConnectionListener(TIMConnListener l) {
        connListener = l;
    }

    public void setUserStatusListener(TIMUserStatusListener l) {
        userStatusListener = l;
    }

    public synchronized void addMessageListener(TIMMessageListener l) {
        if (l != null && !messageListeners.contains(l)) messageListeners.add(l);
    }

    public synchronized void removeMessageListener(TIMMessageListener l) {
        messageListeners.remove(l);
    }

    /** The logged-in identifier, "" when nobody is. */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    /** Logs in; an empty id or sig fails with 6017. */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        final boolean ok = identifier != null && !identifier.isEmpty() && userSig != null && !userSig.isEmpty();
        if (ok) {
            synchronized (this) {
                loginUser = identifier;
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (ok) cb.onSuccess();
                else cb.onError(6017, "invalid identifier or user sig");
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        synchronized (this) {
            if (offline) { // logging out needs the server
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) cb.onError(6002, "network disconnected");
                    }
                });
                return;
            }
            loginUser = "";
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess();
            }
        });
    }

    /** The conversation with this peer, made on first use. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(key, c);
        }
        return c;
    }

    /** Every conversation, the one with the newest message first. */
    public List<TIMConversation> getConversionList() {
        List<TIMConversation> list;
        synchronized (this) {
            list = new ArrayList<>(conversations.values());
        }
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                long x = a.lastTime(), y = b.lastTime();
                return x < y ? 1 : (x == y ? 0 : -1);
            }
        });
        return list;
    }

    public List<TIMConversation> getConversationList() {
        return getConversionList();
    }

    public synchronized long getConversationCount() {
        return conversations.size();
    }

    /** Drops the conversation and its history. */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        return conversations.remove(type + "/" + peer) != null;
    }

    // ---- host / test hooks ----

    /** A text message from `from` arrives, in group groupId or (null) one-to-one. */
    public static TIMMessage receiveText(String groupId, String from, String text) {
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        return groupId == null || groupId.isEmpty()
                ? receive(TIMConversationType.C2C, from, from, e)
                : receive(TIMConversationType.Group, groupId, from, e);
    }

    /** A message with these elements arrives in conversation (type, peer) from `from`. */
    public static TIMMessage receive(TIMConversationType type, String peer, String from, TIMElem... elems) {
        final TIMMessage m = new TIMMessage();
        for (TIMElem e : elems) m.addElement(e);
        m.self = false;
        m.read = false;
        m.sender = from;
        m.status = TIMMessageStatus.SendSucc;
        INSTANCE.getConversation(type, peer).receive(m);
        onMain(new Runnable() {
            @Override
            public void run() {
                List<TIMMessageListener> ls;
                synchronized (INSTANCE) {
                    ls = new ArrayList<>(INSTANCE.messageListeners);
                }
                List<TIMMessage> msgs = new ArrayList<>();
                msgs.add(m);
                for (TIMMessageListener l : ls) {
                    if (l.onNewMessages(msgs)) break;
                }
            }
        });
        return m;
    }

    /** The account logged in on another device: the user is logged out and told. */
    public static void forceOffline() {
        synchronized (INSTANCE) {
            INSTANCE.loginUser = "";
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (INSTANCE.userStatusListener != null) INSTANCE.userStatusListener.onForceOffline();
            }
        });
    }

    /** The user signature expired: the user is logged out and told. */
    public static void expireUserSig() {
        synchronized (INSTANCE) {
            INSTANCE.loginUser = "";
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (INSTANCE.userStatusListener != null) INSTANCE.userStatusListener.onUserSigExpired();
            }
        });
    }

    /** The connection comes back (true) or drops (false). */
    private boolean offline;

    public static void setConnected(final boolean connected) {
        synchronized (INSTANCE) {
            INSTANCE.offline = !connected;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                TIMConnListener l = INSTANCE.connListener;
                if (l == null) return;
                if (connected) l.onConnected();
                else l.onDisconnected(6002, "network disconnected");
            }
        });
    }

    public static synchronized void addSensitiveWord(String word) {
        INSTANCE.sensitiveWords.add(word);
    }

    /** Forgets every conversation, listener, login and group (tests). */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.conversations.clear();
            INSTANCE.messageListeners.clear();
            INSTANCE.sensitiveWords.clear();
            INSTANCE.connListener = null;
            INSTANCE.userStatusListener = null;
            INSTANCE.loginUser = "";
            INSTANCE.offline = false;
        }
        TIMGroupManager.getInstance().clear();
    }

    // ---- helpers for the other stand-in classes ----

    synchronized boolean hasSensitiveWord(TIMMessage m) {
        if (sensitiveWords.isEmpty()) return false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.getElementCount(); i++) {
            TIMElem e = m.getElement(i);
            if (e instanceof TIMTextElem) sb.append(((TIMTextElem) e).getText());
            if (e instanceof TIMCustomElem && ((TIMCustomElem) e).getData() != null) {
                sb.append(new String(((TIMCustomElem) e).getData(), Charset.forName("UTF-8")));
            }
        }
        for (String w : sensitiveWords) {
            if (sb.indexOf(w) >= 0) return true;
        }
        return false;
    }

    /** Runs r now on the main thread, else posts it there. */
    static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    static String uuidOf(String path) {
        if (path == null) return "";
        File f = new File(path);
        return Integer.toHexString(f.getAbsolutePath().hashCode()) + "_" + f.length();
    }

    /** Copies a stored file to savePath, for the elements' downloads. */
    static void copyFile(String from, String to, final TIMCallBack cb) {
        int code = 0;
        String desc = null;
        if (from == null || !new File(from).isFile()) {
            code = 6004;
            desc = "file not found";
        } else if (!new File(from).getAbsolutePath().equals(new File(to).getAbsolutePath())) {
            File parent = new File(to).getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            } catch (Exception e) {
                code = 6005;
                desc = String.valueOf(e.getMessage());
            }
        }
        final int c = code;
        final String d = desc;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (c == 0) cb.onSuccess();
                else cb.onError(c, d);
            }
        });
    }
}
