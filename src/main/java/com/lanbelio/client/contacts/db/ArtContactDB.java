/*
 * Reads and writes contact users and groups in the default Realm through ArtBaseDB's Realm. Reads
 * copy results out with copyFromRealm, so callers get detached objects, and edits to them do not
 * reach the store. Writes run in a synchronous transaction and replace rows that have the same
 * primary key. Every method is synchronized on the single instance.
 */
package com.lanbelio.client.contacts.db;

import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The contacts in the Realm store: users and groups by id.
 */
public class ArtContactDB extends ArtBaseDB {

    private static ArtContactDB instance;

    public static synchronized ArtContactDB getInstance() {
        if (instance == null) {
            instance = new ArtContactDB();
        }
        return instance;
    }

    /** A detached copy of the user, or null. */
    public synchronized ArtUserEntity getUser(String id) {
        // A null id returns null without querying.
        if (id == null) return null;
        ArtUserEntity user = getRealm().where(ArtUserEntity.class).equalTo("id", id).findFirst();
        return user == null ? null : getRealm().copyFromRealm(user);
    }

    public synchronized List<ArtUserEntity> getUsers() {
        // Wrapped in an ArrayList so the caller gets a list it can change.
        return new ArrayList<>(getRealm().copyFromRealm(getRealm().where(ArtUserEntity.class).findAll()));
    }

    /** The users of a type (CONTACTS_USER_TYPE_*). */
    public synchronized List<ArtUserEntity> getUsersByType(String type) {
        return new ArrayList<>(getRealm().copyFromRealm(getRealm().where(ArtUserEntity.class).equalTo("type", type).findAll()));
    }

    public synchronized void insertOrUpdateUsers(final List<ArtUserEntity> users) {
        // Null or empty input skips the transaction entirely.
        if (users == null || users.isEmpty()) return;
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(users);
            }
        });
    }

    /** A detached copy of the group, or null. */
    public synchronized ArtGroupEntity getGroup(String id) {
        if (id == null) return null;
        ArtGroupEntity group = getRealm().where(ArtGroupEntity.class).equalTo("id", id).findFirst();
        return group == null ? null : getRealm().copyFromRealm(group);
    }

    public synchronized List<ArtGroupEntity> getGroups() {
        return new ArrayList<>(getRealm().copyFromRealm(getRealm().where(ArtGroupEntity.class).findAll()));
    }

    public synchronized void insertOrUpdateGroups(final List<ArtGroupEntity> groups) {
        if (groups == null || groups.isEmpty()) return;
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(groups);
            }
        });
    }

    public synchronized void removeGroupByID(final String groupId) {
        executeTransactionSync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deletes by query, so an unknown id simply removes nothing.
                realm.where(ArtGroupEntity.class).equalTo("id", groupId).findAll().deleteAllFromRealm();
            }
        });
    }
}
