package com.lanbelio.client.contacts.db;

import io.realm.Realm;

/**
 * Base of the Realm-backed stores: holds one Realm for the calling thread and opens a new one
 * when the last was closed.
 */
public abstract class ArtBaseDB {

    protected Realm mRealm;

    public ArtBaseDB() {
        mRealm = Realm.getDefaultInstance();
    }

    public Realm getRealm() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    protected void executeTransactionSync(Realm.Transaction transaction) {
        getRealm().executeTransaction(transaction);
    }
}
