package com.lanbelio.client.event;

/**
 * A named signal, e.g. "chat_image_load_success".
 */
public class FlagEvent {
    public String flag;

    public FlagEvent(String flag) {
        this.flag = flag;
    }
}
