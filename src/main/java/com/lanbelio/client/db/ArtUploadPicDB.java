package com.lanbelio.client.db;

import com.lanbelio.client.bean.ArtUploadPic;
import com.lanbelio.client.contacts.db.ArtBaseDB;
import com.lanbelio.client.util.FileUtils;

import io.realm.Realm;

/**
 * Realm-backed store of the study pictures uploaded from this phone.
 */
public class ArtUploadPicDB extends ArtBaseDB {

    public ArtUploadPicDB() {
        super();
    }

    /** After a restart no upload runs: every unfinished upload is marked failed. */
    public void updateStateAll() {
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (ArtUploadPic pic : realm.where(ArtUploadPic.class).lessThan("state", 2).findAll()) {
                    pic.realmSet$state(2);
                    realm.insertOrUpdate(pic);
                }
            }
        });
        mRealm.close();
    }

    /** Removes the upload and its local file. */
    public void deleteArtPicById(final String uuid) {
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ArtUploadPic pic = realm.where(ArtUploadPic.class).equalTo("uuid", uuid).findFirst();
                if (pic != null) {
                    String path = pic.realmGet$path();
                    pic.deleteFromRealm();
                    FileUtils.deleteFile(path);
                }
            }
        });
        mRealm.close();
    }
}
