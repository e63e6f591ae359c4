// Stand-in for Realm (the served one needs Android native libraries): an in-memory object store,
// one per process, a table per model class, doing the queries, copies, transactions and deletes
// the app's DB classes call.
//   Realm.init(ctx); Realm r = Realm.getDefaultInstance(); ... r.close() (isClosed() then says so;
//   a closed instance still works, so DB helpers may reopen lazily).
//   Writes: insert / insertOrUpdate (obj or collection), copyToRealm, copyToRealmOrUpdate (return the
//   stored, "managed", instance), delete(Class), deleteAll(); inside beginTransaction /
//   commitTransaction (cancelTransaction puts back the rows as they were) or executeTransaction.
//   An object with an existing @PrimaryKey is updated in place by the *OrUpdate calls; insert and
//   copyToRealm throw for it. Linked models and RealmList elements are stored in their own tables.
//   Reads: where(Class) -> RealmQuery (see there); results hold the stored instances, changes to
//   them are changes to the store; copyFromRealm gives detached deep copies.
//   Tests: Realm.clearAll() empties the store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean closed;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    /** Empties the whole store (tests). */
    public static void clearAll() {
        Store.clearAll();
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void close() {
        if (inTransaction) cancelTransaction();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmpty() {
        return false;
    }

    // ---- transactions ----

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        Store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction");
        Store.commit();
        inTransaction = false;
    }

    public void cancelTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction");
        Store.rollback();
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Runs t in a transaction: committed when it returns, cancelled (and rethrown) when it throws. */
    public void executeTransaction(Transaction t) {
        beginTransaction();
        try {
            t.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
    }

    // ---- writes ----

    public void insert(RealmModel object) {
        write(object, false);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) write(o, false);
    }

    public void insertOrUpdate(RealmModel object) {
        write(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) write(o, true);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return write(object, false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(write(o, false));
        return out;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return write(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(write(o, true));
        return out;
    }

    private <E> E write(E object, boolean update) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        synchronized (Store.LOCK) {
            return Store.put(object, update, new IdentityHashMap<Object, Object>());
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        Store.deleteAll(clazz);
    }

    /** Deletes every object of every class. */
    public void deleteAll() {
        Store.clearAll();
    }

    // ---- reads ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    /** A detached deep copy of a stored object. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        synchronized (Store.LOCK) {
            return Store.copyOut(object, new IdentityHashMap<Object, Object>());
        }
    }

    /** Detached deep copies, in order. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        synchronized (Store.LOCK) {
            IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
            for (E o : objects) out.add(Store.copyOut(o, seen));
        }
        return out;
    }
}
