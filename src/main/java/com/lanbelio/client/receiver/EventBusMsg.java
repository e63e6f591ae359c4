package com.lanbelio.client.receiver;

import android.os.Bundle;

/**
 * A message on the EventBus: its type and a bundle. NET_CHECK carries "type" 0 (connected) or 1
 * (connection lost).
 */
public class EventBusMsg {

    public enum MsgType {
        NET_CHECK
    }

    private final MsgType type;
    private final Bundle bundle;

    public EventBusMsg(MsgType type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public MsgType getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
