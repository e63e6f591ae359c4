package com.lanbelio.client.db;

import com.lanbelio.client.bean.ArtCollectionYN;
import com.lanbelio.client.contacts.db.ArtBaseDB;

import io.realm.Realm;

/**
 * The local records of what the user collected: one per (mainid, type), with the server's collect id.
 */
public class ArtCollectionYNDB extends ArtBaseDB {

    private static ArtCollectionYNDB instance;

    public static synchronized ArtCollectionYNDB getInstance() {
        if (instance == null) {
            instance = new ArtCollectionYNDB();
        }
        return instance;
    }

    /** A detached copy of the record of (mainid, type), or null when it is not collected. */
    public synchronized ArtCollectionYN fetchCollectionYNById(String mainid, int type) {
        ArtCollectionYN found = getRealm().where(ArtCollectionYN.class)
                .equalTo("mainid", mainid)
                .equalTo("type", type)
                .findFirst();
        ArtCollectionYN copy = found == null ? null : getRealm().copyFromRealm(found);
        mRealm.close();
        return copy;
    }

    /** Records that (mainid, type) is collected under collectId, replacing an older record. */
    public synchronized void add(final String collectId, final String mainid, final int type) {
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(ArtCollectionYN.class).equalTo("mainid", mainid).equalTo("type", type)
                        .findAll().deleteAllFromRealm();
                ArtCollectionYN record = new ArtCollectionYN();
                record.realmSet$collectId(collectId);
                record.realmSet$mainid(mainid);
                record.realmSet$type(type);
                realm.insert(record);
            }
        });
        mRealm.close();
    }

    /** Drops the record of the collect id. */
    public synchronized void remove(final String collectId) {
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(ArtCollectionYN.class).equalTo("collectId", collectId).findAll().deleteAllFromRealm();
            }
        });
        mRealm.close();
    }
}
