package com.talvirio.tencentyun.presenter;

import com.talvirio.tencentyun.viewfeatures.ChatView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * One conversation for the chat screen: its history by pages, sending, the messages that arrive,
 * the draft and the read mark.
 */
public class ChatPresenter implements TIMMessageListener {

    private static final int LAST_MESSAGE_NUM = 20;
    private final ChatView view;
    private final TIMConversation conversation;
    private boolean isGetingMessage;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /** Listens for new messages, shows the latest page and the saved draft. */
    public void start() {
        TIMManager.getInstance().addMessageListener(this);
        getMessage(null);
        if (conversation.hasDraft()) {
            view.showDraft(conversation.getDraft());
        }
    }

    public void stop() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** The page of history older than message (the latest page when null). */
    public void getMessage(TIMMessage message) {
        if (isGetingMessage) return;
        isGetingMessage = true;
        conversation.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                isGetingMessage = false;
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                isGetingMessage = false;
                view.showMessage(messages);
            }
        });
    }

    /** Sends; a failed message is shown too, so that the view can mark or remove it. */
    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.showMessage(message);
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                view.onSendMessageSuccess(msg);
            }
        });
    }

    /** Keeps the message's elements as the draft; null clears it. */
    public void saveDraft(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            conversation.setDraft(null);
            return;
        }
        TIMMessageDraft draft = new TIMMessageDraft();
        for (int i = 0; i < message.getElementCount(); i++) {
            draft.addElem(message.getElement(i));
        }
        draft.setTimestamp(System.currentTimeMillis() / 1000);
        conversation.setDraft(draft);
    }

    public void readMessages() {
        conversation.setReadMessage();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage msg : msgs) {
            if (msg.getElementCount() > 0 && msg.getElement(0).getType() == TIMElemType.GroupSystem) {
                view.showGagState(msg);
                continue;
            }
            TIMConversation c = msg.getConversation();
            if (c != null && c.getType() == conversation.getType() && c.getPeer().equals(conversation.getPeer())) {
                view.showMessage(msg);
                conversation.setReadMessage(msg);
            }
        }
        return false;
    }
}
