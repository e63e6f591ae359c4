package com.lanbelio.client.bean;

import com.lanbelio.client.util.GlobalConstants;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * A friend-circle post: its topic with the comments and likes (support) on it. mid is the topic's
 * mid (kept in step by realmSet$topic, read from the topic when the server left it out).
 */
public class CircleData extends RealmObject implements Serializable {
    @PrimaryKey
    public String mid;
    public Topic topic;
    public RealmList<Comment> comment;
    public RealmList<Comment> support;

    public String realmGet$mid() {
        if (mid == null && topic != null) {
            mid = topic.realmGet$mid();
        }
        return mid;
    }

    public void realmSet$mid(String mid) {
        this.mid = mid;
    }

    public Topic realmGet$topic() {
        return topic;
    }

    public void realmSet$topic(Topic topic) {
        this.topic = topic;
        if (topic != null) {
            this.mid = topic.realmGet$mid();
        }
    }

    public RealmList<Comment> realmGet$comment() {
        return comment;
    }

    public void realmSet$comment(RealmList<Comment> comment) {
        this.comment = comment;
    }

    public RealmList<Comment> realmGet$support() {
        return support;
    }

    public void realmSet$support(RealmList<Comment> support) {
        this.support = support;
    }

    public boolean isHaveComment() {
        return comment != null && comment.size() > 0;
    }

    public boolean isHaveSupport() {
        return support != null && support.size() > 0;
    }

    /** Whether the logged-in user has commented on this post. */
    public boolean meComment() {
        return hasUser(comment);
    }

    /** Whether the logged-in user likes this post. */
    public boolean meSupport() {
        return hasUser(support);
    }

    private static boolean hasUser(RealmList<Comment> list) {
        if (list != null) {
            for (Comment c : list) {
                if (c != null && String.valueOf(c.realmGet$uid()).equals(GlobalConstants.userid)) {
                    return true;
                }
            }
        }
        return false;
    }
}
