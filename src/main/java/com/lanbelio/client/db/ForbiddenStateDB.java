/*
 * Saves and looks up ForbiddenStateBean records in Realm through ArtBaseDB.
 * insertOrUpdateForbidden writes inside executeTransactionSync, replacing a stored record that has
 * the same primary key. Both methods close mRealm afterwards, so the lookup returns only a
 * detached copy.
 */
package com.lanbelio.client.db;

import com.lanbelio.client.bean.ForbiddenStateBean;
import com.lanbelio.client.contacts.db.ArtBaseDB;

import io.realm.Realm;

public class ForbiddenStateDB extends ArtBaseDB {

    public ForbiddenStateDB(){
        super();
    }

    public void insertOrUpdateForbidden(final ForbiddenStateBean forbiddenStateBean){
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(forbiddenStateBean);
            }
        });
        mRealm.close();
    }

    /**
     * Returns a detached copy for this identify, or null; the Realm is closed either way.
     */
    public ForbiddenStateBean queryByIdentify(String identify){
        ForbiddenStateBean result = getRealm().where(ForbiddenStateBean.class)
                .equalTo("identify", identify)
                .findFirst();
        ForbiddenStateBean copy = null;
        if(result != null){
            copy = mRealm.copyFromRealm(result);
        }
        mRealm.close();
        return copy;
    }
}
