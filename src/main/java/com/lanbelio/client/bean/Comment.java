package com.lanbelio.client.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * A comment or a like (support) on a friend-circle topic: mid its own id, tid the topic's mid,
 * uid the writer, puid the user replied to (0 for none), tuid the topic's writer.
 */
public class Comment extends RealmObject implements Serializable {
    @PrimaryKey
    public String mid;
    public String tid;
    public long uid;
    public long puid;
    public long tuid;
    public String text;
    public long create_at;

    public String realmGet$mid() {
        return mid;
    }

    public void realmSet$mid(String mid) {
        this.mid = mid;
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

    public long realmGet$puid() {
        return puid;
    }

    public void realmSet$puid(long puid) {
        this.puid = puid;
    }

    public long realmGet$tuid() {
        return tuid;
    }

    public void realmSet$tuid(long tuid) {
        this.tuid = tuid;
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
}
