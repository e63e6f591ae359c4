package com.lanbelio.client.im.model.message;

import com.tencent.TIMMessage;

/**
 * The chat model of an IM message, by its first element; null for kinds the chat does not show.
 */
public class MessageFactory {

    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        switch (message.getElement(0).getType()) {
            case Text:
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Video:
                return new VideoMessage(message);
            case Custom:
                return new CustomMessage(message);
            case GroupTips:
                return new GroupTipMessage(message);
            case GroupSystem:
                return new GroupSystemMessage(message);
            default:
                return null;
        }
    }
}
