package com.lanbelio.client.event;

/**
 * A courseware upload ended: state 3 done, 2 failed.
 */
public class UpLoadCompleteEvent {
    public String _id;
    public int state;

    public UpLoadCompleteEvent(String _id, int state) {
        this._id = _id;
        this.state = state;
    }
}
