/*
 * Represents one topic entry as a Realm record that is also Serializable, holding an id, author
 * uid, text, source, type, status, creation time, pinning fields and an Ext value. The fields are
 * public and are accessed through only the realmGet$/realmSet$ pairs that the proxy interface
 * requires, each of which reads or assigns the field directly.
 */
package com.lanbelio.client.bean;

import io.realm.RealmObject;
import io.realm.TopicRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class Topic extends RealmObject implements Serializable, TopicRealmProxyInterface {

    /**
     * mid is the primary key and is not set by the constructor, so it stays null until it is
     * assigned.
     */
    @PrimaryKey
    public  String mid;
    public  long uid;
    public  String text;
    public  String from;
    public  String type;
    public  int status;
    public  long create_at;
    public  int is_top;
    public  int set_top_time;
    public  Ext ext;

    public boolean isExpand;

    /**
     * No defaults are assigned here: strings and ext start as null, while the numbers and isExpand
     * start at 0 and false.
     */
    public Topic() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$create_at() {
        return create_at;
    }

    @Override
    public Ext realmGet$ext() {
        return ext;
    }

    @Override
    public String realmGet$from() {
        return from;
    }

    @Override
    public boolean realmGet$isExpand() {
        return isExpand;
    }

    @Override
    public int realmGet$is_top() {
        return is_top;
    }

    @Override
    public String realmGet$mid() {
        return mid;
    }

    @Override
    public int realmGet$set_top_time() {
        return set_top_time;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public long realmGet$uid() {
        return uid;
    }

    /**
     * The setters assign without validation, and realmSet$ext stores the given reference itself
     * rather than a copy.
     */
    @Override
    public void realmSet$create_at(long create_at) {
        this.create_at = create_at;
    }

    @Override
    public void realmSet$ext(Ext ext) {
        this.ext = ext;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public void realmSet$isExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    @Override
    public void realmSet$is_top(int is_top) {
        this.is_top = is_top;
    }

    @Override
    public void realmSet$mid(String mid) {
        this.mid = mid;
    }

    @Override
    public void realmSet$set_top_time(int set_top_time) {
        this.set_top_time = set_top_time;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uid(long uid) {
        this.uid = uid;
    }
}
