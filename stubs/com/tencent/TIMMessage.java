// Stand-in for the Tencent IM SDK's message: a list of elements plus sender, time and state. It
// joins a TIMConversation when sent or received (see TIMManager for the whole IM stand-in).
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    private final List<TIMElem> elems = new ArrayList<>();
    private final long uniqueId = SEQ.incrementAndGet();
    TIMConversation conversation;
    String sender;
    boolean self = true;
    boolean read = true;
    long timestamp = System.currentTimeMillis() / 1000;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    private int customInt;
    private String customStr = "";

    /** Appends an element; 0 on success, 1 for null. */
    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    /** The i-th element, or null when out of range. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    /** Seconds since the epoch: when it was sent or arrived (creation time before that). */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    /** Sender's identifier; for own messages the logged-in user. */
    public String getSender() {
        return self ? TIMManager.getInstance().getLoginUser() : sender;
    }

    /** The conversation it was sent in or arrived in; null before that. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Whether the user has read it (own messages always are). */
    public boolean isRead() {
        return read;
    }

    /** Deletes it from its conversation's history; its status becomes HasDeleted. */
    public boolean remove() {
        TIMConversation c = conversation;
        status = TIMMessageStatus.HasDeleted;
        return c != null && c.removeStored(this);
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public String getMsgId() {
        return Long.toString(uniqueId);
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int customInt) {
        this.customInt = customInt;
    }

    public String getCustomStr() {
        return customStr;
    }

    public void setCustomStr(String customStr) {
        this.customStr = customStr == null ? "" : customStr;
    }

    /** Copies the elements of src into this (unsent) message, e.g. to forward it. */
    public boolean copyFrom(TIMMessage src) {
        if (src == null) return false;
        elems.clear();
        elems.addAll(src.elems);
        customInt = src.customInt;
        customStr = src.customStr;
        return true;
    }
}
