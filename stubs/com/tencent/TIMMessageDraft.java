// Stand-in for the Tencent IM SDK's conversation draft: the elements the user left unsent
// (see TIMConversation.setDraft / getDraft).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<>();
    private byte[] userDefinedData;
    private long timestamp = System.currentTimeMillis() / 1000;

    public void addElem(TIMElem elem) {
        if (elem != null) elems.add(elem);
    }

    public List<TIMElem> getElems() {
        return elems;
    }

    public byte[] getUserDefinedData() {
        return userDefinedData;
    }

    public void setUserDefinedData(byte[] data) {
        userDefinedData = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
