/*
 * Stores ClassCourseware records in Realm and removes them along with their files. Each method
 * works on the Realm from ArtBaseDB and closes mRealm before returning. Lookups therefore hand
 * back detached copies made by copyFromRealm, which stay readable after the close. Writes go
 * through executeTransactionSync. Deleting by id also removes that record's file, and deleting
 * everything also clears the courseware folder.
 */
package com.lanbelio.client.db;

import com.lanbelio.client.MainApplication;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.contacts.db.ArtBaseDB;
import com.lanbelio.client.util.FileUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.List;

public class ClassCoursewareDB extends ArtBaseDB {

    public ClassCoursewareDB(){
        super();
    }

    public void insertOrUpdate(final ClassCourseware bean){
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(bean);
            }
        });
        mRealm.close();
    }

    /**
     * Looks up one record by its _id field and returns null when nothing matches; otherwise it
     * returns a copy detached from the Realm.
     */
    public ClassCourseware fetchArtPicById(String _id){
        ClassCourseware artUploadPic = getRealm().where(ClassCourseware.class)
                .equalTo("_id", _id)
                .findFirst();
        ClassCourseware copy = null;
        if(artUploadPic != null){
            copy = getRealm().copyFromRealm(artUploadPic);
        }
        mRealm.close();
        return copy;
    }

    public List<ClassCourseware> fetchArtPicByClass(String classid){
        RealmResults<ClassCourseware> artUploadPics = getRealm().where(ClassCourseware.class)
                .equalTo("classid", classid)
                .findAll();
        List<ClassCourseware> copy = null;
        if(artUploadPics != null){
            copy = getRealm().copyFromRealm(artUploadPics);
            mRealm.close();
        }
        return copy;
    }

    /**
     * Returns the records of one class whose state differs from the given value; for example, with
     * state 2 and stored states 0, 1 and 2, only the first two come back.
     */
    public List<ClassCourseware> fetchArtPicByUnState(String classid, int state){
        RealmResults<ClassCourseware> artUploadPics = getRealm().where(ClassCourseware.class)
                .equalTo("classid", classid)
                .notEqualTo("state", state)
                .findAll();
        List<ClassCourseware> copy = null;
        if(artUploadPics != null){
            copy = mRealm.copyFromRealm(artUploadPics);
            mRealm.close();
        }
        return copy;
    }

    public void deleteArtPicById(final String _id){
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ClassCourseware artUploadPic = getRealm().where(ClassCourseware.class)
                        .equalTo("_id", _id)
                        .findFirst();
                if(artUploadPic != null){
                    // The path is read before deleteFromRealm because a deleted Realm object can
                    // no longer be accessed.
                    String path = artUploadPic.getPath();
                    artUploadPic.deleteFromRealm();
                    FileUtils.deleteFile(path);
                }
            }
        });
        mRealm.close();
    }

    public void deleteArtPicAll(){
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(ClassCourseware.class);
            }
        });
        mRealm.close();
        // Uses the app data directory, or the cache directory when the data directory does not
        // exist, and then removes its courseware subfolder.
        String savePath = MainApplication.getInstance().getApplicationInfo().dataDir;
        if(!new File(savePath).exists()){
            savePath = MainApplication.getInstance().getCacheDir().getAbsolutePath();
        }
        FileUtils.deleteDir(savePath + File.separator + "courseware", true);
    }

}
