/*
 * Stores a friend-circle user in Realm, keyed by id, with username, realname and icon; each
 * realmGet$/realmSet$ pair reads or writes its public field directly.
 */
package com.lanbelio.client.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * A user named by friend-circle answers ("users"), kept for names and avatars.
 */
public class ArtCircleUserEntity extends RealmObject implements Serializable {
    /**
     * id is the Realm primary key, so storing a user whose id already exists needs an update-style
     * write, not a plain insert.
     */
    @PrimaryKey
    public String id;
    public String username;
    public String realname;
    public String icon;

    public String realmGet$id() {
        return id;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public String realmGet$username() {
        return username;
    }

    public void realmSet$username(String username) {
        this.username = username;
    }

    public String realmGet$realname() {
        return realname;
    }

    public void realmSet$realname(String realname) {
        this.realname = realname;
    }

    public String realmGet$icon() {
        return icon;
    }

    public void realmSet$icon(String icon) {
        this.icon = icon;
    }
}
