// Stand-in for the Tencent IM SDK's new-message listener (see TIMManager).
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** Messages that arrived, oldest first. Returning true stops later listeners. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
