package com.lanbelio.client.bean;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * A pushed friend-circle notice: tag COMMENT_PUB, SUPPORT_PUB or COMMENT_DEL on topic tid; mid
 * the comment or like, uid who did it, tuid the topic's writer, puid the user replied to.
 * isRead turns true once the notice was seen.
 */
public class CircleCustom extends RealmObject implements Serializable {
    public String mid;
    public String tag;
    public String tid;
    public long uid;
    public long tuid;
    public long puid;
    public String text;
    public long create_at;
    public boolean isRead;

    public String realmGet$mid() {
        return mid;
    }

    public void realmSet$mid(String mid) {
        this.mid = mid;
    }

    public String realmGet$tag() {
        return tag;
    }

    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    public String realmGet$tid() {
        return tid;
    }

    public void realmSet$tid(String tid) {
        this.tid = tid;
    }

    public long realmGet$uid() {
        return uid;
    }

    public void realmSet$uid(long uid) {
        this.uid = uid;
    }

    public long realmGet$tuid() {
        return tuid;
    }

    public void realmSet$tuid(long tuid) {
        this.tuid = tuid;
    }

    public long realmGet$puid() {
        return puid;
    }

    public void realmSet$puid(long puid) {
        this.puid = puid;
    }

    public String realmGet$text() {
        return text;
    }

    public void realmSet$text(String text) {
        this.text = text;
    }

    public long realmGet$create_at() {
        return create_at;
    }

    public void realmSet$create_at(long create_at) {
        this.create_at = create_at;
    }

    public boolean realmGet$isRead() {
        return isRead;
    }

    public void realmSet$isRead(boolean isRead) {
        this.isRead = isRead;
    }
}
