package com.lanbelio.client.bean;

import io.realm.RealmObject;

/**
 * A local record that the item (mainid, type) is collected, with the server's collect id.
 */
public class ArtCollectionYN extends RealmObject {
    public String collectId;
    public String mainid;
    public int type;

    public String realmGet$collectId() {
        return collectId;
    }

    public void realmSet$collectId(String collectId) {
        this.collectId = collectId;
    }

    public String realmGet$mainid() {
        return mainid;
    }

    public void realmSet$mainid(String mainid) {
        this.mainid = mainid;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }
}
