package com.lanbelio.client.event;

/**
 * Where on the screen a chat message was long-pressed (raw coordinates).
 */
public class PopLocation {
    public float mRawX;
    public float mRawY;

    public PopLocation(float rawX, float rawY) {
        this.mRawX = rawX;
        this.mRawY = rawY;
    }
}
