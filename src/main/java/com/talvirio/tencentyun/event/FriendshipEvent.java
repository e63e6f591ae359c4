/*
 * A single shared Observable that, once init registers it with TIMManager, passes each incoming
 * message whose first element is an SNS tips element to its observers. All other messages are
 * ignored.
 */
package com.talvirio.tencentyun.event;

import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * Relationship changes the IM reports (SNS tips), for observers of the contacts.
 */
public class FriendshipEvent extends Observable implements TIMMessageListener {

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static FriendshipEvent instance = new FriendshipEvent();

    public static FriendshipEvent getInstance() {
        return instance;
    }

    public void init() {
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage msg : msgs) {
            // Only the first element is checked, and messages with no elements are skipped.
            if (msg.getElementCount() > 0 && msg.getElement(0).getType() == TIMElemType.SNSTips) {
                // Observable notifies observers only after setChanged, so this call must come
                // first for each message.
                setChanged();
                notifyObservers(msg);
            }
        }
        return false;
    }
}
