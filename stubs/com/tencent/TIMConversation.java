// Stand-in for the Tencent IM SDK's conversation: one peer (user or group) with its stored
// messages, draft and unread count (see TIMManager for the whole IM stand-in).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. */
    private final List<TIMMessage> messages = new ArrayList<>();
    private TIMMessageDraft draft;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Sends msg to the peer: it is stored here and cb gets it with status SendSucc. Fails (status
     * SendFail, still stored) with 6014 when not logged in, 10017 when the user is muted in this
     * group, 80001 when a text holds a word added by TIMManager.addSensitiveWord. A message that
     * already belongs to another conversation is sent as a copy (cb gets the copy).
     */
    public void sendMessage(TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMMessage m;
        if (msg.conversation != null && msg.conversation != this) {
            m = new TIMMessage();
            m.copyFrom(msg);
        } else {
            m = msg;
        }
        TIMManager im = TIMManager.getInstance();
        int code = 0;
        String desc = null;
        synchronized (im) {
            m.conversation = this;
            m.self = true;
            m.read = true;
            m.timestamp = System.currentTimeMillis() / 1000;
            if (!messages.contains(m)) messages.add(m);
            if (im.getLoginUser().isEmpty()) {
                code = 6014;
                desc = "not logged in";
            } else if (type == TIMConversationType.Group
                    && TIMGroupManager.getInstance().silenceEnd(peer) > System.currentTimeMillis() / 1000) {
                code = 10017;
                desc = "you are muted in this group";
            } else if (im.hasSensitiveWord(m)) {
                code = 80001;
                desc = "content has sensitive words";
            }
            m.status = code == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail;
        }
        final int c = code;
        final String d = desc;
        TIMManager.onMain(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (c == 0) cb.onSuccess(m);
                else cb.onError(c, d);
            }
        });
    }

    /** Up to count stored messages older than last (the newest when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> page = page(count, last);
        TIMManager.onMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess(page);
            }
        });
    }

    /** Same as getMessage: the stand-in keeps all history on the phone. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getMessage(count, last, cb);
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return page((int) Math.min(count, Integer.MAX_VALUE), null);
    }

    private List<TIMMessage> page(int count, TIMMessage last) {
        List<TIMMessage> out = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            if (end < 0) end = messages.size();
            for (int i = end - 1; i >= 0 && out.size() < count; i--) {
                out.add(messages.get(i));
            }
        }
        return out;
    }

    /** Keeps the draft (null clears it). */
    public void setDraft(TIMMessageDraft draft) {
        synchronized (TIMManager.getInstance()) {
            this.draft = draft == null || draft.getElems().isEmpty() ? null : draft;
        }
    }

    /** The saved draft, or null. */
    public TIMMessageDraft getDraft() {
        return draft;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    /** Messages from others not yet read. */
    public long getUnreadMessageNum() {
        long n = 0;
        synchronized (TIMManager.getInstance()) {
            for (TIMMessage m : messages) {
                if (!m.read) n++;
            }
        }
        return n;
    }

    /** Marks every message read. */
    public void setReadMessage() {
        setReadMessage(null);
    }

    /** Marks read every message up to and including last (all when null). */
    public void setReadMessage(TIMMessage last) {
        synchronized (TIMManager.getInstance()) {
            int end = last == null ? messages.size() - 1 : messages.indexOf(last);
            for (int i = 0; i <= end; i++) messages.get(i).read = true;
        }
    }

    /** Deletes the whole stored history of this conversation. */
    public void deleteLocalMessage(TIMCallBack cb) {
        synchronized (TIMManager.getInstance()) {
            for (TIMMessage m : messages) m.status = TIMMessageStatus.HasDeleted;
            messages.clear();
        }
        if (cb != null) cb.onSuccess();
    }

    /** The newest message's time, for ordering the conversation list; 0 when empty. */
    long lastTime() {
        synchronized (TIMManager.getInstance()) {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp;
        }
    }

    void receive(TIMMessage m) {
        synchronized (TIMManager.getInstance()) {
            m.conversation = this;
            messages.add(m);
        }
    }

    boolean removeStored(TIMMessage m) {
        synchronized (TIMManager.getInstance()) {
            return messages.remove(m);
        }
    }
}
