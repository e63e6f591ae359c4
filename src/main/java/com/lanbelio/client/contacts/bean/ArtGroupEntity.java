/*
 * Stores a chat group in Realm, keyed by id, with plain accessors over public fields. ArtContactDB
 * writes lists of these with insertOrUpdate and hands out detached copies.
 */
package com.lanbelio.client.contacts.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * A chat group: total its member count, classid its class ("-1" for none), forbid_all "1" when all
 * are muted, forbid_stu "1" when students are muted.
 */
public class ArtGroupEntity extends RealmObject implements Serializable {
    /**
     * The primary key lets insertOrUpdate replace a stored group with the same id instead of
     * adding a second one.
     */
    @PrimaryKey
    public String id;
    public String name;
    public String icon;
    /**
     * The member count, shown as the row summary in group lists.
     */
    public int total;
    /**
     * Stays null when the answer has none; group rows then keep their own "-1" default.
     */
    public String classid;
    public String forbid_all;
    public String forbid_stu;

    public String realmGet$id() {
        return id;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public String realmGet$icon() {
        return icon;
    }

    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    public int realmGet$total() {
        return total;
    }

    public void realmSet$total(int total) {
        this.total = total;
    }

    public String realmGet$classid() {
        return classid;
    }

    public void realmSet$classid(String classid) {
        this.classid = classid;
    }

    public String realmGet$forbid_all() {
        return forbid_all;
    }

    public void realmSet$forbid_all(String forbid_all) {
        this.forbid_all = forbid_all;
    }

    public String realmGet$forbid_stu() {
        return forbid_stu;
    }

    public void realmSet$forbid_stu(String forbid_stu) {
        this.forbid_stu = forbid_stu;
    }
}
