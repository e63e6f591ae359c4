package com.lanbelio.client.db;

import com.lanbelio.client.bean.ArtCircleUserEntity;
import com.lanbelio.client.bean.CircleData;
import com.lanbelio.client.contacts.db.ArtBaseDB;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend circle's local cache: the posts of the pages loaded (by their mid) and the users
 * named in them. Lists handed out are detached copies, so the screen may change them freely and
 * write them back with insertOrUpdate.
 */
public class ArtCircleDataDB extends ArtBaseDB {

    public ArtCircleDataDB() {
        super();
    }

    public void insertOrUpdate(final CircleData circleData) {
        if (circleData == null) {
            return;
        }
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(circleData);
            }
        });
    }

    public void insertOrUpdate(final List<CircleData> circleDatas) {
        if (circleDatas == null || circleDatas.isEmpty()) {
            return;
        }
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(circleDatas);
            }
        });
    }

    public void insertOrUpdateUser(final List<ArtCircleUserEntity> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(users);
            }
        });
    }

    /**
     * Every cached post, the pinned ones first as the timeline shows them, each part newest first.
     */
    public RealmResults<CircleData> fetchAllRealmResults() {
        return getRealm().where(CircleData.class).findAllSorted("topic.is_top", Sort.DESCENDING, "topic.create_at", Sort.DESCENDING);
    }

    /**
     * The first n posts of results.
     */
    public List<CircleData> getLimitList(RealmResults<CircleData> results, int n) {
        return getLimitList(results, 0, n);
    }

    /**
     * Page page (from 0) of results at size posts a page; empty past the end.
     */
    public List<CircleData> getLimitList(RealmResults<CircleData> results, int page, int size) {
        List<CircleData> list = new ArrayList<>();
        if (results == null) {
            return list;
        }
        int end = Math.min(results.size(), (page + 1) * size);
        for (int i = page * size; i < end; i++) {
            list.add(results.get(i));
        }
        return list.isEmpty() ? list : getRealm().copyFromRealm(list);
    }

    public ArtCircleUserEntity fetchUserById(String id) {
        ArtCircleUserEntity user = getRealm().where(ArtCircleUserEntity.class).equalTo("id", id).findFirst();
        return user == null ? null : getRealm().copyFromRealm(user);
    }

    public void deleteByMid(final String mid) {
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(CircleData.class).equalTo("mid", mid).findAll().deleteAllFromRealm();
            }
        });
    }

    public void clearDB() {
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(CircleData.class);
            }
        });
    }
}
