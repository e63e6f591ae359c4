package com.lanbelio.client.db;

import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.contacts.db.ArtBaseDB;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * The friend circle's pushed notices (comments, likes, deleted comments on one's posts) that are
 * still unread, oldest first.
 */
public class ArtCircleCustomDB extends ArtBaseDB {

    public ArtCircleCustomDB() {
        super();
    }

    public List<CircleCustom> fetchAllNoRead() {
        RealmResults<CircleCustom> results = getRealm().where(CircleCustom.class)
                .equalTo("isRead", false)
                .findAllSorted("create_at", Sort.ASCENDING);
        return getRealm().copyFromRealm(results);
    }

    public int fetchAllNoReadCount() {
        return (int) getRealm().where(CircleCustom.class).equalTo("isRead", false).count();
    }

    /**
     * The newest unread notice, or null.
     */
    public CircleCustom fetchAllNoReadFrist() {
        RealmResults<CircleCustom> results = getRealm().where(CircleCustom.class)
                .equalTo("isRead", false)
                .findAllSorted("create_at", Sort.DESCENDING);
        return results.isEmpty() ? null : getRealm().copyFromRealm(results.get(0));
    }
}
