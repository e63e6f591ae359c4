package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.Topic;

/**
 * Answer of a new friend-circle post (act pubTopic): the stored topic.
 */
public class SendFriendResult extends Result {
    public Topic topic;
}
