/*
 * Shows a group system notice as a centred line whose text depends on the subtype of the message's
 * first group system element. getElement does the search. getSummary returns an empty string when
 * no such element exists, and a fixed generic text for subtypes not listed.
 */
package com.lanbelio.client.im.model.message;

import android.content.Context;

import com.lanbelio.client.im.adapter.ChatAdapter;
import com.tencent.TIMElem;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMMessage;

/**
 * A group system notice (group deleted, removed from a group, ...).
 */
public class GroupSystemMessage extends Message {

    public GroupSystemMessage(TIMMessage message) {
        this.message = message;
    }

    /** The first element of the given class, or null. */
    public TIMElem getElement(Class<? extends TIMElem> clazz) {
        // Checks elements in order, so with several elements of the class the earliest one is
        // returned.
        for (int i = 0; i < message.getElementCount(); i++) {
            if (clazz.isInstance(message.getElement(i))) {
                return message.getElement(i);
            }
        }
        return null;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        showSystemText(viewHolder, getSummary());
    }

    @Override
    public String getSummary() {
        TIMGroupSystemElem elem = (TIMGroupSystemElem) getElement(TIMGroupSystemElem.class);
        if (elem == null) return "";
        switch (elem.getSubtype()) {
            case TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE:
                return "群已解散";
            case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                return "你已被移出群聊";
            case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                return "你已退出群聊";
            // Being invited and creating a group share the same text.
            case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
            case TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE:
                return "你已加入群聊";
            default:
                return "群系统消息";
        }
    }
}
