package com.lanbelio.client.event;

import com.lanbelio.client.bean.Topic;

/**
 * A friend-circle post was published; topic is the stored post.
 */
public class PostSuccessEvent {
    public Topic topic;

    public PostSuccessEvent(Topic topic) {
        this.topic = topic;
    }
}
