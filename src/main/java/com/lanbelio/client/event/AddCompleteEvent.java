/*
 * Event object carrying a record's _id and its new state value.
 */
package com.lanbelio.client.event;

public class AddCompleteEvent {

    public String _id;
    public int state;

    public AddCompleteEvent(String _id, int state){
        this._id = _id;
        this.state = state;
    }
}
