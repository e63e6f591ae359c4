package com.lanbelio.client.event;

import com.lanbelio.client.im.model.message.Message;

/**
 * Resend a failed chat message.
 */
public class ChatAgainSend {
    public Message message;

    public ChatAgainSend(Message message) {
        this.message = message;
    }
}
