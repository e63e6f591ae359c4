/*
 * Stores a contact in Realm, keyed by id, with plain accessors over public fields. ArtContactDB
 * saves lists of these with insertOrUpdate, filters them by type, and returns detached copies. The
 * class is Serializable, so a chosen user can travel in an Intent, as the mention picker does.
 */
package com.lanbelio.client.contacts.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * A contact (user): type "1" student, "11" teacher, "0" parent; sex "1"/"2"; active "1" when the
 * account is activated; in_school "0" when the student left; remark and label are shown under the name.
 */
public class ArtUserEntity extends RealmObject implements Serializable {
    /**
     * The primary key makes a second insert with the same id update the stored user. The mention
     * picker builds an unsaved pseudo-user with id "all".
     */
    @PrimaryKey
    public String id;
    public String username;
    public String realname;
    public String icon;
    public String sex;
    /**
     * getUsersByType matches this field as an exact string.
     */
    public String type;
    public String active;
    public String in_school;
    /**
     * Shown as the row summary in contact lists, with null shown as empty.
     */
    public String remark;
    public String label;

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

    public String realmGet$sex() {
        return sex;
    }

    public void realmSet$sex(String sex) {
        this.sex = sex;
    }

    public String realmGet$type() {
        return type;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public String realmGet$active() {
        return active;
    }

    public void realmSet$active(String active) {
        this.active = active;
    }

    public String realmGet$in_school() {
        return in_school;
    }

    public void realmSet$in_school(String in_school) {
        this.in_school = in_school;
    }

    public String realmGet$remark() {
        return remark;
    }

    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    public String realmGet$label() {
        return label;
    }

    public void realmSet$label(String label) {
        this.label = label;
    }
}
