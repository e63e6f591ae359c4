package com.lanbelio.client.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A study picture being uploaded from this phone: its uuid, local file, URL once up, and upload
 * state (0 waiting, 1 uploading, 2 failed, 3 done).
 */
public class ArtUploadPic extends RealmObject {
    @PrimaryKey
    private String uuid;
    private String path;
    private String url;
    private int state;

    public String realmGet$uuid() {
        return uuid;
    }

    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    public String realmGet$path() {
        return path;
    }

    public void realmSet$path(String path) {
        this.path = path;
    }

    public String realmGet$url() {
        return url;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public int realmGet$state() {
        return state;
    }

    public void realmSet$state(int state) {
        this.state = state;
    }
}
