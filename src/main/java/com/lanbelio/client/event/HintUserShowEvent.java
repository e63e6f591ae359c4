package com.lanbelio.client.event;

/**
 * The mention list of the chat with identify should show.
 */
public class HintUserShowEvent {
    public String identify;

    public HintUserShowEvent(String identify) {
        this.identify = identify;
    }
}
